/*
 * Declares an activity with no members of its own, so all its behavior comes from
 * WBShareCallBackActivity.
 */
package com.garbenia.booking;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
