/*
 * Binds the views of a complaint form to the matching fields of a NewComplaintActivity. The
 * constructor finds each view inside the given source view by its resource id, checks it against
 * the field's declared type, and stores it on the target. It must therefore run after the layout
 * is inflated and before any of those fields are read.
 */
package com.garbenia.booking.ui.suggestions;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.lognteng.editspinner.lteditspinner.LTEditSpinner;

public class NewComplaintActivity_ViewBinding implements Unbinder {
  /**
   * Marked for the main thread because it reads the view hierarchy; the target's fields must be
   * reachable from this package for the direct assignments below.
   */
  @UiThread
  public NewComplaintActivity_ViewBinding(NewComplaintActivity target, View source) {
    // Each lookup throws an exception naming the quoted field when the id is not found under
    // source or the view is not of the requested class, so a layout change that drops or retypes
    // one of these views stops binding here instead of leaving a null field.
    target.complaint_company = Utils.findRequiredViewAsType(source, 2131297302, "field 'complaint_company'", Spinner.class);
    target.complaint_area = Utils.findRequiredViewAsType(source, 2131297301, "field 'complaint_area'", Spinner.class);
    target.complaint_issue = Utils.findRequiredViewAsType(source, 2131297305, "field 'complaint_issue'", Spinner.class);
    target.complaint_type = Utils.findRequiredViewAsType(source, 2131297308, "field 'complaint_type'", Spinner.class);
    target.complaint_id_type = Utils.findRequiredViewAsType(source, 2131297304, "field 'complaint_id_type'", Spinner.class);
    target.complaint_people = Utils.findRequiredViewAsType(source, 2131296591, "field 'complaint_people'", EditText.class);
    target.id_no = Utils.findRequiredViewAsType(source, 2131296602, "field 'id_no'", EditText.class);
    target.flight_no = Utils.findRequiredViewAsType(source, 2131296599, "field 'flight_no'", EditText.class);
    target.complaint_data = Utils.findRequiredViewAsType(source, 2131296588, "field 'complaint_data'", EditText.class);
    target.complaint_phone = Utils.findRequiredViewAsType(source, 2131296592, "field 'complaint_phone'", EditText.class);
    target.complaint_email = Utils.findRequiredViewAsType(source, 2131296589, "field 'complaint_email'", EditText.class);
    target.complaint_passage = Utils.findRequiredViewAsType(source, 2131296590, "field 'complaint_passage'", EditText.class);
    target.complaint_content = Utils.findRequiredViewAsType(source, 2131296587, "field 'complaint_content'", EditText.class);
    target.complaint_submit = Utils.findRequiredViewAsType(source, 2131296340, "field 'complaint_submit'", Button.class);
    target.mSelectedImageRv = Utils.findRequiredViewAsType(source, 2131297222, "field 'mSelectedImageRv'", RecyclerView.class);
    target.mDragTip = Utils.findRequiredViewAsType(source, 2131296531, "field 'mDragTip'", TextView.class);
    target.select = Utils.findRequiredViewAsType(source, 2131296356, "field 'select'", Button.class);
    // These last three fields use the library's editable spinner class rather than the platform
    // Spinner bound above.
    target.ltEditSpinner = Utils.findRequiredViewAsType(source, 2131296553, "field 'ltEditSpinner'", LTEditSpinner.class);
    target.ltEditSpinner_dest = Utils.findRequiredViewAsType(source, 2131296552, "field 'ltEditSpinner_dest'", LTEditSpinner.class);
    target.ltEditSpinner_station = Utils.findRequiredViewAsType(source, 2131296554, "field 'ltEditSpinner_station'", LTEditSpinner.class);
  }

  /**
   * Nothing is reset here, so the target's fields keep the views assigned in the constructor.
   */
  @Override
  public void unbind() {
  }
}
