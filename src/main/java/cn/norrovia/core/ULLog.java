package cn.norrovia.core;

/**
 * One log line per call: d and i to standard output, e to standard error.
 */
public class ULLog {

    public static void d(String tag, String msg) {
        System.out.println("D/" + tag + ": " + msg);
    }

    public static void i(String tag, String msg) {
        System.out.println("I/" + tag + ": " + msg);
    }

    /**
     * Errors go to standard error, a separate stream from the d and i lines.
     */
    public static void e(String tag, String msg) {
        System.err.println("E/" + tag + ": " + msg);
    }
}
