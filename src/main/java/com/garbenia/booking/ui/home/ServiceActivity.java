/*
 * Service hall menu: each of the eleven tiles found in onCreate opens its own service screen when
 * tapped, and the activity itself is the click listener for all of them. It holds no data; onClick
 * maps the tapped view's id to the screen to start.
 */
package com.garbenia.booking.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.NewDynamicInfoQuery;
import com.garbenia.booking.ui.additional.AddFoodInputActivity_AddService;
import com.garbenia.booking.ui.additional.AddPackageInputActivity_AddService;
import com.garbenia.booking.ui.additional.PreSelectSeatInputActivity_AddService;
import com.garbenia.booking.ui.certificate.FlightCertificateActivity;
import com.garbenia.booking.ui.checkin.ChekingInputActivity;
import com.garbenia.booking.ui.express.InvoiceInputActivity;
import com.garbenia.booking.ui.rescheduling.UnusualFlightRechedulingInputActivity;
import com.garbenia.booking.ui.unusual.BzcZmSerActivity;
import com.garbenia.booking.ui.verification.TicketVerificationWaysActivity;

public class ServiceActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * There is one tile per service. Each must exist in activity_service_home, because a null
	 * result from findViewById would make the setOnClickListener calls below fail.
	 */
	private RelativeLayout preSelectSeatLayout, checkInLayout,
			addPackageLayout, addFoodLayout, reschedulingLayout,
			invoiceLayout, certificateLayout, unusualServiceLayout,
			dynamicInfoLayout, verificationLayout, epidemicLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, which search it.
		setContentView(R.layout.activity_service_home);
		ActionBarUtils.setAll(this, "服务大厅");
		
		this.preSelectSeatLayout = (RelativeLayout) findViewById(R.id.preselect_layout);
		this.checkInLayout = (RelativeLayout) findViewById(R.id.check_in_layout);
		this.addPackageLayout = (RelativeLayout) findViewById(R.id.add_package_layout);
		this.addFoodLayout = (RelativeLayout) findViewById(R.id.add_food_layout);
		this.reschedulingLayout = (RelativeLayout) findViewById(R.id.rescheduling_layout);
		this.invoiceLayout = (RelativeLayout) findViewById(R.id.invoice_layout);
		this.certificateLayout = (RelativeLayout) findViewById(R.id.certificate_layout);
		this.unusualServiceLayout = (RelativeLayout) findViewById(R.id.unusual_service_layout);
		this.dynamicInfoLayout = (RelativeLayout) findViewById(R.id.dynamic_info_layout);
		this.verificationLayout = (RelativeLayout) findViewById(R.id.verification_layout);
		this.epidemicLayout = (RelativeLayout) findViewById(R.id.epidemic_layout);

		// Registering the activity as the listener routes every tile tap into onClick; a tile left
		// out here would do nothing when tapped.
		this.preSelectSeatLayout.setOnClickListener(this);
		this.checkInLayout.setOnClickListener(this);
		this.addPackageLayout.setOnClickListener(this);
		this.addFoodLayout.setOnClickListener(this);
		this.reschedulingLayout.setOnClickListener(this);
		this.invoiceLayout.setOnClickListener(this);
		this.certificateLayout.setOnClickListener(this);
		this.unusualServiceLayout.setOnClickListener(this);
		this.dynamicInfoLayout.setOnClickListener(this);
		this.verificationLayout.setOnClickListener(this);
		this.epidemicLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tiles are told apart by view id, so each case label must match the id used in the
		// layout. Any id not listed falls through to default and is ignored.
		switch (v.getId()) {
		case R.id.preselect_layout:
			// Each tile starts its screen on top of this one without finishing it, so Back returns
			// to the service hall.
			startActivity(new Intent(this, PreSelectSeatInputActivity_AddService.class));
			break;
		case R.id.check_in_layout:
			startActivity(new Intent(this,ChekingInputActivity.class));
			break;
		case R.id.add_package_layout:
			startActivity(new Intent(this, AddPackageInputActivity_AddService.class));
			break;
		case R.id.add_food_layout:
			startActivity(new Intent(this, AddFoodInputActivity_AddService.class));
			break;
		case R.id.rescheduling_layout:
			startActivity(new Intent(this, UnusualFlightRechedulingInputActivity.class));
			break;
		case R.id.invoice_layout:
			startActivity(new Intent(this, InvoiceInputActivity.class));
			break;
		case R.id.certificate_layout:
			startActivity(new Intent(this, FlightCertificateActivity.class));
			break;
		case R.id.unusual_service_layout:
			startActivity(new Intent(this, BzcZmSerActivity.class));
			break;
		case R.id.dynamic_info_layout:
			startActivity(new Intent(this, NewDynamicInfoQuery.class));
			break;
		case R.id.verification_layout:
			startActivity(new Intent(this, TicketVerificationWaysActivity.class));
			break;
		case R.id.epidemic_layout:
			startActivity(new Intent(this, EpidemicDeclareActivity.class));
			break;
		case R.id.invoce_layout:
			showToast("电子发票");
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * A duration of 0 is the value of Toast.LENGTH_SHORT, so the message shows briefly.
	 */
	private void showToast(String message) {
		Toast.makeText(this, message, 0).show();
	}

}
