/*
 * Shares one Gson instance through Holder.instance, which is created when the Holder class is
 * first used.
 */
package app.net;

import com.google.gson.Gson;

/**
 * 用来管理 gson 解析器
 *
 */
public class GsonProvider {

    public Gson gson = new Gson();

    public GsonProvider(MapTypeToken token) {
    }

    public static class Holder {
        public static GsonProvider instance = new GsonProvider(null);
    }
}
