// Stand-in for cn.lognteng.editspinner.lteditspinner.LTEditSpinner (no registry serves it): a
// text field with a drop-down of its entries. The arrow shows them all; typing shows those that
// contain the text; choosing one puts it in the field and hands it to the listener.
package cn.lognteng.editspinner.lteditspinner;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LTEditSpinner<T> extends LinearLayout {

    public interface OnSelectListener<T> {
        void onSelect(T t);
    }

    private final EditText mEditText;
    private final ListPopupWindow mPopup;
    private final List<T> mShown = new ArrayList<T>();
    private List<T> mData = new ArrayList<T>();
    private OnSelectListener<T> mListener;
    private boolean mSelecting;

    public LTEditSpinner(Context context) {
        this(context, null);
    }

    public LTEditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        addView(mEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        arrow.setText("▼");
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        arrow.setPadding(padding, padding, padding, padding);
        addView(arrow);

        mPopup = new ListPopupWindow(context);
        mPopup.setAnchorView(this);
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T item = mShown.get(position);
                mSelecting = true;
                mEditText.setText(String.valueOf(item));
                mEditText.setSelection(mEditText.length());
                mSelecting = false;
                mPopup.dismiss();
                if (mListener != null) {
                    mListener.onSelect(item);
                }
            }
        });
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showEntries("");
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mSelecting) {
                    showEntries(s.toString());
                }
            }
        });
    }

    public void setData(List<T> data, OnSelectListener<T> listener) {
        mData = data;
        mListener = listener;
    }

    private void showEntries(String text) {
        mShown.clear();
        for (T item : mData) {
            if (String.valueOf(item).contains(text)) {
                mShown.add(item);
            }
        }
        if (mShown.isEmpty()) {
            mPopup.dismiss();
            return;
        }
        mPopup.setAdapter(new ArrayAdapter<T>(getContext(), android.R.layout.simple_list_item_1, mShown));
        mPopup.show();
    }
}
