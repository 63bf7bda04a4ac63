/*
 * Wraps a command and its payload in one JSON object, logs it, and hands it synchronously to
 * listeners of "eventOnJsonRpcCall" on the shared dispatcher.
 */
package cn.norrovia.core;

import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

public class NorroViaManager {

    private static final String TAG = "NorroViaManager";

    /**
     * Sends {"cmd": cmd, "data": data} to the script side, which listens for "eventOnJsonRpcCall".
     */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        JsonObject rpcCallJsonObj = new JsonObject();
        rpcCallJsonObj.add("cmd", cmd);
        rpcCallJsonObj.add("data", data);
        ULLog.d(TAG, "JsonRpcCall:" + rpcCallJsonObj.toString());
        // Listeners get the serialized string, not the JsonObject, so they see exactly the text in
        // the log line.
        ULEventDispatcher.getInstance()
                .dispatchEventWith("eventOnJsonRpcCall", rpcCallJsonObj.toString());
    }
}
