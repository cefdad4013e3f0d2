/*
 * Shows a seat map for one passenger's check-in and lets them tap a seat or confirm boarding.
 * onCreate reads the flight, passenger and seat-map JSON from the launching Intent and sorts the
 * parsed seats into empty, blocked and normal lists. buildRows then turns the layout string into
 * Row objects (a header row, numbered seat rows and a wing marker before row 16) and hands them to
 * a BasicAdapter. defineItemView draws each Row as a horizontal strip of seat cells. Each cell
 * found in the normal list keeps its number and price in a hidden text view, and onClick reads
 * that text when the cell is tapped. Tapping a seat opens CheckingConfirmActivity with that seat,
 * while the confirm button sends a check-in request and opens CheckingResultActivity when the
 * reply is accepted.
 */
package com.garbenia.booking.ui.checkin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.CheckInBean;
import com.garbenia.booking.model.CheckingSeatsBean;
import com.garbenia.booking.model.Row;
import com.garbenia.booking.model.Seat;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.BasicAdapter;
import com.garbenia.booking.tools.ConversionCheckInBeanToSeats;
import com.garbenia.booking.tools.SlidingMenuTool;
import com.garbenia.booking.tools.ViewTool;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the item view provider for its own seat list and as the click listener for seat cells;
 * the confirm button has a separate listener.
 */
public class CheckingSeatActivity extends BaseActivity implements BasicAdapter.ListItemViewProvider, View.OnClickListener {

    private String flightNo; // 航班号
    private String telCode; // 手机号国家区号
    private String phone; // 手机号
    private String origin; // 始发机场
    private String destination; // 目的机场
    private String passengerName; // 旅客名
    private String passengerId; // 旅客ID
    private String flightDate; // 航班日期

    /**
     * Must parse to a bean with seat order, layout and seat list, because onCreate reads each of
     * these with no null check.
     */
    private String seatsJson; // 全部座位连同价格JSON
    /**
     * One letter per seat column, left to right, e.g. "ABCDEF"; buildRows joins each letter to a
     * row number to form seat numbers such as "12C".
     */
    private String seatSeq; // 座位排序
    /**
     * Digits before "X" are the widths of the column groups and the number after it is the row
     * count, e.g. "33X30" gives two groups of three seats and rows 1 to 30.
     */
    private String seatsLayout; // 座位布局

    private ListView listView; // 座位图
    private List<Row> rows; //行数据
    private BasicAdapter adapter;

    private TextView confirmButton; // 确认登机按钮

    /**
     * Seat number that defineItemView draws with the white selected background instead of its
     * price; it is compared with row number plus letter.
     */
    private String selectedSn; // 已选座位号

    /**
     * Filled in onCreate from the bean's seat list and then split into the three lists below;
     * buildRows reads only those three.
     */
    private List<Seat> allSeats = new ArrayList<>(); // 所有座位信息
    private List<Seat> normalSeats = new ArrayList<>(); // 普通座位
    private List<Seat> blockedSeats = new ArrayList<>(); // 不可选座位
    private List<Seat> emptySeats = new ArrayList<>(); // 空位

