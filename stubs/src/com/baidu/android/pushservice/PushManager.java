// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (not served here): no push
// service is started; the call does nothing and returns.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
