/*
 * Wraps one private preference file, named after the app's package, behind a single shared
 * instance. init(Application) must run before getInstance returns anything but null. Strings, ints
 * and booleans are stored directly. Whole objects are Java-serialized and kept as Base64 text,
 * which readObject decodes again. The put methods write with apply, while saveObject and the
 * removal methods write with commit.
 */
package com.fenmevo.yxd.tools;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferencesUtil {

    /**
     * Null until init or setInstance assigns it.
     */
    private static SharedPreferencesUtil instance;

    private final SharedPreferences sp;

    private SharedPreferencesUtil (Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance with no checks. Passing null makes getInstance return null
     * until init runs again.
     */
    public static void setInstance(SharedPreferencesUtil instance) {
        SharedPreferencesUtil.instance = instance;
    }

    public static SharedPreferencesUtil init(Application application) {
        if (instance == null) {
            // Only the first call creates the instance. Later calls, even with a different
            // Application, return the existing one.
            instance = new SharedPreferencesUtil(application, application.getPackageName());
        }
        return instance;
    }

    /**
     * 保存对象（序列化后以 Base64 字符串存储）
     */
    public void saveObject(String tag, Object object) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bao);
            oos.writeObject(object);
            // Base64.DEFAULT inserts line breaks into long output. readObject decodes with the
            // same flag, which accepts them.
            String string64 = new String(Base64.encode(bao.toByteArray(), Base64.DEFAULT));
            Editor editor = sp.edit();
            editor.putString(tag, string64);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            // A serialization failure, such as a NotSerializableException for an object or field
            // that is not Serializable, becomes an unchecked IllegalArgumentException naming the
            // tag, and nothing is written.
            throw new IllegalArgumentException("Object could not be serialized: " + tag, e);
        }
    }

    /**
     * 读取对象
     */
    public Object readObject(String tag) {
        // A missing tag gives "", which decodes to an empty array. The ObjectInputStream
        // constructor then fails to read a stream header and the IOException is caught. A null
        // result therefore means absent, unreadable or unknown-class data.
        String string64 = sp.getString(tag, "");
        byte[] base64 = Base64.decode(string64.getBytes(), Base64.DEFAULT);

        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        ObjectInputStream ois;

        Object object = null;
        try {
            ois = new ObjectInputStream(bais);
            try {
                object = ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }

    public void putString(String key, String value) {
        // A null value is stored as "", so a later getString(key, def) returns "" rather than def.
        if (value == null) {
            value = "";
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // apply updates memory at once, writes to disk in the background and reports no result.
        // The commit calls elsewhere in this class block until the write finishes.
        edit.apply();
    }


    /**
     * 判断是否为空
     */
    private static boolean isNull(Object object) {
        if (object == null || object == "" || object.equals("") || object.toString().contentEquals("null")) {
            return true;
        } else {
            return false;
        }
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.apply();
    }
    public void putBoolean(String key,Boolean flag){
        SharedPreferences.Editor edit=sp.edit();
        // flag is unboxed here, so a null Boolean throws NullPointerException.
        edit.putBoolean(key,flag);
        edit.apply();
    }

    public boolean getBoolean(String key){
        // Reads false for missing keys.
        return sp.getBoolean(key,false);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void clearObject(String key) {
        Editor editor = sp.edit();
        // Same effect as removeObject: removes the key and commits synchronously.
        editor.remove(key);
        editor.commit();
    }

    public void removeObject(String key) {
        Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    private void SharedPreferencesUtils() {
    }

}
