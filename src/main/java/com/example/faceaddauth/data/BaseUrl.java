/*
 * Constant test-environment endpoints for the face init and fetch requests.
 */
package com.example.faceaddauth.data;

public class BaseUrl {

    /**
     * 测试环境
     */
    public static final String ali_init = "http://test.faceauth.example:8080/UUMS/yunauth/api/face/init";
    public static final String ali_Info = "http://test.faceauth.example:8080/UUMS/yunauth/api/face/fetch";
}
