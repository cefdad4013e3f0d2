/*
 * Drives a member-centre screen: it shows the signed-in member's name, level, balance, points,
 * avatar, growth value, sign-in state and unpaid-order count, and routes each menu tap to a web
 * page or an activity. search1 starts three independent requests (member info, sign-in check,
 * order list), and each callback fills its own views. The member-info callback also sets
 * realNameState and GarbeniaApplication.balanceStatus, which onClick and the sign button read
 * later, so those checks see whatever the last response left. The avatar flow runs picSelect
 * (records a pick), then setUserPic (sends it), then setUserHeadPic (applies it once the server
 * accepts). A verification prompt dialog is shown at most under SharedPreferences flags kept in
 * the "IsShowVerified" file.
 */
package com.garbenia.booking.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.FeedbackActivity;
import com.garbenia.booking.activity.LoginActivity;
import com.garbenia.booking.activity.SetActivity;
import com.garbenia.booking.bean.BaseResponse;
import com.garbenia.booking.bean.MemInfoBean;
import com.garbenia.booking.bean.OderListBean;
import com.garbenia.booking.bean.QueryAgreementBean;
import com.garbenia.booking.bean.SignCheckBean;
import com.garbenia.booking.bean.SignOnPhoneBean;
import com.garbenia.booking.bean.requestBean.OderListRequest;
import com.garbenia.booking.bean.requestBean.QueryAgreementRequest;
import com.garbenia.booking.bean.requestBean.UpdateHeadImgRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.http.models.entity.encryption.MemInfoRequest;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.LinkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Implements View.OnClickListener so a single onClick switch on view id handles the menu rows,
 * settings icon, login row and the two info rows; the avatar, sign-in and sign-detail views get
 * their own lambdas instead.
 */
public class MeFragment extends Fragment implements View.OnClickListener {



    private ImageView iv_set, iv_faces; // 设置 头像
    private TextView tv_name, tv_grade, tv_unpaid, tv_balance, tv_integrate; // 名称 等级 待付 余额 积分
    private LinearLayout ll_message, ll_unpaid, ll_issue, ll_order, ll_information, ll_collect, // 消息 待付 已出票 全部订单 个人信息 我的收藏
            ll_passenger, ll_contacts, ll_address, ll_relevance, ll_password, ll_card, ll_coupon, // 常用乘机人 联系人 地址管理 账号关联 修改密码 会员卡号 优惠劵
            ll_integral, ll_center, ll_purse, ll_favoree, ll_certify, ll_feedback; // 积分商城 优惠劵中心 我的钱包 受益人管理 实名认证 意见反馈
    private LinearLayout ll_user_info,ll_integral_info,ll_name,ll_to_login;
    private LinearLayout airportInfo;
    private LinearLayout statuteFile;
    private Button dialog_btn;
    private Dialog mDialog;
    private FrameLayout face1,face2,face3,face4,face5,face6,face7,face8,face9;
    private ImageView faceSelected1,faceSelected2,faceSelected3,faceSelected4,faceSelected5,faceSelected6,faceSelected7,faceSelected8,faceSelected9;
    private TextView mTextView;
    /**
     * Avatar number from 1 to 9 once setUserHeadPic or picSelect has run; before either it is 0.
     * picSelect writes it on each tick, setUserPic reads it to build the request, and the avatar
     * dialog reads it to pre-tick the current face.
     */
    private int pic_select_position;
    /**
     * Set to true at the end of each member-info response that reaches that point.
     */
    private boolean setMenInfo = false;
    Button btn_sign;  //签到按钮
    TextView sign_detail; //签到详情
    /**
     * Mirrors the last member-info response: true only when its real-name state is "1". Until that
     * response arrives it stays false, so gated menu items and the sign button send the user to
     * verification.
     */
    boolean realNameState= false;
    /**
     * Created on the first verified() call and kept afterwards, so later calls show the same
     * Dialog object again.
     */
    private Dialog verified_dialog;

