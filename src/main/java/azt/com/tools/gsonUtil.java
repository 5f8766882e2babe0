/*
 * Offers one shared instance. It deserialises JSON through GsonHelper2's Gson and reads single
 * top-level values with JsonParser.
 */
package azt.com.tools;

import app.helper.GsonHelper2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gson 工具（解析由 GsonHelper2 完成）
 */
public class gsonUtil {

    private static final gsonUtil instance = new gsonUtil();

    public static gsonUtil getInstance() {
        return instance;
    }

    public <T> T json2Bean(String json, Class<T> cls) {
        return GsonHelper2.GsonHolder.INSTANCE.fromJson(json, cls);
    }

    /**
     * json 中 key 的值：字符串、数字、布尔为其文本，对象、数组为其 json 文本；key 不存在或为 null 时为 ""
     */
    public Object getValue(String json, String key) {
        // Throws when json is malformed or is not an object. Only top-level keys are searched, so
        // for {"a":{"b":1}} the key b gives "".
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) {
            return "";
        }
        if (value.isJsonPrimitive()) {
            return value.getAsString();
        }
        return value.toString();
    }
}
