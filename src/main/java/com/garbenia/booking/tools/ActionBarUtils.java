/*
 * Sets up the shared action bar of a BaseActivity. Each setter takes one bar widget from the
 * activity, sets its image or text, and attaches a click handler. The setAll variants pair a back
 * button and a title with one right-side control: a home button, a dial button or a text link. The
 * getters must return views that exist, so these calls belong after the activity's layout is in
 * place.
 */
package com.garbenia.booking.tools;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.PersonalMemberAdd6;
import com.garbenia.booking.ui.home.MainActivity2;

/**
 * 公共actionbar
 */
public class ActionBarUtils {
    /**
     * Adds the back button, the right text link and the title; the text link is set only when str3
     * is non-empty.
     */
    public static void setAll3(BaseActivity ctx,String str,String str3 ){
        ActionBarUtils.setLeftBackBtn(ctx);
        ActionBarUtils.setRightText(ctx,str3);
        ActionBarUtils.setTitle(ctx,str);
    }
    public static void setAll(BaseActivity ctx,String str){
        ActionBarUtils.setLeftBackBtn(ctx);
        ActionBarUtils.setRightHomeBtn(ctx);
        ActionBarUtils.setTitle(ctx,str);
    }
    public static  void setAll2(BaseActivity ctx,String str){
        ActionBarUtils.setLeftBackBtn(ctx);
        ActionBarUtils.setRightPhoneBtn(ctx);
        ActionBarUtils.setTitle(ctx,str);
    }
    public static void setLeftBackBtn(final BaseActivity ctx) {
        ImageButton btn = ctx.getLeftButton();
        btn.setImageResource(R.drawable.back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity returns the user to whatever screen lies beneath it on
                // the back stack.
                ctx.finish();
            }
        });
    }

    public static void setRightHomeBtn(final BaseActivity ctx) {
        ImageButton btn = ctx.getRightButton();
        btn.setImageResource(R.drawable.home);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ctx, MainActivity2.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity2 is already in the task, every
                // activity above it is finished and it comes to the front, rather than a new copy
                // being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ctx.startActivity(intent);
            }
        });
    }

    public static void setRightPhoneBtn(final BaseActivity ctx) {
        ImageButton btn = ctx.getRightButton();
        btn.setImageResource(R.drawable.dial_green);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent dial = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                dial.setAction(Intent.ACTION_DIAL);
                dial.setData(Uri.parse("tel:400-000-0000"));
                ctx.startActivity(dial);
            }
        });
    }

    public static void setRightText(final BaseActivity ctx, String text) {
        TextView btn = ctx.getRightText();
        // With null or empty text the view keeps any earlier text and listener unchanged.
        if (!TextUtils.isEmpty(text)) {
            btn.setText(text);
            btn.setOnClickListener(new View.OnClickListener() {
              @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ctx, PersonalMemberAdd6.class);
                 ctx.startActivity(intent);
                }
          });
        }
    }

    public static void setTitle(BaseActivity ctx, String title) {
        TextView titleView = ctx.getTitleView();
        titleView.setText(title);
    }
}
