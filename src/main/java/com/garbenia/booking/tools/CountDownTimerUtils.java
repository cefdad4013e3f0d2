/*
 * Drives a countdown on a Button or TextView. Android's CountDownTimer calls onTick every
 * countDownInterval milliseconds with the time left, and calls onFinish once the time is up. While
 * counting, the view is not clickable and shows the remaining whole seconds, with the first two
 * characters in red. At the end it becomes clickable again with a retry label.
 */
package com.garbenia.booking.tools;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.TextView;

/**
 * CountDownTimerUtils
 * 倒计时工具
 */

public class CountDownTimerUtils extends CountDownTimer {
    /**
     * Holds either constructor's view, since a Button is a TextView.
     */
    private TextView btn;

    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.btn = button;
    }

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.btn = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // Integer division truncates: 59500 ms left shows 59秒, and 999 ms shows 0秒.
        btn.setText(millisUntilFinished / 1000 + "秒");
        // 倒计时中的背景资源
        btn.setBackgroundResource(2131099741);

        // 前两个字符设为红色
        SpannableString spannableString = new SpannableString(btn.getText().toString());
        // The span covers indexes 0 to 2: the two digits of 59秒, or the digit and unit of 9秒; the
        // text always has at least two characters.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(spannableString);
    }

    // 设置结束的时候可以重新点击
    @Override
    public void onFinish() {
        btn.setText("重新获取");
        btn.setTextSize(12);
        btn.setClickable(true);
        // 可点击状态的背景资源
        btn.setBackgroundResource(2131231042);
    }
}
