/*
 * Shows the flights of a verified ticket as a list. onCreate sets up the action bar and sliding
 * menu, then loadTicketList parses the JSON string from the "verification" intent extra into a
 * TicketInfo. It flattens that into one TicketListInfo row per flight, copying the passenger-level
 * fields into every row. The inner adapter binds each row to a cached set of text views, and
 * tapping a row's fare comment view opens a resized, restyled dialog with that comment. initViews
 * must run before loadTicketList, because loadTicketList sets the adapter on the list view that
 * initViews looks up.
 */
package com.garbenia.booking.ui.verification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightsInfo;
import com.garbenia.booking.model.TicketInfo;
import com.garbenia.booking.model.TicketListInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.DateUtils;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.ui.BaseActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TicketInfoActivity extends BaseActivity {

    private ListView listView;
    private TicketListAdapter adapter;
    /**
     * Rows built by loadTicketList; the adapter keeps a reference to this same list object, so the
     * rows added here are exactly the ones it shows.
     */
    private List<TicketListInfo> ticketList = new ArrayList<TicketListInfo>();
    /**
     * Holds an empty list until loadTicketList assigns the parsed ticket's flight list to it.
     */
    private List<FlightsInfo> flightsList = new ArrayList<FlightsInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_info);
        ActionBarUtils.setAll(this, "客票信息");
        // slidingMenu is not declared in this class, so it comes from BaseActivity; this assigns
        // it the menu built for this screen.
        slidingMenu = SlidingMenuTool.setSlidingMenu(this);
        initViews();
        loadTicketList();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_ticket_info);
    }

    private void loadTicketList() {
        // Precondition: the caller supplies this extra as the full response JSON. Gson turns a
        // null string into a null TicketInfo.
        String verificationListInfo = getIntent().getStringExtra("verification");
        TicketInfo ticketInfo = new Gson().fromJson(verificationListInfo, TicketInfo.class);
        flightsList = ticketInfo.getFlights();
        // Each flight becomes one row, while name, id number and fare comment come from the ticket
        // itself, so a ticket with two flights yields two rows showing the same passenger.
        for (int i = 0; i < flightsList.size(); i++) {
            String flightno = flightsList.get(i).getFlightno();
            String flightdate = flightsList.get(i).getFlightdate();
            String departuretime = flightsList.get(i).getDeparturetime();
            String arrivaltime = flightsList.get(i).getArrivaltime();
            String oricity = flightsList.get(i).getOricity();
            String destcity = flightsList.get(i).getDestcity();
            String aircafttype = flightsList.get(i).getAircafttype();
            String psgname = ticketInfo.getPsgname();
            String psgidno = ticketInfo.getPsgidno();
            String status = flightsList.get(i).getStatus();
            String farecomment = ticketInfo.getFarecomment();
            TicketListInfo info = new TicketListInfo(flightno, flightdate, departuretime, arrivaltime, oricity, destcity, aircafttype,
                    psgname, psgidno, status, farecomment);
            ticketList.add(info);
        }
        // Built after the loop, so the adapter starts with the complete row list.
        adapter = new TicketListAdapter(this, ticketList);
        listView.setAdapter(adapter);
    }

    /**
     * Adapter over the flattened rows; getItemId returns the position itself, so ids are 0 to
     * getCount() - 1.
     */
    private class TicketListAdapter extends BaseAdapter{
        private LayoutInflater inflater;
        private List<TicketListInfo> tickets;

        private TicketListAdapter(Context context, List<TicketListInfo> tickets){
            this.tickets = tickets;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Object getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row arrives with its ViewHolder in the tag, so the nine findViewById
            // lookups run only once per inflated row.
            if (convertView == null){
                convertView = inflater.inflate(R.layout.list_ticket_info, null);
                viewHolder = new ViewHolder();
                viewHolder.flightNoView = convertView.findViewById(R.id.tv_verification_flightno);
                viewHolder.flightDateView = convertView.findViewById(R.id.tv_verification_flightdate);
                viewHolder.timeView = convertView.findViewById(R.id.tv_verification_time);
                viewHolder.routeView = convertView.findViewById(R.id.tv_verification_route);
                viewHolder.aircraftTypeView = convertView.findViewById(R.id.tv_verification_aircrafttype);
                viewHolder.passengerNameView = convertView.findViewById(R.id.tv_verification_psgname);
                viewHolder.passengerIdView = convertView.findViewById(R.id.et_verification_psgidno);
                viewHolder.statusView = convertView.findViewById(R.id.tv_verification_status);
                viewHolder.fareCommentView = convertView.findViewById(R.id.tv_verification_farecommen);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Declared final so the click listener below can capture this position's row.
            final TicketListInfo info = tickets.get(position);
            viewHolder.flightNoView.setText(info.getFlightno());
            viewHolder.flightDateView.setText(info.getFlightdate());
            // Departure and arrival times are each reduced to hour and minute by DateUtils and
            // joined with a hyphen into one span.
            viewHolder.timeView.setText(DateUtils.formatHourAndMinute(info.getDeparturetime())+"-"
                    + DateUtils.formatHourAndMinute(info.getArrivaltime()));
            viewHolder.routeView.setText(info.getOricity()+"-"+info.getDestcity());
            viewHolder.aircraftTypeView.setText(info.getAircafttype());
            viewHolder.passengerNameView.setText(info.getPsgname());
            viewHolder.passengerIdView.setText(info.getPsgid());
            viewHolder.statusView.setText(info.getStatus());
            // The listener is set again on every bind because a recycled view would otherwise keep
            // the listener of the row it showed before and open that row's fare comment.
            viewHolder.fareCommentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String farecomment = info.getFarecomment();
                    showFareCommentDialog(farecomment);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's text views so getView can rebind a recycled row without searching its
         * view tree.
         */
        private class ViewHolder{
            private TextView flightNoView;
            private TextView flightDateView;
            private TextView timeView;
            private TextView routeView;
            private TextView aircraftTypeView;
            private TextView passengerNameView;
            private TextView passengerIdView;
            private TextView statusView;
            private TextView fareCommentView;
        }

        /**
         * Builds an alert with the fare comment as its message and the dialog_logout layout as its
         * custom view, shows it, then resizes the window and restyles the button and message text.
         */
        private void showFareCommentDialog(String farecomment){
            AlertDialog.Builder ab = new AlertDialog.Builder(TicketInfoActivity.this);
            LayoutInflater factoryLogout = LayoutInflater.from(TicketInfoActivity.this);
            View logoutView = factoryLogout.inflate(R.layout.dialog_logout, null);
            ab.setMessage(farecomment);
            ab.setView(logoutView);
            ab.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });

            AlertDialog dialog;
            dialog = ab.create();
            // The size and button changes below must follow show(): AlertDialog creates its
            // buttons while showing, so getButton returns null before that.
            dialog.show();
            // 设定dialog大小
            Window dialogWindow = dialog.getWindow();
            Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

            // On a 1080x1920 screen this gives a height of 1152 and a width of 972; the int cast
            // drops any fraction.
            p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
            p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
            p.gravity = Gravity.CENTER;
            // Alpha 0.8 makes the whole dialog window, text included, partly see-through.
            p.alpha = 0.8f;
            dialogWindow.setAttributes(p);

            // 设定dialog中Button（确定）的背景和文本颜色
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.tb_btn_orange_bg);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    getResources().getColor(
                            R.color.orange_bar));

            // 设定Dialog中消息文本的颜色和大小
            Field field;
            // Reaches AlertDialog's private mAlert field and then that object's mMessageView by
            // reflection. If either field is absent on the running platform, NoSuchFieldException
            // is caught and printed, and the message keeps its default color and size.
            try {
                field = AlertDialog.class.getDeclaredField("mAlert");
                field.setAccessible(true);
                Object obj = field.get(dialog);
                field = obj.getClass().getDeclaredField("mMessageView");
                field.setAccessible(true);
                TextView message = (TextView) field.get(obj);
                message.setTextColor(getResources().getColor(
                        R.color.actionbar_text_color));
                message.setTextSize(16);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

    }

}