    /**
     * Uses its own listener instead of the activity's onClick, which expects a seat cell that
     * holds "desc" and "sn" tagged children.
     */
    private void bindEvents() {

        // 确认登机按钮点击事件
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryCheckIn();
            }
        });
    }


    @Override
    public View defineItemView(Object data, View convertView, ViewGroup parent, String viewTag) {
        // The layout is inflated without a parent, so list layout params are set here explicitly:
        // full width and 50dp high.
        LinearLayout itemView = (LinearLayout) this.inflater.inflate(R.layout.checking_seat_list_item, null);
        itemView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewTool.dip2px(CheckingSeatActivity.this, 50)));

        Row row = (Row) data;
        //行号
        int rowNo = row.getNo();
        //行中座位顺序
        String seatSequence = row.getSeq();
        //該行座位
        List<Seat> seats = row.getSeats();
        List<Seat> stqs = row.getStqs();
        List<Seat> nullSnos = row.getNullsnos();
        List<Seat> invalids = row.getInvalids();
        //座位图布局
        String mxy = row.getMxy();

        String pos = "";
        // The part of the layout before "X" is a run of single digits, each the width of one seat
        // group (split("") gives no leading empty element on this JVM). Each group's letters
        // are cut from seatSequence in order and followed by "&". Example: groups 3 and 3 with
        // sequence "ABCDEF" give "ABC&DEF&", trimmed below to "ABC&DEF".
        String[] layouts = mxy.split("X")[0].split("");
        int sum = 0;
        for(int i = 0; i<layouts.length; i++){
            int num = Integer.parseInt(layouts[i]);
            pos += seatSequence.substring(sum, sum+num)+"&";
            sum += num;
        }
        // Splitting pos into single characters gives the seat letters with "&" for each aisle,
        // e.g. [A,B,C,&,D,E,F]; the loop below makes one cell per entry.
        String[] sns = pos.substring(0, pos.length()-1).split("");
        // interval is the number of seats plus layouts.length - 1, one per aisle, so the
        // screen width is shared by seats and aisles.
        int interval = sum+(layouts.length-1);

        for (int j=0; j<sns.length; j++) {

            View itemChild = this.inflater.inflate(R.layout.checking_seat_item, null);

            TextView cellDesc = (TextView) itemChild.findViewWithTag("desc");
            TextView sn = (TextView) itemChild.findViewWithTag("sn");

            // The screen metrics are read again for every cell, but they give the same width each
            // time, so every cell in the row gets the same size.
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            //屏幕宽度
            int width = dm.widthPixels;
            int all = ViewTool.px2dip(CheckingSeatActivity.this, width)- (interval*10); // 宽度减去间隔总宽度（总宽度减左右边距）
            // Example: a 360dp screen with interval 7 gives all = 360 - 70 = 290 and size = (290 -
            // 40) / 7 = 35 by integer division, so each cell is 35dp square with 4dp margins on
            // each side.
            int size = (all-40)/interval;

            LinearLayout.LayoutParams margins;
            // The wing row (-2) skips the square sizing because its cell is replaced further down
            // by a full-width wing layout.
            if(rowNo != -2){
                margins = new LinearLayout.LayoutParams(
                        ViewTool.dip2px(CheckingSeatActivity.this, size),
                        ViewTool.dip2px(CheckingSeatActivity.this, size));
                margins.gravity= Gravity.CENTER;
                margins.setMargins(ViewTool.dip2px(CheckingSeatActivity.this, 4), 0, ViewTool.dip2px(CheckingSeatActivity.this, 4), 0);
                itemChild.setLayoutParams(margins);
            }

            // Seat number looked up in the row's lists, e.g. row 12 and letter C give "12C".
            String targetSn = rowNo+sns[j];

            //该位置座标
            String currentPos = sns[j];

            // 表头行显示列号
            if(rowNo == -1 && !currentPos.equals("&")){
                cellDesc.setText(currentPos);
            }

            // find records which list held the seat (0 normal, 1 blocked, 2 empty, 3 invalid, -1
            // none), and the switch below chooses the cell's look from it.
            boolean has = false; //是否找到了元素
            int find = -1;//在哪个list找到
            Seat seat = null; // 座位

            //先找那些正常的座位
            if(rowNo >= 0 && rowNo<16){ // 机翼前排
                // In aisle positions the row number is shown instead of a seat.
                if(currentPos.equals("&")){
                    cellDesc.setText(""+rowNo);
                }else{
                    // The for(;;) only serves as a block that can be left early. It ends after the
                    // first list that holds the seat, or after the invalids scan, so every
                    // numbered row needs a non-null invalids list, as buildRows provides. Inside a
                    // list the scan does not stop at a match, so a duplicated seat number takes
                    // the last match.
                    for(;;){
                        if(seats != null){
                            for (int k = 0; k < seats.size(); k++) {
                                Seat ss = seats.get(k);
                                if (ss.getSn().equals(targetSn)){
                                    find = 0;
                                    has = true;
                                    seat = ss;
                                }
                            }
                            if(has){
                                break;
                            }
                        }

                        //再找那些密集的座位
                        if(stqs != null){
                            for (int k = 0; k < stqs.size(); k++) {
                                Seat st = stqs.get(k);
                                if (st.getSn().equals(targetSn)){
                                    find = 1;
                                    has = true;
                                    seat = st;
                                }
                            }
                            if(has){
                                break;
                            }
                        }

                        //空的座位
                        if(nullSnos != null){
                            for (int k = 0; k < nullSnos.size(); k++) {
                                Seat empty = nullSnos.get(k);
                                if (empty.getSn().equals(targetSn)){
                                    find = 2;
                                    has = true;
                                    seat = empty;
                                }
                            }
                            if(has){
                                break;
                            }
                        }

                        //是否找到了无效
                        if(invalids != null){
                            for (int k = 0; k < invalids.size(); k++) {
                                Seat invalid = invalids.get(k);
                                if (invalid.getSn().equals(targetSn)){
                                    find = 3;
                                    seat = invalid;
                                }
                            }
                            break;
                        }
                    }

                    switch (find) {
                    case 0://正常座位
                        // A price of exactly "0.00" takes the no-price background. Any other price
                        // is cut to whole yuan by the int cast, e.g. "128.50" shows "￥128", and
                        // parseDouble throws on a non-numeric price.
                        String price = seat.getPrice();

                        if(price.equals("0.00")){ // 视为无效座位
                            itemChild.setBackgroundResource(R.drawable.seat_no_price_bg);
                        }else{
                            cellDesc.setText("￥"+(int)Double.parseDouble(price));
                            cellDesc.setTextSize(8);
                            cellDesc.setTextColor(Color.WHITE);
                            itemChild.setBackgroundResource(R.drawable.seat_normal_bg);
                        }

                        // 重置座位初使化
                        if (selectedSn != null && targetSn.equals(selectedSn)) {
                            cellDesc.setText("");
                            itemChild.setBackgroundResource(R.drawable.seat_selected_white_bg); // 白色背景
                        }

                        // The hidden sn text joins seat number and price with "&", e.g.
                        // "12C&128.50"; onClick splits it to get the seat number back.
                        sn.setText(seat.getSn()+"&"+seat.getPrice());
                        // Only cells from the normal list become clickable; blocked, empty and
                        // invalid cells get no listener.
                        itemChild.setClickable(true);
                        itemChild.setOnClickListener(this);
                        break;
                    case 1://该座位密集
                        itemChild.setBackgroundResource(R.drawable.seat_invalid_bg);
                        break;
                    // Empty positions keep the default background and no listener, so they show as
                    // a blank gap in the row.
                    case 2://空的座位
                        break;
                    case 3://无效座位
                        itemChild.setBackgroundResource(R.drawable.seat_invalid_bg);
                        break;
                    default:
                        break;
                    }

                }
            }

            // In the wing marker row the seat cell is dropped and replaced by the wing layout,
            // which is full width (-1, MATCH_PARENT) and wrap-content high (-2).
            if(rowNo == -2){
                itemChild = this.inflater.inflate(R.layout.checking_layout_wingseat,null);
                margins = new LinearLayout.LayoutParams(-1,-2);
                margins.gravity = Gravity.CENTER;
                itemChild.setLayoutParams(margins);
            }

            // Rows from 16 on go through the same lookup and drawing steps as the rows before the
            // wing, so both blocks have to change together.
            if(rowNo >=16){
                if(currentPos.equals("&")){
                    cellDesc.setText(""+rowNo);
                }else{
                    for(;;){
                        if(seats != null){
                            for (int k = 0; k < seats.size(); k++) {
                                Seat ss = seats.get(k);
                                if (ss.getSn().equals(targetSn)){
                                    find = 0;
                                    has = true;
                                    seat = ss;
                                }
                            }
                            if(has){
                                break;
                            }
                        }

                        if(stqs != null){
                            for (int k = 0; k < stqs.size(); k++) {
                                Seat st = stqs.get(k);
                                if (st.getSn().equals(targetSn)){
                                    find = 1;
                                    has = true;
                                    seat = st;
                                }
                            }
                            if(has){
                                break;
                            }
                        }

                        //空的座位
                        if(nullSnos != null){
                            for (int k = 0; k < nullSnos.size(); k++) {
                                Seat empty = nullSnos.get(k);
                                if (empty.getSn().equals(targetSn)){
                                    find = 2;
                                    has = true;
                                    seat = empty;
                                }
                            }
                            if(has){
                                break;
                            }
                        }


                        //是否找到了无效
                        if(invalids != null){
                            for (int k = 0; k < invalids.size(); k++) {
                                Seat invalid = invalids.get(k);
                                if (invalid.getSn().equals(targetSn)){
                                    find = 3;
                                    seat = invalid;
                                }
                            }
                            break;
                        }
                    }

                    switch (find) {
                    case 0://正常座位
                        String price = seat.getPrice();

                        if(price.equals("0.00")){ // 视为无效座位
                            itemChild.setBackgroundResource(R.drawable.seat_no_price_bg);
                        }else{
                            cellDesc.setText("￥"+(int)Double.parseDouble(price));
                            cellDesc.setTextSize(8);
                            cellDesc.setTextColor(Color.WHITE);
                            itemChild.setBackgroundResource(R.drawable.seat_normal_bg);
                        }

                        // 重置座位初使化
                        if (selectedSn != null && targetSn.equals(selectedSn)) {
                            cellDesc.setText("");
                            itemChild.setBackgroundResource(R.drawable.seat_selected_white_bg); // 白色背景
                        }

                        sn.setText(seat.getSn()+"&"+seat.getPrice());
                        itemChild.setClickable(true);

                        itemChild.setOnClickListener(this);
                        break;
                    case 1://该座位密集
                        itemChild.setBackgroundResource(R.drawable.seat_invalid_bg);
                        break;
                    case 2://空的座位
                        break;
                    case 3://无效座位
                        itemChild.setBackgroundResource(R.drawable.seat_invalid_bg);
                        break;
                    default:
                        break;
                    }

                }
            }

            // Cells are added in sns order, so the strip follows the column order of the layout
            // string, aisle cells included.
            itemView.addView(itemChild); // 每个座位添加到一列中

        }

        return itemView;
    }


    /**
     * Handles taps on seat cells only, as set in defineItemView; v must hold the "desc" and "sn"
     * tagged TextViews, or the lookups return null and the calls on them throw.
     */
    @Override
    public void onClick(View v) {
        TextView descText = (TextView) v.findViewWithTag("desc");
        descText.setText("");
        v.setBackgroundResource(R.drawable.seat_selected_white_bg); // 白色背景

        TextView snPriceText = (TextView) v.findViewWithTag("sn");
        String snPrice = snPriceText.getText().toString().trim();
        // split[0] is the seat number, e.g. "12C" from "12C&128.50"; the price part is not passed
        // on.
        String[] split = snPrice.split("&");

        String sno = split[0];

        // Passes on every passenger and flight extra that this activity received, under the same
        // keys, plus the chosen seat under "sno".
        Intent gotoPayPage = new Intent(CheckingSeatActivity.this, CheckingConfirmActivity.class); // 跳转确认值机页取登机牌
        gotoPayPage.putExtra("ori", origin); // 始发机场
        gotoPayPage.putExtra("sno", sno); // 座位号
        gotoPayPage.putExtra("fd", flightDate); // 起飞日期
        gotoPayPage.putExtra("dest", destination); // 目的机场
        gotoPayPage.putExtra("telcode", telCode); // 手机国家代码
        gotoPayPage.putExtra("tel", phone); // 手机号
        gotoPayPage.putExtra("fno", flightNo); // 航班号
        gotoPayPage.putExtra("psgname", passengerName); // 旅客名
        gotoPayPage.putExtra("psgid", passengerId); // 旅客ID
        CheckingSeatActivity.this.startActivity(gotoPayPage);
        // finish takes this seat map off the back stack, so going back from the confirm page skips
        // it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checking_seat_activity);
        ActionBarUtils.setAll(this, "选择座位");

        listView = (ListView) this.findViewById(R.id.checking_seat_list);
        confirmButton = (TextView) this.findViewById(R.id.checking_ok);

        Intent intent = getIntent();
        findViewById(R.id.secondary_back);

        slidingMenu = SlidingMenuTool.setSlidingMenu(this);

        intent.getStringExtra("pid");
        flightNo = intent.getStringExtra("fno"); // 航班号
        seatsJson = intent.getStringExtra("seats"); // 座位图信息Json

        Gson gson = new Gson();
        CheckingSeatsBean msg = gson.fromJson(seatsJson, CheckingSeatsBean.class);

        seatSeq = msg.getSeatseq();
        seatsLayout = msg.getSeatslayout();

        // Each index is passed together with the whole seat list and allSeats as the target; only
        // what that call puts into allSeats reaches the lists below.
        for (int i = 0; i < msg.getSeats().size(); i++) {
            ConversionCheckInBeanToSeats.conversionBeanToSeats(i,msg.getSeats(),allSeats);
        }

        // Each seat goes into exactly one list: empty if isnull, otherwise blocked if invalid,
        // otherwise normal, so an empty seat never counts as blocked.
        for(int i=0;i<allSeats.size();i++){
            if(allSeats.get(i).isIsnull()){ // 空位
                emptySeats.add(allSeats.get(i));
            }else if(allSeats.get(i).isInvalid() || allSeats.get(i).isIsnull()){ // 不可选座位
                blockedSeats.add(allSeats.get(i));
            }else{
                normalSeats.add(allSeats.get(i));
            }
        }

        // These extras are read before buildRows, but only onClick and queryCheckIn use them.
        origin = intent.getStringExtra("ori"); // 始发机场
        flightDate = intent.getStringExtra("fd"); // 起飞日期
        destination = intent.getStringExtra("dest"); // 目的机场
        telCode = intent.getStringExtra("telcode"); // 手机国家代码
        phone = intent.getStringExtra("tel"); // 手机号
        passengerName = intent.getStringExtra("psgname"); // 旅客名
        passengerId = intent.getStringExtra("psgid"); // 旅客ID

        intent.getStringExtra("org");
        intent.getStringExtra("dst");

        // buildRows needs the seat lists and layout strings set above, and bindEvents needs
        // confirmButton, which was found earlier.
        buildRows();
        bindEvents();
    }

    /**
     * Sends only telcode and tel as query parameters to /dcsCheckInU; the chosen seat and the
     * flight are not part of this request.
     */
    private void queryCheckIn() {
        RequestParams params=new RequestParams();
        params.put("telcode", telCode);
        params.put("tel", phone);
        // Of the two overrides, only the one taking a JSONObject acts, and the JSONArray one does
        // nothing. When Gson yields no bean, or one without a ticket number (a refusal), or parsing
        // throws, the raw response is shown in a toast.
        AsyncHttpUtils.get("/dcsCheckInU",params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    Intent gotoCheckResultPage = new Intent(CheckingSeatActivity.this, CheckingResultActivity.class);

                    Gson gson = new Gson();
                    CheckInBean msg = gson.fromJson(response.toString(), CheckInBean.class);
                    // The result page gets the route and passenger extras but not the flight
                    // number or a seat, and unlike onClick this activity is not finished.
                    if(msg != null && msg.getOen() != null){
                        gotoCheckResultPage.putExtra("telcode", telCode);
                        gotoCheckResultPage.putExtra("fd", flightDate);
                        gotoCheckResultPage.putExtra("tel", phone);
                        gotoCheckResultPage.putExtra("ori", origin);
                        gotoCheckResultPage.putExtra("dest", destination);
                        gotoCheckResultPage.putExtra("psgname", passengerName);
                        gotoCheckResultPage.putExtra("psgid", passengerId);

                        CheckingSeatActivity.this.startActivity(gotoCheckResultPage);
                    }else{
                        Toast.makeText(CheckingSeatActivity.this, response.toString(),Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e2) {
                    e2.printStackTrace();
                    Toast.makeText(CheckingSeatActivity.this,response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }
        });
    }

    /**
     * Builds the list model from seatsLayout and seatSeq: a header row, one Row for each number
     * from 1 to the count after "X", and a wing marker. Rows whose every position is empty are
     * then dropped.
     */
    private void buildRows() {
        String cord= this.seatsLayout;
        String seq= this.seatSeq;
        String[] mxy=cord.split("X");
        // One entry per column letter, e.g. "ABCDEF" gives six; the inner loop below forms one
        // seat number from each.
        String[] sn=seq.split("");


        // The count after "X" sets the row numbers, e.g. "33X30" gives rows 1 to 30; a layout with
        // nothing after "X" throws here.
        int row = Integer.parseInt(mxy[1]);
        this.rows = new ArrayList<Row>();

        // The header row, numbered -1, carries no seat lists; defineItemView uses it only to print
        // column letters.
        Row title = new Row();
        title.setNo(-1);
        title.setSeq(seq);
        title.setSeats(null);
        title.setMxy(cord);
        title.setNullsnos(null);
        title.setStqs(null);

        rows.add(title);


        // The loop stops after the last row number, so a count of 0 builds only the header.
        for (int i = 1; i!=(row+1); i++) {

            List<Seat> seatList = new ArrayList<>();
            List<Seat> nullSns = new ArrayList<>();
            List<Seat> stqs = new ArrayList<>();
            List<Seat> invalids = new ArrayList<>();
            for (int j = 0; j < sn.length; j++) {
                String targetSn = i + sn[j];
                // Each seat number goes into one list, checked in the order empty, normal,
                // blocked. A number found in none of them becomes an invalid seat, so every
                // position of a numbered row ends up in exactly one list.
                boolean isFind = false;

        //空的座位
                if(emptySeats != null){
                    for (int k = 0; k < emptySeats.size(); k++) {
                        Seat empty = emptySeats.get(k);
                        String emptySn = empty.getSn();

                        if (emptySn.equals(targetSn)) {
                            isFind = true;

                            // The new Seat objects keep only the seat number and the flags, with
                            // price "0.00"; the source seats themselves are not put into the rows.
                            Seat seat = new Seat();
                            seat.setSn(emptySn);
                            seat.setInvalid(true); // 把空位视为无效座位
                            seat.setIsnull(true);
                            seat.setPrice("0.00");

                            nullSns.add(seat);
                            break;
                        }
                    }
                }

                if(isFind){
                    continue;
                }
        //正常的座位
                if(normalSeats != null){
                    for (int k = 0; k < normalSeats.size(); k++) {
                        Seat normal = normalSeats.get(k);
                        String normalSn = normal.getSn();

                        if (normalSn.equals(targetSn)) {
                            isFind = true;

                            Seat seat = new Seat();
                            seat.setSn(normalSn);
                            seat.setInvalid(false);
                            seat.setIsnull(false);
                            seat.setPrice("0.00");

                            seatList.add(seat);

                            break;
                        }
                    }
                }


                if(isFind){

                    continue;
                }
        //密集的座位
                if(blockedSeats != null){
                    for (int k = 0; k < blockedSeats.size(); k++) {
                        Seat blocked = blockedSeats.get(k);
                        String blockedSn  = blocked.getSn();

                        if (blockedSn.equals(targetSn)) {
                            isFind = true;

                            Seat seat = new Seat();
                            seat.setSn(blockedSn);
                            seat.setIsnull(false);
                            seat.setInvalid(true);
                            seat.setPrice("0.00");
                            stqs.add(seat);

                            break;
                        }
                    }
                }

                if(isFind){
                    continue;
                }
//无效座位
                Seat invalid = new Seat();
                // Positions that are missing from every list still get an invalid entry, which
                // defineItemView draws with the invalid background.
                invalid.setInvalid(true);
                invalid.setSn(targetSn);
                invalid.setPrice("0.00");
                invalids.add(invalid);

            }
            Row r = new Row();
            //行号
            r.setNo(i);
            //行中座位顺序
            r.setSeq(seq);
            r.setSeats(seatList);
            //座位图布局
            r.setMxy(cord);
            //該行空位
            r.setNullsnos(nullSns);
            //該行密集座
            r.setStqs(stqs);
            // invalids must be set, because defineItemView's lookup loop can only end through this
            // list when a seat is not found earlier.
            r.setInvalids(invalids);
            rows.add(r);
        }

        // Index 0 is the header, so index i holds row number i.
        List<Row> rowsList = new ArrayList<Row>();
        for(int i=0;i<rows.size();i++){
            // The wing marker goes in just before row 16, so it appears only when the layout has
            // at least 16 rows; it is added even when row 16 itself is dropped.
            if(i==16){
                Row wingSeat = new Row();
                wingSeat.setNo(-2);
                wingSeat.setSeq(rows.get(i).getSeq());
                wingSeat.setSeats(rows.get(i).getSeats());
                wingSeat.setMxy(rows.get(i).getMxy());
                wingSeat.setNullsnos(rows.get(i).getNullsnos());
                wingSeat.setStqs(rows.get(i).getStqs());
                rowsList.add(wingSeat);

                Row row16 = rows.get(i);
                String seq16 = row16.getSeq();
                List<Seat> s = row16.getNullsnos();
                // A row is dropped when its empty list has one entry per column, e.g. six empty
                // seats with seq "ABCDEF". The header has no empty list and is always kept.
                if (s != null && s.size() == seq16.length()) {
                } else {
                    rowsList.add(row16);
                }
            }else{
                Row row1 = rows.get(i);
                String seq1 = row1.getSeq();
                List<Seat> s = row1.getNullsnos();
                if (s != null && s.size() == seq1.length()) {
                } else {
                    rowsList.add(row1);
                }
            }
        }

        //初始化适配器
        this.adapter = new BasicAdapter(this, rowsList);
        // The list shows rowsList, while the rows field still holds every row, the dropped ones
        // included.
        this.listView.setAdapter(this.adapter);

    }

}
