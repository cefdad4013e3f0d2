/*
 * Collects the passengers whose reimbursement vouchers are to be mailed and forwards the chosen
 * ones. Passenger JSON comes back from PessengerInputDialog through onResult, is parsed with Gson,
 * appended to passengers and shown by PassengerAdapter. Each row lets the user toggle that
 * passenger's canap flag. The next button gathers rows whose canap is "Y" and starts
 * ExpressInfoActivity with them and the randomStr from the latest dialog result.
 */
package com.garbenia.booking.ui.express;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.PassengerExpressInfo;
import com.garbenia.booking.model.PassengerList;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InvoiceInputActivity extends BaseActivity implements PessengerInputDialog.OnResultListener {

	private Button nextButton;
	private Button addPassengerButton;
	private PassengerExpressInfo currentPassenger;
	/**
	 * Shared with the adapter by reference, so toggling a row changes these objects directly;
	 * canap "Y" means chosen, "N" means locked out, and any other value means it can be chosen but
	 * is not.
	 */
	private List<PassengerExpressInfo> passengers = new ArrayList<PassengerExpressInfo>();
	private ListView passengerList;
	private PassengerAdapter adapter;
	/**
	 * Set by each non-empty dialog result; it stays null until the first one arrives.
	 */
	private String randomStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_input);
		ActionBarUtils.setAll(this, "报销凭证邮寄");
		slidingMenu = SlidingMenuTool.setSlidingMenu(this);

		// findViews must run before bindListeners, which attaches listeners to the views it finds.
		findViews();
		initData();
		bindListeners();
	}

	private void initData() {
		
	}

	private void findViews() {
		addPassengerButton = (Button) findViewById(R.id.addbutton);
		nextButton = (Button) findViewById(R.id.next_button);
		passengerList = (ListView) findViewById(R.id.mypaslistview);
	}

	private void bindListeners() {
		addPassengerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PessengerInputDialog fragment = new PessengerInputDialog();
				// The dialog's data comes back through onResult, which this activity implements.
				fragment.show(getFragmentManager(), "dialog_fragment");
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getSelectedPassengers().size() == 0) {
					Toast.makeText(InvoiceInputActivity.this, "请选择邮寄旅客", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(InvoiceInputActivity.this, ExpressInfoActivity.class);
					// The selection is sent as its toString text, so the receiver depends on how
					// the list and PassengerExpressInfo render as strings.
					intent.putExtra("psg", getSelectedPassengers().toString());
					intent.putExtra("randomStr", randomStr);
					startActivity(intent);
				}
			}
		});
	}

	private List<PassengerExpressInfo> getSelectedPassengers() {
		List<PassengerExpressInfo> selected = new ArrayList<PassengerExpressInfo>();
		for (int passengerStart = 0; passengerStart < passengers.size(); passengerStart++) {
			// Only an exact, case-sensitive "Y" counts as chosen.
			if (passengers.get(passengerStart).getCanap().equals("Y")) {
				selected.add(passengers.get(passengerStart));
			}
		}
		return selected;
	}

	private class PassengerAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * The same list object the activity holds, so changes made through a row are seen by
		 * getSelectedPassengers.
		 */
		private List<PassengerExpressInfo> passengers;

		@Override
		public int getCount() {
			return passengers.size();
		}

		@Override
		public Object getItem(int position) {
			return passengers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			private TextView nameText;
			private TextView idText;
			private Button selectButton;
			private TextView snText;
			private TextView statusText;
			private LinearLayout statusLayout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 自定义视图
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder from the tag instead of looking the child views
			// up again.
			if (convertView == null) {

				// 获取列表项布局的视图
				convertView = inflater.inflate(R.layout.express_user_item, null);
				holder = new ViewHolder();
				// 获取控件对象
				holder.nameText = (TextView) convertView.findViewById(R.id.namelistText);
				holder.idText = (TextView) convertView.findViewById(R.id.idnumberlisttext);
				holder.selectButton = (Button) convertView.findViewById(R.id.setbutton);
				holder.statusText = (TextView) convertView.findViewById(R.id.statustext);
				holder.snText = (TextView) convertView.findViewById(R.id.snlisttext);
				holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.statusLayout);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 获取数据

			final PassengerExpressInfo passenger = passengers.get(position);
			holder.nameText.setText(passenger.getName());
			holder.idText.setText(passenger.getId());

			// Rows with "N" get the plain background and lose any listener left over from a
			// recycled row, so they cannot be chosen.
			if (passenger.getCanap().equals("N")) {
				holder.selectButton.setBackgroundResource(R.drawable.passenger_express_select_default);
				holder.selectButton.setOnClickListener(null);
			} else {
				holder.selectButton.setBackgroundResource(passenger.getCanap().equals("Y")
						? R.drawable.passenger_express_select : R.drawable.passenger_express_select_default);
				// A final copy that the click listener below can capture.
				final ViewHolder holder1 = holder;
				holder.selectButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (passenger.getCanap().equals("Y")) {
							holder1.selectButton.setBackgroundResource(R.drawable.passenger_express_select_default);
							// Deselecting stores "N1", not "N", so the row stays toggleable when
							// it is bound again.
							passenger.setCanap("N1");
						} else {
							holder1.selectButton.setBackgroundResource(R.drawable.passenger_express_select);
							passenger.setCanap("Y");
						}
					}
				});
			}

			// A null status hides the status and SN-code area; a recycled row gets it back through
			// the VISIBLE branch.
			if (passenger.getStatus() == null) {
				// 不显示出“状态”和“SN码”
				holder.statusLayout.setVisibility(View.GONE);
			} else {
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.statusText.setText("状态：" + passenger.getStatus());
				holder.snText.setText(passenger.getSn());
			}

			return convertView;
		}

		private PassengerAdapter(Context context, List<PassengerExpressInfo> passengers) {
			this.passengers = passengers;
			this.inflater = LayoutInflater.from(context);
		}
	}

	// PessengerInputDialog 回传旅客数据时回调
	@Override
	public void onResult(String result, boolean flag, String randomStr) {
		Gson gs = new Gson();
		// 新增旅客
		if (flag == false) {
			PassengerList pasList = gs.fromJson(result, PassengerList.class);
			// The result is skipped if Gson yields no object, e.g. for empty input.
			if (pasList != null) {
				for (int passengerStart = 0; passengerStart < pasList.getPsgs().size(); passengerStart++) {
					currentPassenger = (PassengerExpressInfo) pasList.getPsgs().get(passengerStart);
					passengers.add(currentPassenger);

				}
				// A new adapter is built over the same growing list, so the rows already added
				// stay on screen.
				adapter = new PassengerAdapter(InvoiceInputActivity.this, passengers);
				passengerList.setAdapter(adapter);
				this.randomStr = randomStr;
			}
		}
		// 隐藏新增按钮并加载旅客
		else {
			PassengerList pasList = gs.fromJson(result, PassengerList.class);
			if (pasList != null) {
				addPassengerButton.setVisibility(View.GONE);
				for (int passengerStart = 0; passengerStart < pasList.getPsgs().size(); passengerStart++) {
					currentPassenger = (PassengerExpressInfo) pasList.getPsgs().get(passengerStart);
					passengers.add(currentPassenger);
				}
				adapter = new PassengerAdapter(InvoiceInputActivity.this, passengers);
				passengerList.setAdapter(adapter);
				this.randomStr = randomStr;
			}
		}
		Log.d("Tag", "DialogFragment回传的数据为：" + result + " " + flag + this.randomStr);
	}

}
