/*
 * A bottom-aligned, untitled dialog with two buttons whose width follows the screen width. A click
 * on either button is passed to the host activity, which must implement OnMenuButtonClickListener.
 * The host receives the clicked view and tells the buttons apart itself. The dialog never
 * dismisses itself here.
 */
package com.garbenia.booking.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ViewTool;

public class MenuDialog extends DialogFragment implements View.OnClickListener {
	private Button modifyPwdButton;
	private Button exitLoginButton;
	
	/**
	 * The host gets the clicked Button and can compare its id with modifyPwdButton or
	 * exitLoginButton.
	 */
	public interface OnMenuButtonClickListener{
		public void onMenuButtonClick(View btn);
	}
	
	@Override
	public void onClick(View v) {
		((OnMenuButtonClickListener)getActivity()).onMenuButtonClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.menu_dialog, null);
		modifyPwdButton=(Button) v.findViewById(R.id.modifyPwdButton);
		exitLoginButton=(Button) v.findViewById(R.id.exitLoginButton);
		
		Dialog d=getDialog();
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Places the dialog window at the bottom of the screen.
		d.getWindow().setGravity(Gravity.BOTTOM);
		
		WindowManager wm=getActivity().getWindowManager();
		DisplayMetrics dm=new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    
	    // Width is seven eighths of the screen width, so 1080 pixels give 945. Height is 45 dp,
	    // with 10 dp margins above and below. Both buttons share this one LayoutParams instance.
	    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams((dm.widthPixels)*7/8, ViewTool.dip2px(getActivity(), 45));
	    lp.setMargins(0, ViewTool.dip2px(getActivity(), 10), 0, ViewTool.dip2px(getActivity(), 10));
	    modifyPwdButton.setLayoutParams(lp);
	    exitLoginButton.setLayoutParams(lp);
		
		modifyPwdButton.setOnClickListener(this);
		exitLoginButton.setOnClickListener(this);
		
		return v;
	}
	
}
