/*
 * Collects advertising callbacks, grouped by ad type string, and turns them into result reports
 * and account-task events. callBackEntry is the single entry point: it drops callbacks for a type
 * that has already reached a final outcome, appends the callback to that type's history and then
 * routes it through CallBackManager. The routing reads the history to suppress repeats and to
 * decide success or failure. callBackInit must run before each new showing of a type to reopen the
 * gate and empty the history. All state lives in the shared instance returned by getInstance.
 */
package cn.norrovia.core;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ULCallBackManager {

    private static final String TAG = "ULCallBackManager";
    /**
     * Per ad type, true once a final result has been reported, after which callBackEntry ignores
     * further callbacks for that type until callBackInit resets it.
     */
    private HashMap<String, Boolean> advRefuseCallBackMap = new HashMap<>();
    /**
     * Per ad type, every accepted callback in arrival order since the last callBackInit; the
     * routing logic counts and scans these entries.
     */
    private HashMap<String, ArrayList<CallBack>> advCallBackMap = new HashMap<>();

    private static ULCallBackManager instance = null;

    public ULCallBackManager() {
        if (advRefuseCallBackMap == null) {
            advRefuseCallBackMap = new HashMap<>();
        }
        if (advCallBackMap == null) {
            advCallBackMap = new HashMap<>();
        }
    }

    /**
     * Creates the instance lazily on first call with no locking, so first use is expected from a
     * single thread; the public constructor still allows separate instances with their own maps.
     */
    public static ULCallBackManager getInstance() {
        if (instance == null) {
            instance = new ULCallBackManager();
        }
        return instance;
    }

    public enum CallBackType {
        success, failed, cancel, clicked, close, timeout, ready, show;
    }

    /**
     * Reports the outcome of opening an ad as a JSON-RPC call carrying code, msg, advId and
     * userData, with empty strings when data lacks those keys; code 1 is used for success and 0
     * for failure by the routing below.
     */
    public void callBackEixt(int code, String msg, JsonObject data) {
        String advId = ULTool.GetJsonVal(data, "advId", "");
        String userData = ULTool.GetJsonVal(data, "userData", "");
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("code", code);
        jsonParms.add("msg", msg);
        jsonParms.add("advId", advId);
        jsonParms.add("userData", userData);
        ULLog.d(TAG, "openAdv:----end:" + jsonParms.toString());
        NorroViaManager.JsonRpcCall("/c/openAdvResult", jsonParms);
    }

    /**
     * Same payload shape as callBackEixt, but sent to the click-result command.
     */
    public void clickCallBack(int code, String msg, JsonObject data){
        String advId = ULTool.GetJsonVal(data, "advId", "");
        String userData = ULTool.GetJsonVal(data, "userData", "");
        JsonObject jsonParms = new JsonObject();
        jsonParms.add("code", code);
        jsonParms.add("msg", msg);
        jsonParms.add("advId", advId);
        jsonParms.add("userData", userData);
        ULLog.d(TAG, "openAdv:----end:" + jsonParms.toString());
        NorroViaManager.JsonRpcCall("/c/clickAdvResult", jsonParms);
    }

    /**
     * State is keyed by advType, not advId, so two ads of the same type share one gate and one
     * history.
     */
    public void callBackEntry(final String className, final String advType,
                               final CallBackType type, final JsonObject data) {
        ULLog.i(TAG, "CallBackEntry===advType:" + advType
                + " ;callBackType:" + type.name());

        if (data == null) {
            ULLog.e(TAG, "无效回调直接返回!");
            return;
        }
        // A missing entry means this type has not reported a final result yet; only an explicit
        // true blocks the callback.
        Boolean refused = advRefuseCallBackMap.get(advType);
        if (refused != null && refused) {
            ULLog.e(TAG, "不再接受后续回调!");
            return;
        }

        if(refused == null){
            advRefuseCallBackMap.put(advType, false);
        }

        // The callback is appended before routing, so the history already contains the current
        // event when CallBackManager inspects it, which is why isRepeatCallBack treats a count of
        // one as the first occurrence.
        ArrayList<CallBack> advCallBackList = advCallBackMap.get(advType);
        if (advCallBackList == null) {
            advCallBackList = new ArrayList<>();
            advCallBackList.add(new CallBack(type,data));
            advCallBackMap.put(advType, advCallBackList);
        }
        else {
            advCallBackList.add(new CallBack(type,data));
        }
        CallBackManager(className,advType,type,data);
    }

    /**
     * Expects advData to hold an advId string; the id is mapped to its ad type so the reset
     * applies to the same key callBackEntry uses.
     */
    public void callBackInit(JsonObject advData) {
        String advId = advData.get("advId").asString();
        String advType = ULModuleBaseAdv.getBaseAdvInfoTypeById(advId);
        advRefuseCallBackMap.put(advType, false);
        callBackListClear(advType);
    }

    private void callBackListClear(String advType) {
        ArrayList<CallBack> advCallBackList = advCallBackMap.get(advType);
        if(advCallBackList != null && advCallBackList.size() > 0){
            advCallBackList.clear();
        }
    }

    /**
     * Routes one callback that has already been recorded: rewarded video waits for a terminal
     * event and closes the gate itself, while every other type reports show, click and failure at
     * most once each and never sets the refusal flag.
     */
    private void CallBackManager(String className,String advType,CallBackType type,JsonObject advData){
        ArrayList<CallBackType> callBackTypeList;
        ArrayList<CallBack> advCallBackList = advCallBackMap.get(advType);
        switch (advType){
            case "video":{
                // Only the first show of a video is forwarded as a JSON-RPC event; the success
                // result itself is deferred until click or close.
                if (type == CallBackType.show) {
                    if(isRepeatCallBack(advCallBackList,CallBackType.show)){
                        break;
                    }
                    JsonObject data = new JsonObject();
                    String advId = advData.get("advId").asString();
                    data.add("advId",advId);
                    JsonObject rpcCallJsonObj = new JsonObject();
                    rpcCallJsonObj.add("cmd", "/c/openAdvResult");
                    rpcCallJsonObj.add("data",data);
                    ULEventDispatcher.getInstance()
                            .dispatchEventWith("eventOnJsonRpcCall",rpcCallJsonObj.toString());
                }
                // For video, a click counts as a completed view: it reports the click, reports
                // success, closes the gate and raises both success and clicked account-task
                // events.
                if (type == CallBackType.clicked) {
                    clickCallBack(1, "show adv clicked", advData);
                    callBackEixt(1, "show adv success", advData);
                    advRefuseCallBackMap.put(advType, true);
                    String advId = advData.get("advId").asString();
                    String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                    // 激励视频成功
                    ULEventDispatcher.getInstance()
                            .dispatchEventWith(
                                    "eventULAccountTask",
                                    ULTool.getStrArray(String.valueOf(3), className, advType, "success", "", advGroupId,advId));
                    ULEventDispatcher.getInstance()
                            .dispatchEventWith(
                                    "eventULAccountTask",
                                    ULTool.getStrArray(String.valueOf(3), className, advType, "clicked", "", advGroupId,advId));
                }
                else if (type == CallBackType.close) {
                    // Collects the recorded types to learn whether a show happened before the
                    // close; the list is never null here because callBackEntry added the close
                    // entry.
                    callBackTypeList = new ArrayList<>();
                    for (CallBack c : advCallBackList) {
                        callBackTypeList.add(c.getType());
                    }
                    // Example: history show then close gives success; history ready then close
                    // gives failure with code 0.
                    if (callBackTypeList.contains(CallBackType.show)) {
                        callBackEixt(1, "show adv success", advData);
                        advRefuseCallBackMap.put(advType, true);
                        String advId = advData.get("advId").asString();
                        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                        // 激励视频成功
                        ULEventDispatcher.getInstance()
                                .dispatchEventWith(
                                        "eventULAccountTask",
                                        ULTool.getStrArray(String.valueOf(3), className, advType, "success", "", advGroupId,advId));
                    } else {
                        callBackEixt(0, "show adv failed", advData);
                        advRefuseCallBackMap.put(advType, true);
                    }
                }
                else if (type == CallBackType.timeout || type == CallBackType.failed) {
                    // A timeout or failure ends the video attempt; the gate closes so a later
                    // close cannot also be reported.
                    callBackEixt(0, "show adv failed", advData);
                    advRefuseCallBackMap.put(advType, true);
                } else if (advCallBackList != null && advCallBackList.size() == 0) {
                }
            }
            break;
            default:{
                if (type == CallBackType.show) {
                    if(isRepeatCallBack(advCallBackList,CallBackType.show)){
                        break;
                    }
                    // Splash ads skip the result report but still raise the account-task success
                    // event.
                    if (!"splash".equals(advType)) {
                        callBackEixt(1, "show adv success", advData);
                    }
                    String advId = advData.get("advId").asString();
                    String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                    ULEventDispatcher.getInstance()
                            .dispatchEventWith(
                                    "eventULAccountTask",
                                    ULTool.getStrArray(String.valueOf(3), className, advType, "success", "", advGroupId,advId));
                }
                if (type == CallBackType.clicked) {
                    if(!isRepeatCallBack(advCallBackList,CallBackType.clicked)){
                        if (!"splash".equals(advType)) {
                            clickCallBack(1, "show adv clicked", advData);
                        }
                        String advId = advData.get("advId").asString();
                        String advGroupId = ULModuleBaseAdv.getBaseAdvInfoGroupIdById(advId);
                        ULEventDispatcher.getInstance()
                                .dispatchEventWith(
                                        "eventULAccountTask",
                                        ULTool.getStrArray(String.valueOf(3), className, advType, "clicked", "", advGroupId,advId));
                    }
                } else if (type == CallBackType.timeout || type == CallBackType.failed) {
                    // The repeat check counts only entries of type failed, so for a timeout it
                    // looks at earlier failed entries, not earlier timeouts.
                    if(!isRepeatCallBack(advCallBackList,CallBackType.failed)
                            && !"splash".equals(advType)){
                        callBackEixt(0, "show adv failed", advData);
                    }
                } else if (advCallBackList != null && advCallBackList.size() == 0) {
                }
            }
            break;
        }
    }

    /**
     * Counts entries of the given type in the history; the list must be non-null, which holds for
     * any type after callBackEntry has run.
     */
    private boolean isRepeatCallBack(ArrayList<CallBack> advCallBackList, CallBackType type){
        int typeCount = 0;
        for (CallBack c : advCallBackList) {
            if(c.getType() == type){
                typeCount++;
            }
        }
        // Example: history [show] gives a count of 1, so not a repeat; [show, clicked, show] gives
        // 2, so a repeat.
        return typeCount > 1;
    }

    /**
     * One recorded callback, pairing the event type with the data object passed to callBackEntry.
     */
    private class CallBack{
        private CallBackType type;
        private JsonObject data;

        public CallBack(CallBackType type, JsonObject data) {
            this.type = type;
            this.data = data;
        }

        public CallBackType getType() {
            return type;
        }

        public void setType(CallBackType type) {
            this.type = type;
        }

        public JsonObject getData() {
            return data;
        }

        public void setData(JsonObject data) {
            this.data = data;
        }
    }
}
