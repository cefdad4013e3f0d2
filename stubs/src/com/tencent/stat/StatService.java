// Stand-in for Tencent MTA's com.tencent.stat.StatService (not served here): statistics are not
// collected; every call does nothing and returns.
package com.tencent.stat;

import android.content.Context;

public class StatService {

    public static void startStatService(Context context, String appKey, String requiredMtaVersion)
            throws MtaSDkException {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
