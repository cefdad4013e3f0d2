/*
 * Validates form input for booking screens and reports the first problem to the user. The field
 * checks take any number of views and stop at the first one whose trimmed text is empty. They set
 * an error on that view and return true, so true means rejected input. Phone and ID formats go
 * through validation's whole-string regex match. notRightBirthDay checks a child's or infant's age
 * on the travel date and shows toasts through the given Context.
 */
package com.garbenia.booking.tools;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.booking.model.Passenger;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一个验证输入项的公共工具。
 *
 */
public class EditTextVerifyUtils {
    /**
     * Same pattern for every has…Null method below: fields are checked in argument order, and only
     * the first empty one gets the error. Later fields are not checked, and calling with no
     * arguments returns false. Text made only of spaces counts as empty because of trim.
     */
    public static boolean hasConfirmNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写延误证明编号！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasOrderNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写购票订单号！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasTicketNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写电子票号902-！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasDTNuberNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写证件号！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasVerificationNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写行程单号！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasPassengerNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写乘机人！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasUserNameNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写乘机人姓名！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasUserIDNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写乘机人证件号！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasCNameNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("必填项！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasCertificationNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写乘机编号！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasNumNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请输入图片验证码！");
                return true;
            }
        }
        return false;
    }
    public static boolean hasUserAddress(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写收件地址！");
                return true;
            }
        }
        return false;
    }
    /**
     * TextView overload with the same message and rules as the EditText version above.
     */
    public static boolean hasUserAddress(TextView... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            TextView view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请先填写收件地址！");
                return true;
            }
        }
        return false;
    }
    /**
     * The error text on this overload asks for a mobile number, unlike the Passenger overload
     * below.
     */
    public static boolean hasNull(EditText... Editexts) {
        for (int i = 0; i < Editexts.length; i++) {
            EditText view = Editexts[i];
            String text = view.getText().toString().trim();
            if (text == null || text.equals("")) {
                view.setError("请输入手机号！");
                return true;
            }
        }
        return false;
    }
    //依次检查乘机人各项信息是否为空，遇到第一个空项时提示并返回true
    public static boolean hasNull(Context context, Passenger passenger) {
        // Values are not trimmed, so a value made only of spaces passes. A null passenger throws
        // before any toast.
        if (passenger.getName() != null && !passenger.getName().equals("")) {
            if (passenger.getSex() != null && !passenger.getSex().equals("")) {
                if (passenger.getPsgtype() != null && !passenger.getPsgtype().equals("")) {
                    if (passenger.getBirthday() != null && !passenger.getBirthday().equals("")) {
                        if (passenger.getIdtype() != null && !passenger.getIdtype().equals("")) {
                            if (passenger.getIdno() != null && !passenger.getIdno().equals("")) {
                                return false;
                            }
                            Toast.makeText(context, "证件号码不能为空", Toast.LENGTH_LONG).show();
                            return true;
                        }
                        Toast.makeText(context, "证件类型不能为空", Toast.LENGTH_LONG).show();
                        return true;
                    }
                    Toast.makeText(context, "出生年月不能为空", Toast.LENGTH_LONG).show();
                    return true;
                }
                Toast.makeText(context, "旅客类型不能为空", Toast.LENGTH_LONG).show();
                return true;
            }
            Toast.makeText(context, "性别不能为空", Toast.LENGTH_LONG).show();
            return true;
        }
        Toast.makeText(context, "姓名不能为空", Toast.LENGTH_LONG).show();
        return true;
    }
    public static boolean notPhone(EditText Editexts) {
        // Every +86 is removed before matching. For example, +8613812345678 becomes 13812345678: a
        // 1, then a digit from 3, 4, 5, 7, 8 or 9, then nine more digits, eleven in all.
        String phoneNumber = Editexts.getText().toString().trim().replace("+86", "");
        String pattern = "^[1][345789][0-9]{9}$";

        // The result is inverted so that, as in the has…Null methods, true means the input is
        // rejected.
        boolean isok = validation(pattern, phoneNumber);
        if (isok) {
            return false;
        } else {
            Editexts.setError("输入的不是手机号！");
            return true;
        }
    }
    //验证身份证号
    public static boolean notIDNum(EditText Editexts) {
        String phoneNumber = Editexts.getText().toString().trim();
        // Accepts 15 or 18 characters: all digits except a final digit or letter. matches()
        // requires the whole string to fit one of the two alternatives.
        String pattern = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";

        boolean isok = validation(pattern, phoneNumber);
        if (isok) {
            return false;
        } else {
            Editexts.setError("输入的不是身份证号");
            return true;
        }
    }

    /**
     * 通用（通过表达式匹配,即模板pattern）
     */
    public static boolean validation(String pattern, String matchstr) {

        // A null string counts as a non-match instead of throwing.
        if (matchstr == null) {
            return false;
        }
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        //使用预编译模式
        p = Pattern.compile(pattern);
        //判断是否匹配
        m = p.matcher(matchstr);
        b = m.matches();
        return b;

    }

    //验证年龄:儿童应在两周岁到十二周岁之间，婴儿应在十四天到两周岁之间
    public static boolean notRightBirthDay(Context context, String birthday, String travelDate, String psgType) {

        //乘机人出生年月日
        Date date = DateUtils.parseStringToDate(birthday, "yyyyMMdd");
        //乘机人出生年月
        Calendar birthDay = Calendar.getInstance();
        // dateFlight starts at the current time, so the first check rejects a birthday later than
        // today, whatever the travel date. context must be an Activity, or the cast for the toast
        // throws.
        Calendar dateFlight = Calendar.getInstance();

        birthDay.setTime(date);
        if (birthDay.after(dateFlight)) {

            ViewTool.showToastMsg((Activity) context, "出生年月输入不正确");
            return true;

        }
        // Only the first four characters, the year, are parsed; a non-digit year throws
        // NumberFormatException. Adding 12 keeps the month and day, so 20150310 becomes 20270310.
        int yearMonth = Integer.parseInt(birthday.substring(0, 4));
        String yearMonthFuture = yearMonth + 12 + birthday.substring(4);
        Date birthDate = DateUtils.parseStringToDate(yearMonthFuture, "yyyyMMdd");

        birthDay.setTime(birthDate);
        // From here dateFlight holds the travel date in place of today.
        dateFlight.setTime(DateUtils.parseStringToDate(travelDate, "yyyyMMdd"));

        //年龄段：0 满十二周岁或不满十四天，1 儿童，2 婴儿
        int ageType;

        //出行日期不满十二周岁
        if (!birthDay.before(dateFlight) && !birthDay.equals(dateFlight)) {
            // Reached when the 12th birthday falls after the travel date; shifting the year by 2
            // gives the 2nd birthday. For a birthday of 20150310 and travel on 20200101, the 2nd
            // birthday 20170310 is before travel, so ageType is 1.
            yearMonthFuture = yearMonth + 2 + birthday.substring(4);

            birthDate = DateUtils.parseStringToDate(yearMonthFuture, "yyyyMMdd");
            birthDay.setTime(birthDate);

            if (birthDay.before(dateFlight) || birthDay.equals(dateFlight)) {
                ageType = 1;

                //不满二周岁的，判断出行日期是否满十四天
            } else {
                // Fixed 14 days of 24 hours in milliseconds, 1209600000, computed as a long and
                // added to the parsed birth date.
                long day = 14L * 24 * 60 * 60 * 1000; //14天；天*小时*分钟*秒*毫秒
                Date afterDate = new Date(DateUtils.parseStringToDate(birthday, "yyyyMMdd").getTime() + day); //14天后的日期
                birthDay.setTime(afterDate);

                // The 14-day mark must fall strictly before the travel date. If both dates parse
                // to the same clock time, a birth on 20200101 gives 20200115, and travel on
                // 20200115 itself falls to ageType 0.
                if (birthDay.before(dateFlight)) {
                    ageType = 2;
                } else {
                    ageType = 0;
                }
            }
        } else {
            // The 12th birthday is on or before the travel date.
            ageType = 0;
        }
        //如果是儿童
        if (psgType.equals("CHD") && ageType != 1) {
            ViewTool.showToastMsg((Activity) context, "出生年月不正确， "  + "儿童年月应在2-12岁之间");
            return true;
        }
        //如果是婴儿
        if (psgType.equals("INF") && ageType != 2) {
            ViewTool.showToastMsg((Activity) context, "出生年月不正确， "  + "婴儿年龄应在14天-2岁之间");
            return true;
        }
        return false;
    }

}
