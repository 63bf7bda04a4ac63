/*
 * Records two ads and prints the two events the callback manager sends. It then runs one cycle per
 * ad: callBackInit with the ad's data, then a list of callbacks through callBackEntry. Each list
 * repeats show, close or clicked, so the output shows how repeats are reported.
 */
import cn.norrovia.core.ULCallBackManager;
import cn.norrovia.core.ULCallBackManager.CallBackType;
import cn.norrovia.core.ULModuleBaseAdv;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import java.util.Arrays;

/**
 * Plays the library's caller: records two ads, listens for the results and reports a few
 * callbacks for each ad.
 */
public class AdCallBackExample {

    public static void main(String[] args) {
        ULModuleBaseAdv.addBaseAdvInfo("video_1", "video", "group_v");
        ULModuleBaseAdv.addBaseAdvInfo("banner_1", "banner", "group_b");
        ULEventDispatcher.getInstance().addEventListener("eventOnJsonRpcCall",
                data -> System.out.println(">> eventOnJsonRpcCall " + data));
        // The listener casts to String[], so any other payload type on this event would throw
        // ClassCastException inside the dispatch.
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask",
                data -> System.out.println(">> eventULAccountTask " + Arrays.toString((String[]) data)));

        play("video_1", "video", CallBackType.show, CallBackType.show, CallBackType.close, CallBackType.close);
        play("banner_1", "banner", CallBackType.show, CallBackType.show, CallBackType.clicked, CallBackType.clicked);
    }

    private static void play(String advId, String advType, CallBackType... types) {
        // The same object goes to callBackInit and every callback, and its advId matches an id
        // recorded in main.
        JsonObject data = new JsonObject().add("advId", advId).add("userData", "level_3");
        ULCallBackManager.getInstance().callBackInit(data);
        for (CallBackType type : types) {
            ULCallBackManager.getInstance().callBackEntry("ExampleAdModule", advType, type, data);
        }
    }
}
