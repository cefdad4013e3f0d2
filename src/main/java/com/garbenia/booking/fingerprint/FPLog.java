package com.garbenia.booking.fingerprint;

/**
 * <pre>
 *     desc   :  日志工具类
 * </pre>
 */
public class FPLog {

    // Logging is disabled; messages are discarded.
    public static void log(String msg) {
    }

}
