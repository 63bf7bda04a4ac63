package cn.norrovia.core;

import java.util.HashMap;

/**
 * The configured ads, keyed by advId: each one's ad type ("video", "banner", "splash", ...) and
 * group id.
 */
public class ULModuleBaseAdv {

    private static HashMap<String, String[]> baseAdvInfoMap = new HashMap<>();

    /**
     * Records an ad; the SDK's caller calls this at set-up.
     */
    public static void addBaseAdvInfo(String advId, String advType, String advGroupId) {
        // Recording an advId again replaces its type and group id.
        baseAdvInfoMap.put(advId, new String[]{advType, advGroupId});
    }

    public static String getBaseAdvInfoTypeById(String advId) {
        String[] info = baseAdvInfoMap.get(advId);
        // An unknown advId yields null from both getters, never an exception.
        return info == null ? null : info[0];
    }

    public static String getBaseAdvInfoGroupIdById(String advId) {
        String[] info = baseAdvInfoMap.get(advId);
        return info == null ? null : info[1];
    }
}
