// Stand-in for Umeng's com.umeng.socialize.UMShareAPI (not served here): no third-party platform
// can be reached, so every sign-in reports failure to its listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    public static UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                        new Throwable(platform + " sign-in is not available"));
            }
        });
    }

    /**
     * Ignores the result; the library's version passes it on to the sign-in in progress.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
