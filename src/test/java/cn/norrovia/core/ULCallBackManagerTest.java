/*
 * Drives ULCallBackManager through callback sequences for video, banner and splash ads. It checks
 * the exact strings that listeners receive for its two events. Ads and listeners are registered
 * once per class on shared static state. Each test gets a fresh manager and an emptied list, and
 * report keeps only the events raised by its own calls.
 */
package cn.norrovia.core;

import cn.norrovia.core.ULCallBackManager.CallBackType;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ULCallBackManagerTest {

    private static final List<String> received = new ArrayList<>();
    private ULCallBackManager manager;

    @BeforeClass
    public static void listen() {
        ULModuleBaseAdv.addBaseAdvInfo("v1", "video", "gv");
        ULModuleBaseAdv.addBaseAdvInfo("b1", "banner", "gb");
        ULModuleBaseAdv.addBaseAdvInfo("s1", "splash", "gs");
        ULEventDispatcher.getInstance().addEventListener("eventOnJsonRpcCall",
                data -> received.add("rpc " + data));
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask",
                data -> received.add("task " + Arrays.toString((String[]) data)));
    }

    @Before
    public void setUp() {
        received.clear();
        // A new manager per test keeps one test's cycle state out of the next.
        manager = new ULCallBackManager();
    }

    private static JsonObject adv(String advId) {
        return new JsonObject().add("advId", advId).add("userData", "u");
    }

    /**
     * Matching is on exact text, so the field order code, msg, advId, userData must follow the
     * serializer's insertion order.
     */
    private static String result(String cmd, int code, String msg, String advId, String userData) {
        return "rpc {\"cmd\":\"" + cmd + "\",\"data\":{\"code\":" + code + ",\"msg\":\"" + msg
                + "\",\"advId\":\"" + advId + "\",\"userData\":\"" + userData + "\"}}";
    }

    /**
     * Mirrors Arrays.toString of the task array; the fifth element is an empty string, which
     * prints as ", ,".
     */
    private static String task(String advType, String result, String groupId, String advId) {
        return "task [3, Mod, " + advType + ", " + result + ", , " + groupId + ", " + advId + "]";
    }

    /**
     * Clearing first, then copying, lets one test call report several times and compare each batch
     * on its own.
     */
    private List<String> report(String advType, String advId, CallBackType... types) {
        received.clear();
        for (CallBackType type : types) {
            manager.callBackEntry("Mod", advType, type, adv(advId));
        }
        return new ArrayList<>(received);
    }

    @Test
    public void videoShowThenCloseSucceedsOncePerCycle() {
        manager.callBackInit(adv("v1"));
        assertEquals(Arrays.asList("rpc {\"cmd\":\"/c/openAdvResult\",\"data\":{\"advId\":\"v1\"}}"),
                report("video", "v1", CallBackType.show, CallBackType.show));
        assertEquals(Arrays.asList(result("/c/openAdvResult", 1, "show adv success", "v1", "u"),
                task("video", "success", "gv", "v1")),
                report("video", "v1", CallBackType.close, CallBackType.close, CallBackType.show));

        // A new cycle with close but no show must report failure with code 0.
        manager.callBackInit(adv("v1"));
        assertEquals(Arrays.asList(result("/c/openAdvResult", 0, "show adv failed", "v1", "u")),
                report("video", "v1", CallBackType.close));
    }

    @Test
    public void videoClickSucceedsAndTimeoutFails() {
        manager.callBackInit(adv("v1"));
        assertEquals(Arrays.asList(result("/c/clickAdvResult", 1, "show adv clicked", "v1", "u"),
                result("/c/openAdvResult", 1, "show adv success", "v1", "u"),
                task("video", "success", "gv", "v1"), task("video", "clicked", "gv", "v1")),
                report("video", "v1", CallBackType.clicked, CallBackType.close));

        manager.callBackInit(adv("v1"));
        assertEquals(Arrays.asList(result("/c/openAdvResult", 0, "show adv failed", "v1", "u")),
                report("video", "v1", CallBackType.timeout, CallBackType.failed));
    }

    @Test
    public void otherTypesReportShowAndClickOnceAndSplashOnlyCounts() {
        manager.callBackInit(adv("b1"));
        assertEquals(Arrays.asList(result("/c/openAdvResult", 1, "show adv success", "b1", "u"),
                task("banner", "success", "gb", "b1"),
                result("/c/clickAdvResult", 1, "show adv clicked", "b1", "u"),
                task("banner", "clicked", "gb", "b1"),
                result("/c/openAdvResult", 0, "show adv failed", "b1", "u")),
                report("banner", "b1", CallBackType.show, CallBackType.show,
                        CallBackType.clicked, CallBackType.clicked, CallBackType.failed));

        manager.callBackInit(adv("s1"));
        assertEquals(Arrays.asList(task("splash", "success", "gs", "s1"), task("splash", "clicked", "gs", "s1")),
                report("splash", "s1", CallBackType.show, CallBackType.clicked, CallBackType.failed));
    }

    @Test
    public void nullDataIsDroppedAndMissingFieldsAreSentEmpty() {
        // Null data with close is expected to produce no event at all.
        manager.callBackEntry("Mod", "video", CallBackType.close, null);
        manager.callBackEixt(0, "show adv failed", new JsonObject());
        manager.clickCallBack(1, "show adv clicked", new JsonObject());
        assertEquals(Arrays.asList(result("/c/openAdvResult", 0, "show adv failed", "", ""),
                result("/c/clickAdvResult", 1, "show adv clicked", "", "")), received);
    }
}
