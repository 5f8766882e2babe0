/*
 * Subclassing TypeToken captures Map<String, Object> as a generic Type for Gson deserialization.
 */
package app.net;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class MapTypeToken extends TypeToken<Map<String, Object>> {
}
