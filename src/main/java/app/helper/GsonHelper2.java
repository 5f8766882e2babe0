/*
 * Wraps one shared Gson, reached through GsonHolder.INSTANCE, for reading JSON into classes and
 * maps, and serializes with a fresh Gson that does not escape HTML.
 */
package app.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class GsonHelper2 {
    public static class GsonHolder {
        /**
         * Built when GsonHolder is first used, which the JVM does once and thread-safely.
         */
        public static GsonHelper2 INSTANCE = new GsonHelper2();
    }

    public Gson gson = null;

    private GsonHelper2() {
        gson = new Gson();
    }

    public String toJson(Object info) {
        Gson noNullGson = new GsonBuilder().disableHtmlEscaping().create();
        return noNullGson.toJson(info);
    }

    public <T> T fromJson(String jsonStr, Class<T> cls) {
        T info = null;
        if (gson != null) {
            info = gson.fromJson(jsonStr, cls);
        }
        return info;
    }

    public Map<String, Object> parseMap(String mapStr){
        Map<String, Object> getMap = null;
        if (gson != null) {
            // With Object values Gson reads JSON numbers as Double, so {"n":1} gives 1.0.
            Type retType=new TypeToken<Map<String, Object>>(){}.getType();
            getMap = gson.fromJson(mapStr, retType);
        }
        if(getMap==null){
            return null;
        }
        return getMap;
    }

    /**
     * Describes List<elementType> with no owner type, for passing to gson.fromJson when the
     * element class is known only at runtime; as an inner class it needs a GsonHelper2 instance.
     */
    public class ParameterizedListType implements ParameterizedType {
        public Class elementType;

        public ParameterizedListType(Class elementType) {
            super();
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] { elementType };
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

    }
}
