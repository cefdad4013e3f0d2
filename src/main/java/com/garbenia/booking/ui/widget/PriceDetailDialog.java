package com.garbenia.booking.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garbenia.booking.R;

/**
 * Explains what the price of an added child is made of: the child fare, taxes and fees, and the
 * services picked for each flight. Closed by its button or by tapping outside.
 */
public class PriceDetailDialog extends Dialog {

    public PriceDetailDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_price_detail);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.price_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