    /**
     * Inflates the layout, binds every view, then runs search1 straight away, before any login
     * check; onResume calls search1 again when logged in, so a logged-in first show sends the
     * requests twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initView(view);

//        这里有一个初始化用户签到状态
        search1();
        return view;
    }

    /**
     * Chooses between the logged-in and logged-out layouts each time the fragment resumes, because
     * login can change in another activity. Only the logged-in branch refreshes data; the
     * logged-out branch also hides the sign detail and the unpaid badge.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (GarbeniaApplication.sLoginInfo.isLogin()){
            ll_user_info.setVisibility(View.VISIBLE);
            ll_integral_info.setVisibility(View.VISIBLE);
            ll_name.setVisibility(View.VISIBLE);
            btn_sign.setVisibility(View.VISIBLE);
            ll_to_login.setVisibility(View.GONE);

            search1();

        }else {
            ll_user_info.setVisibility(View.GONE);
            ll_integral_info.setVisibility(View.GONE);
            ll_name.setVisibility(View.GONE);
            btn_sign.setVisibility(View.GONE);
            sign_detail.setVisibility(View.GONE);
            ll_to_login.setVisibility(View.VISIBLE);
            tv_unpaid.setVisibility(View.GONE);
        }

    }

    /**
     * Runs when a hidden fragment is shown again and the user is logged in. It fetches member info
     * only to decide whether to show the verification prompt; no profile views are updated here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden&&GarbeniaApplication.sLoginInfo.isLogin()){
            MemInfoRequest requestBean = new MemInfoRequest(GarbeniaApplication.session.sessionKey);
            String serC = new Gson().toJson(requestBean);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), serC);
            APIFactory.getInstance().getMemInfo(new Observer<MemInfoBean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(MemInfoBean memInfoBean) {
                    // Any real-name state other than "1", including null, counts as unverified.
                    if(!"1".equals(memInfoBean.getRealNameState())){
                        //未实名验证需要做的事
                        SharedPreferences shared = getActivity().getSharedPreferences("IsShowVerified", 0);
                        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
                        Calendar calendar = new GregorianCalendar();
                        Date date = new Date();
                        calendar.setTime(date);
                        date = calendar.getTime();
                        // When the stored date string equals today's date in yyyy-MM-dd form, the
                        // prompt has already been shown today and the method stops here. An empty
                        // or missing value skips the check.
                        if(!TextUtils.isEmpty(shared.getString("ShowVerifiedTime",""))){
                            if(shared.getString("ShowVerifiedTime","").equals(sdf.format(date))){
                                //一天只跳一次
                                return;
                            }
                        }
                        // The prompt needs a non-empty "IsFirstEnter" value. Removing it right
                        // after showing means it appears again only once that key is written anew;
                        // today's date is stored for the daily check above.
                        if(!TextUtils.isEmpty(shared.getString("IsFirstEnter", ""))) {
                            verified();
                            SharedPreferences.Editor editor = shared.edit();
                            editor.remove("IsFirstEnter");
                            editor.putString("ShowVerifiedTime", sdf.format(date));
                            editor.commit();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }, body);
        }
    }
    /**
     * 实名
     */
    private void verified() {
        // Because the dialog is reused, the content view and both listeners are set again on every
        // call. Cancel only dismisses; the other button opens the identity verification page and
        // then dismisses.
        if (verified_dialog == null) {
            verified_dialog = new Dialog(getContext(), R.style.my_popwin_dialog);
        }
        verified_dialog.setContentView(R.layout.popup_verified_alert);
        verified_dialog.getWindow().findViewById(R.id.verified_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verified_dialog.dismiss();
            }
        });
        verified_dialog.getWindow().findViewById(R.id.verified_jump_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinkUtils.toH5(getContext(), "/pc/userCenter/IdentityVerification");
                verified_dialog.dismiss();
            }
        });
        verified_dialog.show();
    }
    /**
     * Binds each view and listener once per created view. The logged-in sections start hidden and
     * the login row visible; onResume then picks the real layout.
     */
    private void initView(View view) {
        iv_set = (ImageView) view.findViewById(R.id.iv_set);
        iv_set.setOnClickListener(this);
        iv_faces = (ImageView) view.findViewById(R.id.iv_faces);
        //头像点击跳转本地设置头像页面
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_grade = (TextView) view.findViewById(R.id.tv_grade);
        tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        tv_integrate = (TextView) view.findViewById(R.id.tv_integrate);
        btn_sign = (Button) view.findViewById(R.id.btn_sign);

        ll_unpaid = (LinearLayout) view.findViewById(R.id.ll_unpaid);
        ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
        ll_message.setOnClickListener(this);
        ll_unpaid.setOnClickListener(this);
        tv_unpaid = (TextView)view.findViewById(R.id.tv_unpaid);
        ll_issue = (LinearLayout) view.findViewById(R.id.ll_issue);
        ll_issue.setOnClickListener(this);
        ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
        ll_order.setOnClickListener(this);
        ll_information = (LinearLayout) view.findViewById(R.id.ll_information);
        ll_information.setOnClickListener(this);
        ll_collect = (LinearLayout) view.findViewById(R.id.ll_collect);
        ll_collect.setOnClickListener(this);
        ll_passenger = (LinearLayout) view.findViewById(R.id.ll_passenger);
        ll_passenger.setOnClickListener(this);
        ll_contacts = (LinearLayout) view.findViewById(R.id.ll_contacts);
        ll_contacts.setOnClickListener(this);
        ll_address = (LinearLayout) view.findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        ll_relevance = (LinearLayout) view.findViewById(R.id.ll_relevance);
        ll_relevance.setOnClickListener(this);
        ll_password = (LinearLayout) view.findViewById(R.id.ll_password);
        ll_password.setOnClickListener(this);
        ll_card = (LinearLayout) view.findViewById(R.id.ll_card);
        ll_card.setOnClickListener(this);
        ll_coupon = (LinearLayout) view.findViewById(R.id.ll_coupon);
        ll_coupon.setOnClickListener(this);
        ll_integral = (LinearLayout) view.findViewById(R.id.ll_integral);
        ll_integral.setOnClickListener(this);
        ll_center = (LinearLayout) view.findViewById(R.id.ll_center);
        ll_center.setOnClickListener(this);
        ll_purse = (LinearLayout) view.findViewById(R.id.ll_purse);
        ll_purse.setOnClickListener(this);
        ll_favoree = (LinearLayout) view.findViewById(R.id.ll_favoree);
        ll_favoree.setOnClickListener(this);
        ll_certify = (LinearLayout) view.findViewById(R.id.ll_certify);
        ll_certify.setOnClickListener(this);
        ll_feedback = (LinearLayout) view.findViewById(R.id.ll_feedback);
        ll_feedback.setOnClickListener(this);
        // Each tap on the avatar builds a new bottom dialog and rebinds the nine face and nine
        // tick fields to that dialog's views. picSelect relies on those fields, so it only works
        // after a dialog has been built here.
        iv_faces.setOnClickListener(faceView->{
                mDialog = new Dialog(getContext(),R.style.MyTheme_Dialog);
                mDialog.getWindow().setGravity(Gravity.BOTTOM);
                View convertView = LayoutInflater.from(getContext()).inflate(R.layout.face_dialog,null);
                mDialog.setContentView(convertView);
                face1 = (FrameLayout)convertView.findViewById(R.id.face1);
                face2 = (FrameLayout)convertView.findViewById(R.id.face2);
                face3 = (FrameLayout)convertView.findViewById(R.id.face3);
                face4 = (FrameLayout)convertView.findViewById(R.id.face4);
                face5 = (FrameLayout)convertView.findViewById(R.id.face5);
                face6 = (FrameLayout)convertView.findViewById(R.id.face6);
                face7 = (FrameLayout)convertView.findViewById(R.id.face7);
                face8 = (FrameLayout)convertView.findViewById(R.id.face8);
                face9 = (FrameLayout)convertView.findViewById(R.id.face9);

                faceSelected1 = (ImageView)convertView.findViewById(R.id.face1_selected);
                faceSelected2 = (ImageView)convertView.findViewById(R.id.face2_selected);
                faceSelected3 = (ImageView)convertView.findViewById(R.id.face3_selected);
                faceSelected4 = (ImageView)convertView.findViewById(R.id.face4_selected);
                faceSelected5 = (ImageView)convertView.findViewById(R.id.face5_selected);
                faceSelected6 = (ImageView)convertView.findViewById(R.id.face6_selected);
                faceSelected7 = (ImageView)convertView.findViewById(R.id.face7_selected);
                faceSelected8 = (ImageView)convertView.findViewById(R.id.face8_selected);
                faceSelected9 = (ImageView)convertView.findViewById(R.id.face9_selected);
                 // Ticks the current avatar. With position 0 (nothing loaded yet) the default case
                 // ticks face 1 and sets the position to 1, so the confirm button always sends a
                 // number from 1 to 9.
                 picSelect(pic_select_position);//依据人为选择头像显示打勾
                face1.setOnClickListener(v->{
                    picSelect(1);
                });
                face2.setOnClickListener(v->{
                    picSelect(2);
                });
                face3.setOnClickListener(v->{
                    picSelect(3);
                });
                face4.setOnClickListener(v->{
                    picSelect(4);
                });
                face5.setOnClickListener(v->{
                    picSelect(5);
                });
                face6.setOnClickListener(v->{
                    picSelect(6);
                });
                face7.setOnClickListener(v->{
                    picSelect(7);
                });
                face8.setOnClickListener(v->{
                    picSelect(8);
                });
                face9.setOnClickListener(v->{
                    picSelect(9);
                });
                dialog_btn = (Button)convertView.findViewById(R.id.btn_select_sure);

                // Confirm sends the ticked number and closes the dialog at once; the result
                // arrives later as a toast.
                dialog_btn.setOnClickListener(v->{
                    //关闭dialog
                    setUserPic();
                    mDialog.dismiss();
                });
                // Sets the size after setContentView so the dialog spans the full screen width
                // while its height follows the content.
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mDialog.show();
        });

        ll_user_info = (LinearLayout)view.findViewById(R.id.ll_user_info) ;
        ll_integral_info =  (LinearLayout)view.findViewById(R.id.ll_integral_info) ;
        ll_to_login = (LinearLayout) view.findViewById(R.id.ll_to_login);
        ll_name = (LinearLayout) view.findViewById(R.id.ll_name);
        airportInfo = (LinearLayout) view.findViewById(R.id.airportInfo);
        airportInfo.setOnClickListener(this);
        statuteFile = (LinearLayout)view.findViewById(R.id.statuteFile);
        statuteFile.setOnClickListener(this);
        // Logged-out layout by default; onResume switches it on every resume.
        ll_user_info.setVisibility(View.GONE);
        ll_integral_info.setVisibility(View.GONE);
        ll_name.setVisibility(View.GONE);
        btn_sign.setVisibility(View.GONE);
        ll_to_login.setVisibility(View.VISIBLE);
        ll_to_login.setOnClickListener(this);
        img_growImg = (ImageView)view.findViewById(R.id.img_growImg);//是否成长了
        tv_growInfo = (TextView) view.findViewById(R.id.tv_growInfo);//成长数值
        sign_detail = (TextView)view.findViewById(R.id.sign_detail);
        // Opens the sign-in detail page in BrowserActivity, passing the address built by
        // ApiConfig.url under the "url" extra.
        sign_detail.setOnClickListener(v->{
            //查看签到详情
            Intent intent=new Intent();
            intent.setClass(getContext(),BrowserActivity.class);
            String url=ApiConfig.url("https://m.airline.example/native/#/pc/userCenter/assignedDetail");
            intent.putExtra("url",url);
            startActivity(intent);
        });

    }
    /**
     * 设置头像页面
     */
    private void setUserHeadPic(String number){
        // Maps the avatar number string to its drawable and keeps pic_select_position in step. Any
        // other value, such as "" or "1", falls to the default icon 1 and position 1. Example: a
        // server value of "5" shows air_icon5 and sets the position to 5.
        switch (number){
            case "2":
                iv_faces.setImageResource(R.drawable.air_icon2);
                pic_select_position = 2;
                break;
            case "3":
                iv_faces.setImageResource(R.drawable.air_icon3);
                pic_select_position = 3;
                break;
            case "4":
                iv_faces.setImageResource(R.drawable.air_icon4);
                pic_select_position = 4;
                break;
            case "5":
                iv_faces.setImageResource(R.drawable.air_icon5);
                pic_select_position = 5;
                break;
            case "6":
                iv_faces.setImageResource(R.drawable.air_icon6);
                pic_select_position = 6;
                break;
            case "7":
                iv_faces.setImageResource(R.drawable.air_icon7);
                pic_select_position = 7;
                break;
            case "8":
                iv_faces.setImageResource(R.drawable.air_icon8);
                pic_select_position = 8;
                break;
            case "9":
                iv_faces.setImageResource(R.drawable.air_icon9);
                pic_select_position = 9;
                break;
            default:
                iv_faces.setImageResource(R.drawable.air_icon1);
                pic_select_position = 1;
                break;
        }
    }
    /**
     * 按照默认头像设置页面
     */
    private void setUserPic(){
        String picId="";//图片编号

        // Turns the position into its string form; for 1 to 9 this is just the digit. A position
        // outside 1..9 would leave picId empty, but the dialog's picSelect call always sets 1..9
        // first.
        switch (pic_select_position){
            case 1: picId="1";
                break;
            case 2: picId="2";
                break;
            case 3: picId="3";
                break;
            case 4: picId="4";
                break;
            case 5: picId="5";
                break;
            case 6: picId="6";
                break;
            case 7: picId="7";
                break;
            case 8: picId="8";
                break;
            case 9: picId="9";
                break;
        }

        // The request carries the session key and the chosen number; the server response decides
        // whether the local image changes.
        UpdateHeadImgRequest updateHeadImgRequest=new UpdateHeadImgRequest(GarbeniaApplication.session.sessionKey,picId);
        String s = new Gson().toJson(updateHeadImgRequest);
        // Captured into a final local so the anonymous observer can read it.
        final String picFinal=picId;
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);
        APIFactory.getInstance().updateHeadImg(new Observer<BaseResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponse baseResponse) {

                // On success the avatar image updates through setUserHeadPic. On failure the image
                // keeps its old picture while pic_select_position already holds the new pick, so
                // reopening the dialog ticks that pick. A network error lands in the empty onError
                // and shows nothing.
                if (baseResponse.isOk()){
                    setUserHeadPic(picFinal);
                    Toast.makeText(getContext(),"设置成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getContext(),"设置失败",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // The local image is changed in onNext, and only when isOk returns true.
            }
        },body);
    }
    /**
     * Hides all nine ticks, then shows only the chosen one and records its number. Any value
     * outside 2..9, including 0 and 1, selects face 1. Needs the tick views bound by the avatar
     * dialog.
     */
    public void picSelect(int select){
        faceSelected1.setVisibility(View.GONE);
        faceSelected2.setVisibility(View.GONE);
        faceSelected3.setVisibility(View.GONE);
        faceSelected4.setVisibility(View.GONE);
        faceSelected5.setVisibility(View.GONE);
        faceSelected6.setVisibility(View.GONE);
        faceSelected7.setVisibility(View.GONE);
        faceSelected8.setVisibility(View.GONE);
        faceSelected9.setVisibility(View.GONE);
        switch (select){
            case 2:
                faceSelected2.setVisibility(View.VISIBLE);//选中头像
                pic_select_position = 2;
                break;
            case 3:
                faceSelected3.setVisibility(View.VISIBLE);
                pic_select_position = 3;
                break;
            case 4:
                faceSelected4.setVisibility(View.VISIBLE);
                pic_select_position = 4;
                break;
            case 5:
                faceSelected5.setVisibility(View.VISIBLE);
                pic_select_position = 5;
                break;
            case 6:
                faceSelected6.setVisibility(View.VISIBLE);
                pic_select_position = 6;
                break;
            case 7:
                faceSelected7.setVisibility(View.VISIBLE);
                pic_select_position = 7;
                break;
            case 8:
                faceSelected8.setVisibility(View.VISIBLE);
                pic_select_position = 8;
                break;
            case 9:
                faceSelected9.setVisibility(View.VISIBLE);
                pic_select_position = 9;
                break;
            default:
                faceSelected1.setVisibility(View.VISIBLE);
                pic_select_position = 1;
                break;
        }
    }
    /**
     * Builds the fragment with the given string stored in its arguments under the "args" key.
     */
    public static MeFragment newInstance(String param) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString("args", param);
        fragment.setArguments(args);
        return fragment;
    }
    // 显示成长值界面
    private ImageView img_growImg;
    /**
     * Growth icon and text are updated by the member-info and sign-in responses.
     */
    private TextView tv_growInfo;
    /**
     * Rows fall into three groups: no check (message, feedback, login, settings, airport info,
     * statute file), login required (order and account rows), and login plus real-name required
     * (card, coupons, points, wallet, beneficiaries, certify). Each failed check opens its own
     * screen and returns without opening the target.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_set:
                startActivity(new Intent(getContext(),SetActivity.class));
                //设置 点击事件为设置页面
                break;
            case R.id.ll_message:
                LinkUtils.toH5(getContext(), "/pc/myAccout/myMessage");
                //消息 点击事件为消息页面
                break;
            // The three order rows open the same list page and differ only in the orderType query
            // value.
            case R.id.ll_unpaid:
                //待付 点击事件为待付页面
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/orderControl/orderList?orderType=paymentOrder");
                break;
            case R.id.ll_issue:
                //已出票 点击事件为已出票页面
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/orderControl/orderList?orderType=paidOrder");
                break;
            case R.id.ll_order:
                //全部订单 点击事件为全部订单
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/orderControl/orderList?orderType=allOrder");
                break;
            case R.id.ll_information:
                //个人信息 点击事件为个人信息
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/myAccout/info");
                break;
            case R.id.ll_collect:
                //我的收藏 点击事件为我的收藏
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/myAccout/myFavorite");
                break;
            case R.id.ll_passenger:
                //常用乘机人 点击事件为常用乘机人
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/myAccout/commonPassengerList");
                break;
            case R.id.ll_contacts:
                //联系人 点击事件为联系人
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/myAccout/conntactList");
                break;
            case R.id.ll_address:
                //地址管理 点击事件为地址管理
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/myAccout/addressList");
                break;
            case R.id.ll_relevance:
                //账号关联 点击事件为账号关联
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/myAccout/relatingManger");
                break;
            case R.id.ll_password:
                //修改密码 点击事件为修改密码
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/myAccout/changePassword");
                break;
            // realNameState comes from the last member-info response, not from a new request, so a
            // stale value stays in use until search1 runs again.
            case R.id.ll_card:
                //会员卡号 点击事件为会员卡号
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                if (!realNameState) {
                    toRealName();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/userCenter/userCard");
                break;
            case R.id.ll_coupon:
                //优惠劵 点击事件为优惠劵
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                if (!realNameState) {
                    toRealName();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/userCenter/discountCoupon");
                break;
            case R.id.ll_integral:
                //积分商城 点击事件为积分商城
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                if (!realNameState) {
                    toRealName();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/userCenter/integral");
                break;
            case R.id.ll_center:
                //优惠劵中心 点击事件为优惠劵中心
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                if (!realNameState) {
                    toRealName();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/userCenter/couponCenter");
                break;
            // After both checks, GarbeniaApplication.balanceStatus, set by search1 from the
            // balance object, chooses between the wallet home page and the wallet opening page.
            case R.id.ll_purse:
                //我的钱包 点击事件为我的钱包
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                if (!realNameState) {
                    toRealName();
                    return;
                }
                if (GarbeniaApplication.balanceStatus) {
                    //钱包已开户，跳转钱包首页
                    LinkUtils.toH5(getContext(), "/pc/userCenter/wallet");
                } else {
                    //钱包没有开户，跳转开户页面
                    LinkUtils.toH5(getContext(), "/pc/userCenter/wallet/openWallet");
                }
                break;
            case R.id.ll_favoree:
                //受益人管理 点击事件为受益人管理
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                if (!realNameState) {
                    toRealName();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/userCenter/Beneficiarys/favoreeManger");
                break;
            case R.id.ll_certify:
                //实名认证 点击事件为实名认证
                if (!checkLogin()) {
                    toLogin();
                    return;
                }
                if (!realNameState) {
                    toRealName();
                    return;
                }
                LinkUtils.toH5(getContext(), "/pc/userCenter/IdentityVerification");
                break;
            // Feedback is a native activity and opens without a login check.
            case R.id.ll_feedback:
                //意见反馈 点击事件为意见反馈
                Intent intent1 = new Intent();
                intent1.setClass(getActivity(), FeedbackActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_to_login:
                // 立即登录按钮 点击事件为登录
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            case R.id.airportInfo:
                // Queries agreements of type AIRPORT_COUNTER_INFO with the session key and opens
                // only the first result's content URL as a web page.
                QueryAgreementRequest requestBean1 = new QueryAgreementRequest(GarbeniaApplication.session.sessionKey,
                        "", "AIRPORT_COUNTER_INFO", 1, 10);
                String serC1 = new Gson().toJson(requestBean1);
                RequestBody body1 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), serC1);
                APIFactory.getInstance().queryAgreement(new Observer<QueryAgreementBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(QueryAgreementBean queryAgreementBean) {
                        // An empty list opens nothing and shows no message; a null list would
                        // throw here.
                        if (!queryAgreementBean.getList().isEmpty()) {
                            LinkUtils.toWeb(getContext(),queryAgreementBean.getList().get(0).getContentUrl());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                }, body1);
                break;
              case R.id.statuteFile:
                LinkUtils.toH5(getContext(), "/pc/userCenter/statuteFile");
                break;
            default:
                break;
        }
    }

    /**
     * Reads the shared login flag on each call, so it reflects login changes made elsewhere or by
     * search1.
     */
    private boolean checkLogin() {
        return GarbeniaApplication.sLoginInfo.isLogin();
    }


    private void toLogin() {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    /**
     * Sends three requests in a row without waiting for one another, so their callbacks can arrive
     * in any order. The member-info body is also passed to the sign-in check and the sign-on call.
     */
    public void search1() {

        // The body holds only the session key as JSON; RequestBody.create with a String encodes it
        // as UTF-8.
        MemInfoRequest requestBean = new MemInfoRequest(GarbeniaApplication.session.sessionKey);
        Gson gson = new Gson();
        String serC = gson.toJson(requestBean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), serC);
        APIFactory.getInstance().getMemInfo(new Observer<MemInfoBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MemInfoBean memInfoBean) {
                // When the response carries this error code, the shared login flag is cleared and
                // the logged-out layout is shown. The code below still runs and fills the profile
                // fields from the same response.
                if ("COMC0003".equals(memInfoBean.getErrorCode())){
                    GarbeniaApplication.sLoginInfo.setLogin(false);
                    ll_user_info.setVisibility(View.GONE);
                    ll_integral_info.setVisibility(View.GONE);
                    ll_name.setVisibility(View.GONE);
                    btn_sign.setVisibility(View.GONE);
                    sign_detail.setVisibility(View.GONE);
                    ll_to_login.setVisibility(View.VISIBLE);
                }
                // Null fields get fallbacks: level "无", points "0". Example: a balance of "120.5"
                // shows "120.5元", and a missing balance object or value shows "0元".
                tv_grade.setText(memInfoBean.getLevelName() == null ? "无" : memInfoBean.getLevelName());
                tv_balance.setText(memInfoBean.getBalance() == null || memInfoBean.getBalance().getBalance() == null ? "0" + "元" :
                        memInfoBean.getBalance().getBalance() + "元");
                tv_integrate.setText(memInfoBean.getProints() == null ? "0" : memInfoBean.getProints());
                tv_name.setText(memInfoBean.getNickName());
                // A null avatar value becomes "", which setUserHeadPic maps to icon 1.
                setUserHeadPic(memInfoBean.getHeadUrl() == null ? "" : memInfoBean.getHeadUrl());
                //设置是否钱包已开户
                GarbeniaApplication.balanceStatus = memInfoBean.getBalance() == null ? false : memInfoBean.getBalance().isStatus();


                // State "1" shows the growth icon and text, for example growInfo 30 gives
                // "成长值30>", linked to the growth page. Any other state shows a prompt that opens
                // verification and hides the icon.
                if ("1".equals(memInfoBean.getRealNameState())){
                    realNameState= true;
                    img_growImg.setVisibility(View.VISIBLE);
                    tv_growInfo.setText("成长值"+memInfoBean.getGrowInfo()+">");
                    tv_growInfo.setOnClickListener(view -> {
                        LinkUtils.toH5(getContext(),"/pc/userManage/growUp");
                    });
                    //已实名验证需要做的事

                }else{
                    realNameState= false;
                    img_growImg.setVisibility(View.GONE);
                    tv_growInfo.setText("去认证");
                    tv_growInfo.setOnClickListener(view -> {
                        toRealName();

                    });
                    //未实名验证需要做的事
                    if (getActivity() == null) {
                        // Stops when the fragment is no longer attached, since SharedPreferences
                        // needs the activity; setMenInfo then stays unchanged.
                        return;
                    }
                    SharedPreferences shared = getActivity().getSharedPreferences("IsShowVerified", 0);
                    SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = new GregorianCalendar();
                    Date date = new Date();
                    calendar.setTime(date);
                    date = calendar.getTime();
                    // Shows the prompt only when an "IsVerified" value is stored and the user is
                    // still logged in. Unlike onHiddenChanged, there is no check on today's date
                    // here, but today's date is still written so that onHiddenChanged skips its
                    // prompt for the rest of the day.
                    if(!TextUtils.isEmpty(shared.getString("IsVerified", ""))&&GarbeniaApplication.sLoginInfo.isLogin()) {
                        verified();
                        SharedPreferences.Editor editor = shared.edit();
                        editor.remove("IsVerified");
                        editor.putString("ShowVerifiedTime", sdf.format(date));
                        editor.commit();
                    }
                }
                // Reached for verified members, and for unverified ones when the activity is
                // attached.
                setMenInfo = true;

            }
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, body);


        //加入签到的状态的判断
        APIFactory.getInstance().signChecked(new Observer<SignCheckBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(SignCheckBean signCheckBean) {
                // Already signed in: the button reads "已签到", loses its listener, and the detail
                // link is underlined and shown.
                if (signCheckBean.isStatus()){
                    btn_sign.setText("已签到");
                    btn_sign.setOnClickListener(null);
                    sign_detail.setPaintFlags(sign_detail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    sign_detail.setVisibility(View.VISIBLE);
                }else {
                    btn_sign.setText("签到");
                    btn_sign.setOnClickListener(view->{
                        // Reads realNameState at click time. If the member-info response has not
                        // arrived yet, it is still false and the click goes to verification
                        // instead of signing in.
                        if (!realNameState){
                            toRealName();
                            return;
                        }
                        // Sends the same member-info body, which holds only the session key.
                        APIFactory.getInstance().signOnPhone(new Observer<SignOnPhoneBean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(SignOnPhoneBean signOnPhoneBean) {
                                // Success updates the growth text from the returned total, for
                                // example 45 gives "成长值45>", and switches the button to the signed
                                // state like the check above. Failure shows the server's error
                                // message.
                                if (signOnPhoneBean.isOk()){
                                    Toast.makeText(getContext(),"签到成功",Toast.LENGTH_SHORT).show();
                                    tv_growInfo.setText("成长值"+signOnPhoneBean.getTotalGrowthValue()+">");
                                    btn_sign.setText("已签到");
                                    sign_detail.setPaintFlags(sign_detail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                    sign_detail.setVisibility(View.VISIBLE);
                                    btn_sign.setOnClickListener(null);
                                }else {
                                    Toast.makeText(getContext(),signOnPhoneBean.getErrorMessage(),Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }, body);
                    });
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, body);


//        请求待支付数量
        OderListRequest oderListRequest=new OderListRequest(GarbeniaApplication.session.sessionKey,1+"",1+"",100+"");
        // Reuses the Gson instance made for the member-info request.
        String oderListRequestS = gson.toJson(oderListRequest);
        RequestBody body1 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), oderListRequestS);
        APIFactory.getInstance().orderList(new Observer<OderListBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(OderListBean oderListBean) {
                // Shows the badge only when the response is OK and its orders list is not null;
                // otherwise it stays hidden.
                if (oderListBean.isOk()&&oderListBean.getOrders()!=null){
                    tv_unpaid.setVisibility(View.VISIBLE);
                    // The count comes from the page total, not from the size of the returned list,
                    // so it can be higher than the number of orders in this page. Example: a total
                    // of 7 shows "待支付7".
                    int size=oderListBean.getPage().getTotal();
                    tv_unpaid.setText("待支付"+size);
                }else {
                   tv_unpaid.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        }, body1);
    }
    /**
     * Opens the identity verification page, the same page the verification dialog and the certify
     * row lead to.
     */
    public void toRealName(){
        LinkUtils.toH5(getContext(), "/pc/userCenter/IdentityVerification");
    }

}
