// Stand-in for Umeng's com.umeng.socialize.media.WBShareCallBackActivity (not served here): no
// Weibo share answer ever arrives, so the screen closes as soon as it opens.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
