// Stand-in for Tencent MTA's com.tencent.stat.StatConfig (not served here): settings are taken
// and nothing is reported.
package com.tencent.stat;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
    }

    public static void setAutoExceptionCaught(boolean enable) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }
}
