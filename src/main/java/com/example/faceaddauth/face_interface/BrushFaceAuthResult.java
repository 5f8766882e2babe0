/*
 * Receives the pass flag, an error message and base64 image data.
 */
package com.example.faceaddauth.face_interface;

public interface BrushFaceAuthResult {

    void getResult(boolean isPass, String errorMsg, String base64Result);

}
