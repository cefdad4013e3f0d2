/*
 * A horizontal row made of an icon and a text, inflated into this LinearLayout. The constructor
 * reads the icon, text, a color and a left margin from custom XML attributes. It then applies the
 * margin to the icon and the color to the row's background. The shorter constructors pass null
 * attributes and style 0, so a row built in code starts with no icon or text.
 */
package com.garbenia.booking.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;

public class HorizontalImageText extends LinearLayout{
	private Drawable icon;
	private String text;
	private int textColor;
	private int marginLeft;
	
	public HorizontalImageText(Context context) {
		this(context, null);
	}
	
	public HorizontalImageText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HorizontalImageText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		// Inflating with this as root makes the layout's views children of this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.horizontal_image_text, this);
		// 获得我们所定义的自定义样式属性
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImageText, defStyle, 0);
		// Only attributes actually set in XML are visited. Any left out keep the field defaults:
		// null icon and text, color 0 (transparent) and margin 0. The fallbacks passed to getColor
		// and getDimensionPixelSize do not apply to them.
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.ImageText_horizontalIcon:
				icon = a.getDrawable(attr);
				break;
			case R.styleable.ImageText_horizontalTextColor:
				textColor = a.getColor(attr, Color.parseColor("#f674a8"));
				break;
			case R.styleable.ImageText_horizontalLeftMargin:
				// The fallback is 8dp in pixels for the screen density; at density 2.0, for
				// example, that is 16 pixels.
				marginLeft = a.getDimensionPixelSize(attr, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics()));
				break;
			case R.styleable.ImageText_horizontalText:
				text = a.getString(attr);
				break;
			}
			
		}
		// The TypedArray is recycled only after every value has been copied into fields.
		a.recycle();
		
		ImageView iv_icon = (ImageView) findViewById(R.id.horizontal_icon);
		TextView tv_text = (TextView) findViewById(R.id.horizontal_text);
		LinearLayout ll_horizontal = (LinearLayout) findViewById(R.id.ll_horizontal);
		iv_icon.setImageDrawable(icon);
		tv_text.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// New params replace the icon's params from the XML, leaving only this left margin.
		params.setMargins(marginLeft, 0, 0, 0);
		iv_icon.setLayoutParams(params);
		// The value read from the attribute named for text color is used as the row's background.
		ll_horizontal.setBackgroundColor(textColor);
	}
}
