package app.picker;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import n.a.a.c_2;
import n.a.a.d_2;
import n.a.a.e_2;
import n.a.a.f_2;
import n.a.a.g_2;
import n.a.a.h_2;
import n.a.a.i_2;
import n.a.a.j_2;

public class ImageCompressEngine implements CompressFileEngine {
    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {

        h_2.a builder = new h_2.a(context);
        int index = -1;
        // Elements are checked as Object, so String, File and Uri entries are accepted. Any other
        // type aborts with IllegalArgumentException before anything is scheduled. index counts
        // every element, so it matches the position in source.
        for (Object mInputUri : source) {
            index++;
            if (mInputUri instanceof String) {
                String path = (String) mInputUri;
                builder.e.add(new f_2(builder, path, index));
            } else if (mInputUri instanceof File) {
                File file = (File) mInputUri;
                builder.e.add(new e_2(builder, file, index));
            } else if (mInputUri instanceof Uri) {
                Uri uri = (Uri) mInputUri;
                builder.e.add(new g_2(builder, uri, index));
            } else {
                throw new IllegalArgumentException("Incoming data type exception, it must be String, File, Uri or Bitmap");
            }
        }

        builder.b = 100;
        builder.c = new j_2() {
        };
        builder.d = new i_2() {
        };
        final h_2 luban = new h_2(builder, null);

        Context context1 = builder.a;
        List<c_2> providers = luban.e_4;
        // With nothing queued, the caller's callback receives an empty key and a null result once.
        if (providers == null || providers.size() == 0) {
            i_2 listener = luban.d;
            if (listener != null) {
                // 压缩监听转发到传入的回调
                OnKeyValueResultCallbackListener resultListener = call;
                if (resultListener != null) {
                    resultListener.onCallback("", null);

                }
            }
        } else {
            // Each entry goes to AsyncTask.SERIAL_EXECUTOR, which runs entries one at a time in
            // submission order. Removing each entry through the iterator empties e_4 as the loop
            // goes.
            for (final Iterator<c_2> it = luban.e_4.iterator(); it.hasNext(); ) {
                final c_2 next = it.next();

                // 此处异步执行压缩，因此不会阻塞主线程
                AsyncTask.SERIAL_EXECUTOR.execute(new d_2(luban, context1, next));

                it.remove();
            }
        }


    }
}
