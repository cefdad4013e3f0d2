/*
 * Shows a title-less dialog with a province spinner, a bank spinner and an account field, and
 * passes the chosen values to the host activity. The cancel button only dismisses. The confirm
 * button checks the province, then the bank, then the account. Only when all three pass does it
 * build a map, hand it to the OnDataSelected host and dismiss. Both spinners use the inner adapter
 * over fixed string arrays.
 */
package com.garbenia.booking.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.OnDataSelected;
import com.garbenia.booking.tools.ViewTool;

import java.util.HashMap;
import java.util.Map;

public class BankInfoDialog extends DialogFragment{
	
	/**
	 * Entry 0 is a prompt, not a choice: the confirm handler rejects spinner position 0, so real
	 * provinces start at index 1.
	 */
	private String[] provinces={"省份","北京市","天津市","上海市","重庆市","河北省","河南省","云南省","辽宁省","黑龙江省","湖南省","安徽省","山东省","新疆维吾尔","江苏省",
			                     "浙江省","江西省","湖北省","广西壮族","甘肃省","山西省","内蒙古","陕西省","吉林省","福建省","贵州省","广东省","青海省","西藏","四川省","宁夏回族","海南省","台湾省","香港特别行政区","澳门特别行政区"};
	/**
	 * Entry 0 is the prompt row, rejected on confirm like the first province entry.
	 */
	private String[] banks={"开户行","中国银行","中国农业银行","中国建设银行","中国工商银行","招商银行"};
	/**
	 * Set from the host activity in onCreateView; it receives the result map just before the
	 * dialog dismisses.
	 */
	private OnDataSelected dataListener;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		View view=inflater.inflate(R.layout.bankinfo_layout, null);
		// Hides the dialog's title bar so only the inflated layout is shown.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Spinner provinceSp=(Spinner) view.findViewById(R.id.province_spinner);
		final Spinner bankSp=(Spinner) view.findViewById(R.id.bank_spinner);
		final EditText bankAccountEt=(EditText) view.findViewById(R.id.bank_account);
		Button confirmBt=(Button) view.findViewById(R.id.bank_confirm);
		// The cast throws ClassCastException if the host activity does not implement
		// OnDataSelected.
		dataListener=(OnDataSelected) getActivity();
		final BankListAdapter provinceAdapter=new BankListAdapter(provinces);
		provinceSp.setAdapter(provinceAdapter);
		final BankListAdapter bankAdapter=new BankListAdapter(banks);
		bankSp.setAdapter(bankAdapter);
		view.findViewById(R.id.bank_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in order and stop at the first failure, so only one toast shows per
				// tap.
				if(provinceSp.getSelectedItemPosition()==0){
					ViewTool.showToastMsg(getActivity(), "请选择省份");
				}
				else if(bankSp.getSelectedItemPosition()==0){
					ViewTool.showToastMsg(getActivity(), "请选择银行");
				}
				else{
					// The adapter returns the array entry at the selected position, so the map
					// carries the displayed text itself.
					String bankname=bankAdapter.getItem(bankSp.getSelectedItemPosition());
					String province=provinceAdapter.getItem(provinceSp.getSelectedItemPosition());
					String account=bankAccountEt.getText().toString().trim();
					System.out.println("***************"+province+"***********************");
					if(TextUtils.isEmpty(account))ViewTool.showToastMsg(getActivity(), "银行账号不能为空");
					else if(account.length()<16 || account.length()>19){
							ViewTool.showToastMsg(getActivity(), "银行账号长度不对，应该是16位-19位");
					}
					else{
						// Keys: "bank" is the bank name, "bankno" the account and "bankp" the
						// province.
						Map<String,Object> bankinfo=new HashMap<String,Object>();
						bankinfo.put("bank",bankname);
						bankinfo.put("bankno", account);
						bankinfo.put("bankp", province);
						// The listener is called before dismiss, while the dialog is still
						// attached.
						dataListener.handleData(bankinfo);
						dismiss();
					}
				}
			}
		});
		return view;
	}
	
	/**
	 * An inner class, so getView can reach the fragment's getActivity(). One instance backs each
	 * spinner, and the item id is simply the position.
	 */
	public class BankListAdapter extends BaseAdapter{
		
		private String[] items;
		public BankListAdapter(String[] items) {
			this.items=items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public String getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String info=getItem(position);
			// A fresh row is inflated on each call. Its height is fixed at 50dp, converted to
			// pixels by ViewTool.dip2px.
			TextView infoView=(TextView) getActivity().getLayoutInflater().inflate(R.layout.date_spinnerview, null);
			infoView.setText(info);
			infoView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewTool.dip2px(getActivity(), 50.0F)));
			return infoView;
		}
		
	}
}
