package com.fenmevo.yxd;

/**
 * 环境类型：1-开发，2-预发环境,3-正式环境
 */

public class EnvType {
    public static final int DEVELOP = 1;//开发
    public static final int CHECK = 2;//测试
    public static final int PRODUCT = 3;//正式
}
