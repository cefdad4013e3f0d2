/*
 * Shows a list of flight records parsed with Gson from the "tips" intent extra and lets the user
 * open the PDF for each one. initData fills sabflts and the three date formats. The RecyclerView
 * adapter reads both, so initData must run before the adapter is attached. Each bound row turns
 * the full timestamps into separate date and time text and picks a status label. Tapping a row
 * opens PdfActivity on API 21 and above. On older versions it downloads the PDF, writes it to
 * external storage and hands it to whatever app views application/pdf.
 */
package com.garbenia.booking.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.model.FlightInfoBean;
import com.garbenia.booking.model.SabfltBean;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ViewTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class FlightInfoActivity extends BaseActivity {
    private List<SabfltBean> sabflts;
    private RecyclerView rvList;
    /**
     * sdf1 parses the full timestamp format that the bean's date fields carry. sdf2 keeps only
     * hours and minutes, and sdf3 keeps only the date.
     */
    private SimpleDateFormat sdf1;
    private SimpleDateFormat sdf2;
    private SimpleDateFormat sdf3;

    /**
     * Reads the extra, parses it into FlightInfoBean and keeps its list of SabfltBean. The
     * adapter's row count and bindings depend on this list.
     */
    private void initData() {
        sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf2 = new SimpleDateFormat("HH:mm");
        sdf3 = new SimpleDateFormat("yyyy-MM-dd");

        //获取上一个页面传递过来的航班信息
        String tips = getIntent().getStringExtra("tips");
        //通过gson解析数据
        FlightInfoBean flightInfoBean = new Gson().fromJson(tips, FlightInfoBean.class);
        //获取航班集合
        sabflts = flightInfoBean.getSabflt();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_info);
        ActionBarUtils.setAll(this, "航班信息");
        //获取控件
        rvList = (RecyclerView) findViewById(R.id.rv_list);

        //初始化数据，数据解析
        initData();

        //设置展示布局方式为列表展示
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvList.setLayoutManager(linearLayoutManager);

        // 设置适配器
        FlightListAdapter flightListAdapter = new FlightListAdapter();
        // The adapter is attached only after initData, because getItemCount calls sabflts.size()
        // as soon as the RecyclerView lays out.
        rvList.setAdapter(flightListAdapter);
    }

    /**
     * Binds one SabfltBean per position in sabflts to a FlightViewHolder.
     */
    private class FlightListAdapter extends RecyclerView.Adapter<FlightViewHolder> {

        @Override
        public void onBindViewHolder(FlightViewHolder holder, int position) {
            //获取当前数据
            SabfltBean sabfltBean = sabflts.get(position);

            //机场, 获得出发到达地
            String ori = sabfltBean.getOri();
            String dest = sabfltBean.getDest();

            //获取航班号
            String fltno = sabfltBean.getFltno();

            //获取客票号
            final String etno = sabfltBean.getEtno();

            //获取航班日期
            String fltdate = sabfltBean.getFltdate();
            try {
                // If the value does not match sdf1, the exception is printed and the unformatted
                // string is shown as it came.
                Date date = sdf1.parse(fltdate);
                fltdate = sdf3.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //获取航班起飞时间
            String fltstd = sabfltBean.getFltstd();
            try {
                Date date = sdf1.parse(fltstd);
                // For example, a timestamp whose time part is 14:05:00 becomes "14:05".
                fltstd = sdf2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //获取航班到达时间
            String fltsta = sabfltBean.getFltsta();
            try {
                Date date = sdf1.parse(fltsta);
                fltsta = sdf2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //获取航站楼
            String oriapt = sabfltBean.getOriapt();
            String destapt = sabfltBean.getDestapt();

            //获取证件号码
            String idno = sabfltBean.getIdno();

            //获取姓名
            String name = sabfltBean.getName();

            //获取变更序号
            final String abpno = sabfltBean.getAbpno();

            //flgvr:Ｖ返航，Ｒ备降
            String flgvr = sabfltBean.getFlgvr();

            //flgcs:Ｃ航班取消
            String flgcs = sabfltBean.getFlgcs();

            //flgdelay:D航班延误
            String flgdelay = sabfltBean.getFlgdelay();

            //处理数据展示在页面上
            holder.route.setText("");
            // Views are recycled from other positions, so these resets, starting with route above,
            // clear stale text before the conditional sets below. Without them, an empty field
            // would show the previous row's value.
            holder.flightNo.setText("");
            holder.eTicketNo.setText("");
            holder.flightDate.setText("");
            holder.times.setText("");
            holder.airports.setText("");
            holder.passengerName.setText("");
            holder.idNumber.setText("");
            //航线
            if (!TextUtils.isEmpty(ori) && !TextUtils.isEmpty(dest)) {
                // Shown only when both ends are present. For example, "AAA" and "BBB" give
                // "AAA-BBB".
                holder.route.setText(ori + "-" + dest);
            }
            //航班号
            if (!TextUtils.isEmpty(fltno)) {
                holder.flightNo.setText(fltno);
            }
            //客票号
            if (!TextUtils.isEmpty(etno)) {
                holder.eTicketNo.setText(etno);
            }

            //航班日期
            if (!TextUtils.isEmpty(fltdate)) {
                holder.flightDate.setText(fltdate);
            }

            //起飞到达时间
            if (!TextUtils.isEmpty(fltstd) && !TextUtils.isEmpty(fltsta)) {
                // If either time is empty, the times field stays blank and the other time is not
                // shown alone.
                holder.times.setText(fltstd + "-" + fltsta);
            }

            //航站楼
            if (!TextUtils.isEmpty(oriapt) && !TextUtils.isEmpty(destapt)) {
                // The two terminals are joined with "/", and only when both are present.
                holder.airports.setText(oriapt + "/" + destapt);
            }

            //乘机人姓名
            if (!TextUtils.isEmpty(name)) {
                holder.passengerName.setText(name);
            }
            //证件号码
            if (!TextUtils.isEmpty(idno)) {
                holder.idNumber.setText(idno);
            }

            //判断状态
            holder.flightStatus.setText("");
            // Any flgvr value other than "V" or "R" leaves the status blank at this step.
            if (!TextUtils.isEmpty(flgvr)) {
                if ("V".equals(flgvr)) {
                    //代表返航
                    holder.flightStatus.setText("返航");
                } else if ("R".equals(flgvr)) {
                    //代表备降
                    holder.flightStatus.setText("备降");
                }
            }
            // The checks run in order and each one overwrites the last. A delay flag therefore
            // beats a cancellation, which beats a return or diversion. For example, flgcs "C"
            // together with flgdelay "D" shows "航班延误".
            if (!TextUtils.isEmpty(flgcs) && "C".equals(flgcs)) {
                //航班取消
                holder.flightStatus.setText("航班取消");
            }
            if (!TextUtils.isEmpty(flgdelay) && "D".equals(flgdelay)) {
                //航班延误
                holder.flightStatus.setText("航班延误");
            }

            //点击事件
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断手机版本号,不低于21的话使用PdfActivity, 否则使用第三方打开
                    if (Build.VERSION.SDK_INT >= 21) {
                        Intent intent = new Intent(FlightInfoActivity.this, PdfActivity.class);
                        intent.putExtra("etno", etno);
                        intent.putExtra("abpno", abpno);
                        startActivity(intent);
                    } else {
                        //使用第三方打开pdf
                        downloadPdf(etno, abpno);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return sabflts.size();
        }

        @Override
        public FlightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so layout parameters from the item layout's root are not
            // applied against the RecyclerView.
            View view = View.inflate(FlightInfoActivity.this, R.layout.rv_item_flight_info, null);
            FlightViewHolder flightViewHolder = new FlightViewHolder(view);
            return flightViewHolder;
        }
    }

    /**
     * 下载PDF并使用第三方方式打开
     */
    private void downloadPdf(String etno, String abpno) {
        //封装参数
        RequestParams params = new RequestParams();
        // The server expects the keys "etNo" and "abPrNo" for the ticket number and the change
        // number.
        params.put("etNo", etno);
        params.put("abPrNo", abpno);
        //创建进度对话框
        final ProgressDialog progressDialog = ViewTool.showLayerMask(FlightInfoActivity.this);
        //封装请求方法
        AsyncHttpUtils.get("/DownloadAbnormalFlt", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                //请求下载成功, 隐藏进度对话框, 打开PDF文件
                progressDialog.dismiss();
                // The progress mask is dismissed before the bytes are written and the viewer is
                // launched.
                openPdf(body);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // A failed request clears the progress mask as well, so it never stays on screen
                // after the call ends.
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(FlightInfoActivity.this, "PDF打开失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                Log.e("FlightInfo", "开始获取pdf》》");
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * 打开pdf文件
     *
     * @param body 下载得到的PDF内容
     */
    private void openPdf(byte[] body) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            String filename = "certify.pdf";
            String downloadPath = "/garbenia/";
            // When external storage is not mounted, nothing is written, no viewer starts and no
            // message is shown.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The file name is fixed, so each download overwrites the previous one at
                // <external>/garbenia/certify.pdf.
                String path = Environment.getExternalStorageDirectory() + downloadPath + filename;
                file = new File(path);
                File parent = file.getParentFile();
                // Creates the whole missing directory chain under external storage before the file
                // is opened for writing.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(body);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The category and flag let the system pick an activity that handles
                // application/pdf for a file Uri.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(FlightInfoActivity.this, "PDF打开失败", Toast.LENGTH_SHORT).show();
        } finally {
            // The buffered stream and the file stream are each closed in their own try, so a
            // failure closing one does not skip the other.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up each row's views once per created holder, so onBindViewHolder only sets text and
     * the click listener.
     */
    class FlightViewHolder extends RecyclerView.ViewHolder {
        TextView route;
        TextView flightNo;
        TextView eTicketNo;
        TextView flightDate;
        TextView times;
        TextView airports;
        TextView passengerName;
        TextView idNumber;
        TextView flightStatus;
        RelativeLayout itemLayout;

        public FlightViewHolder(View itemView) {
            super(itemView);
            this.route = (TextView) itemView.findViewById(R.id.tv_route);
            this.flightNo = (TextView) itemView.findViewById(R.id.tv_flight_number);
            this.eTicketNo = (TextView) itemView.findViewById(R.id.tv_eticket_number);
            this.flightDate = (TextView) itemView.findViewById(R.id.tv_flight_date);
            this.times = (TextView) itemView.findViewById(R.id.tv_times);
            this.airports = (TextView) itemView.findViewById(R.id.tv_airport);
            this.passengerName = (TextView) itemView.findViewById(R.id.tv_passenger_name);
            this.idNumber = (TextView) itemView.findViewById(R.id.tv_id_number);
            this.flightStatus = (TextView) itemView.findViewById(R.id.tv_flight_status);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        }
    }
}
