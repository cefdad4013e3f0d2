/*
 * Counts down on a TextView in the same way as CountDownTimerUtils. onTick disables clicks and
 * shows the whole seconds left, with the first two characters in red. onFinish restores a
 * clickable retry label in 12-unit text.
 */
package com.garbenia.booking.tools;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * CountDownTimerUtils
 * 用于TextView的倒计时工具
 */

public class CountDownTimerUtilsForText extends CountDownTimer {
    private TextView textView;

    public CountDownTimerUtilsForText(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        // Truncates to whole seconds, so 59500 ms shows 59秒.
        textView.setText(millisUntilFinished / 1000 + "秒");
        // 倒计时中的背景资源
        textView.setBackgroundResource(2131099741);

        // 前两个字符设为红色
        SpannableString spannableString = new SpannableString(textView.getText().toString());
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    // 设置结束的时候可以重新点击
    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setTextSize(12);
        textView.setClickable(true);
        // 可点击状态的背景资源
        textView.setBackgroundResource(2131231042);
    }
}
