/*
 * Shows a modal dialog that compares three fare classes. onCreate inflates its layout, fills three
 * text views with HTML-styled descriptions of baggage, meal and refund rules, and wires a confirm
 * button that closes the dialog. No data comes from outside: all text is fixed in the code.
 */
package com.garbenia.booking.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garbenia.booking.R;

public class ExplainDiffServiceDialog extends Dialog{
    /**
     * Context passed to either constructor; onCreate uses it only to get the layout inflater.
     */
    Context mContext;

    public ExplainDiffServiceDialog(Context context) {
        // Falls back to the app's R.style.dialog theme; the second constructor lets a caller pick
        // another style.
        super(context, R.style.dialog);
        mContext = context;
    }

    public ExplainDiffServiceDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout's root layout parameters are dropped and the
        // dialog window decides the content size.
        View view = mInflater.inflate(R.layout.dialog_diffserviceexplain,null);

        TextView tv_jidaxisuan = (TextView)view.findViewById(R.id.tv_jidaxisuan);
        TextView tv_lingdongshihui = (TextView)view.findViewById(R.id.tv_lingdongshihui);
        TextView tv_zungui = (TextView)view.findViewById(R.id.tv_zungui);

        // HTML markup highlights the key restrictions of each fare class in red
        String jidaxisuan = "可免费携带7KG且体积不超过20X30X40CM的手提行李进入客舱，<font color='red'><strong>无免费托运行李额度，无免费餐食</strong></font>。航班起飞前或者起飞后都<font color='red'><strong>不支持退票或改期</strong></font>，仅退机场建设费和燃油附加费；航班取消或延误超过3个小时，可免费变更至九元航空后续航班或按非自愿退票办理，九元航空不承诺提供其他任何形式补偿。";
        String lingdongshihui = "可免费携带一件7KG且体积不超过20X30X40CM的手提行李进入客舱，手提加托运免费行李额度合计<font color='red'><strong>15KG，无免费餐食</strong></font>。航班起飞后不支持退票或者改期，仅退机场建设费和燃油附加费；航班取消或延误超过3个小时，可免费变更至九元航空后续航班或按非自愿全退票办理，九元航空不承诺提供其他任何形式补偿。";
        String zungui = "可免费携带一件7KG且体积不超过20X30X40CM的手提行李进入客舱，手提加托运免费行李额度合计<font color='red'><strong>20KG</strong></font>。收取手续费和差价，可以退票或者改期；航班起飞前24小时预订，提供免费餐食。航班取消或延误超过3个小时，可免费变更至九元航空后续航班或按非自愿全退票办理，九元航空不承诺提供其他任何形式补偿。";

        // Html.fromHtml turns the font and strong tags into colour and bold spans, and the
        // SPANNABLE buffer type keeps them as styled text.
        tv_jidaxisuan.setText(Html.fromHtml(jidaxisuan), TextView.BufferType.SPANNABLE);
        tv_lingdongshihui.setText(Html.fromHtml(lingdongshihui), TextView.BufferType.SPANNABLE);
        tv_zungui.setText(Html.fromHtml(zungui), TextView.BufferType.SPANNABLE);

        Button btn_confirm = (Button)view.findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is the button's only effect, and nothing is reported back to whoever
                // opened the dialog.
                dismiss();
            }
        });

        setContentView(view);
    }
}
