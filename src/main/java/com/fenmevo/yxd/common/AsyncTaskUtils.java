/*
 * Runs JSON serialization and image-file-to-Base64 conversion on AsyncTask background threads,
 * then hands the outcome to a GetBase64String callback on the main thread. The static flags set by
 * isDeleteFile and toMirrorRotation configure the next FileToBase64Asy. Its constructor copies the
 * mirror and delete flags and then clears them, so each setter call applies only to the fileToBase
 * call that follows it. The setters must therefore run before that call.
 */
package com.fenmevo.yxd.common;

import android.os.AsyncTask;

import app.helper.GsonHelper2;

import java.io.File;

/**
 * 异步工具
 */

public class AsyncTaskUtils {

    public static void fileToBase(File file, GetBase64String getBase64){
        new FileToBase64Asy(getBase64).execute(file);
    }

    private static boolean isDeleteFile;
    private static File deletFile;

    public static void isDeleteFile(boolean isDelete,File delefile){
        isDeleteFile = isDelete;
        deletFile = delefile;
    }

    private static boolean toMirrorFile;
    public static void toMirrorRotation(boolean isMirror){
        toMirrorFile = isMirror;
    }


    private static boolean isToJs = true;
    public static void toJsString(Object object, GetBase64String getBase64){
        isToJs = true;
        new ToJsStringAsy(getBase64).execute(object);
    }

    public static void beanToJSON(Object object, GetBase64String getBase64){
        isToJs = false;
        new ToJsStringAsy(getBase64).execute(object);
    }

    /**
     * Receives a success flag plus either the produced string or a fixed error text; it is invoked
     * from onPostExecute, so it runs on the main thread.
     */
    public interface GetBase64String{
        void getResult(boolean isSuccess, String result);
    }

    static class ToJsStringAsy extends AsyncTask<Object,Void,String>{
        private final GetBase64String callback;

        ToJsStringAsy(GetBase64String callback){
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Object... res) {
            // Only the first argument is serialized, matching the single object passed to execute.
            String backJs = GsonHelper2.GsonHolder.INSTANCE.toJson(res[0]);
            return backJs;
        }

        @Override
        protected void onPostExecute(String s) {
            if(s.isEmpty()){
                callback.getResult(false,"数据处理异常");
            }else{
                callback.getResult(true,s);
            }
            super.onPostExecute(s);
        }
    }

    static class FileToBase64Asy extends AsyncTask<File,Void,String>{
        private final GetBase64String callback;
        private final boolean mirror;
        private final boolean delete;
        private final File deleteTarget;

        FileToBase64Asy(GetBase64String callback){
            this.callback = callback;
            // The flags are copied at construction, on the caller's thread, so later flag changes
            // don't affect a task already created; resetting them stops a mirror or delete request
            // from carrying over to the next conversion.
            this.mirror = toMirrorFile;
            this.delete = isDeleteFile;
            this.deleteTarget = deletFile;
            toMirrorFile = false;
            isDeleteFile = false;
        }

        @Override
        protected String doInBackground(File... res) {
            boolean isSuccess = true;
            if(mirror){
                isSuccess = BitmapUtils.fileMirrorRotation(res[0]);
            }
            String backJs = "";
            if(isSuccess){
                backJs = BitmapUtils.fileToBase64(res[0]);
            }else{
                backJs = BitmapUtils.fileToBase64(res[0]);
            }
            // The delete target, a file or a whole directory tree, is removed only when encoding
            // produced non-empty text, so a failed read leaves it in place; when mirroring
            // succeeded, res[0] already holds the flipped image before it is encoded.
            if(backJs != null && !backJs.isEmpty()){
                if(delete && deleteTarget != null){
                    FileSaveTools.deleteDir(deleteTarget);
                }
            }
            return backJs;
        }

        @Override
        protected void onPostExecute(String s) {
            if(s == null || s.isEmpty()){
                callback.getResult(false,"数据处理异常");
            }else{
                callback.getResult(true,s);
            }
            super.onPostExecute(s);
        }
    }
}
