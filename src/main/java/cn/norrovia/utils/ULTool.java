package cn.norrovia.utils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULTool {

    /**
     * Returns the string under key, or defaultValue where json has no string there.
     */
    public static String GetJsonVal(JsonObject json, String key, String defaultValue) {
        JsonValue value = json.get(key);
        // A number, boolean or JSON null under key also yields defaultValue.
        if (value == null || !value.isString()) {
            return defaultValue;
        }
        return value.asString();
    }

    /**
     * Returns the varargs array itself, not a copy.
     */
    public static String[] getStrArray(String... values) {
        return values;
    }
}
