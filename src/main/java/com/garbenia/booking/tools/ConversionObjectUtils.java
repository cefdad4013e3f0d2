/*
 * Turns one Order from a list into a new ReplaceOrder and appends it to a second list, as either
 * the outbound leg or the return leg of the same booking. Each method reads order i through its
 * getters and stages every value in class-wide static fields. It then passes those values by
 * position to the ReplaceOrder constructor. The return-leg method trades the origin and
 * destination values and the two dates, and takes the flight number after the line break instead
 * of before it. Every call overwrites the static fields, so they only ever hold the most recent
 * order's values.
 */
package com.garbenia.booking.tools;

import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.ReplaceOrder;

import java.util.List;

/**
 * 对象转换工具：将Order转换成ReplaceOrder
 */
public class ConversionObjectUtils {
    /**
     * Staging fields shared by both methods. Each call assigns every field it passes to the
     * constructor before building the ReplaceOrder, so no value from an earlier order reaches a
     * later record.
     */
    private static String restatus;
    private static String canpay;
    private static String memberid;
    private static String contact1;
    private static String datecreated;
    private static String round;
    private static String contact2;
    private static String datereturn;
    private static String destcn;
    private static String payid;
    private static String oriapcn;
    private static String ori;
    private static String psgnum;
    private static int paymoney;
    private static String dest;
    private static String destapcn;
    private static String oid;
    private static String contact_phone1;
    private static int notpaymoney;
    private static String contact_phone2;
    private static String psgname;
    private static String datetravel;
    private static String oricn;
    private static String flightno;
    private static String cur;
    private static String currency;
    private static String status;
    private static String seats;
    private static String tt;

    private static int leng;

    /**
     * Builds the outbound leg of order i. Values are copied unchanged except two: the flight
     * number, cut at its first CR-LF, and the seats, run through StringPatternUtil. For CA1234,
     * CR-LF, CA4321 the record holds CA1234. An i outside the list makes get throw
     * IndexOutOfBoundsException, and then nothing is appended.
     */
    public static void conversionObject(int i, List<Order> mOrderList, List<ReplaceOrder> comShutleOrderList) {
        restatus = mOrderList.get(i).getRestatus();
        canpay = mOrderList.get(i).getCanpay();
        memberid = mOrderList.get(i).getMemberid();
        contact1 = mOrderList.get(i).getContact1();
        datecreated = mOrderList.get(i).getDatecreated();
        round = mOrderList.get(i).getRound();
        contact2 = mOrderList.get(i).getContact2();
        datereturn = mOrderList.get(i).getDatereturn();
        destcn = mOrderList.get(i).getDestcn();
        payid = mOrderList.get(i).getPayid();
        oriapcn = mOrderList.get(i).getOriapcn();
        ori = mOrderList.get(i).getOri();
        psgnum = mOrderList.get(i).getPsgnum();
        paymoney = mOrderList.get(i).getPaymoney();
        dest = mOrderList.get(i).getDest();
        destapcn = mOrderList.get(i).getDestapcn();
        oid = mOrderList.get(i).getOid();
        contact_phone1 = mOrderList.get(i).getContact_phone1();
        notpaymoney = mOrderList.get(i).getNotpaymoney();
        contact_phone2 = mOrderList.get(i).getContact_phone2();
        psgname = mOrderList.get(i).getPsgname();
        datetravel = mOrderList.get(i).getDatetravel();
        oricn = mOrderList.get(i).getOricn();
        // A round trip's flight numbers are split by a line break; this keeps the part before the
        // first one, or the whole of a single number. A null value throws before anything is added.
        flightno = mOrderList.get(i).getFlightno().split("\r\n")[0];
        status = mOrderList.get(i).getStatus();
        // Only ReplaceOrder carries seats; the raw Order value is converted by StringPatternUtil
        // before it is stored.
        seats = StringPatternUtil.StringPatternToSeat(mOrderList.get(i).getSeats());
        flightno = mOrderList.get(i).getFlightno().split("\r\n")[0];
        status = mOrderList.get(i).getStatus();
        cur = mOrderList.get(i).getCur();
        currency = mOrderList.get(i).getCurrency();
        tt = mOrderList.get(i).getTt();

        // Arguments are positional, so their order must follow the ReplaceOrder constructor's
        // parameter list. Swapping two String arguments would still compile but would put values
        // in the wrong fields.
        comShutleOrderList.add(new ReplaceOrder(restatus,
                canpay,
                memberid,
                contact1,
                datecreated,
                round,
                contact2,
                datereturn,
                destcn,
                payid,
                oriapcn,
                ori,
                psgnum,
                paymoney,
                dest,
                destapcn,
                oid,
                contact_phone1,
                notpaymoney,
                contact_phone2,
                psgname,
                datetravel,
                oricn,
                flightno,
                status,
                seats,
                cur,
                currency,
                tt));
    }
    /**
     * Builds the return leg of order i. The ori/dest codes and the cn and apcn values trade
     * places, and the travel and return dates swap; ids, contacts, money and status are copied as
     * they are. For CA1234, CR-LF, CA4321, lastIndexOf finds the line break at 7, so substring(8)
     * yields CA4321. With no line break, lastIndexOf gives -1 and the whole value is kept. Because
     * the search is for the line feed alone, a bare line break also splits the value.
     */
    public static void conversionObjectReverse(int i, List<Order> mOrderList, List<ReplaceOrder> comShutleOrderList) {
        restatus = mOrderList.get(i).getRestatus();
        canpay = mOrderList.get(i).getCanpay();
        memberid = mOrderList.get(i).getMemberid();
        contact1 = mOrderList.get(i).getContact1();
        datecreated = mOrderList.get(i).getDatecreated();
        round = mOrderList.get(i).getRound();
        contact2 = mOrderList.get(i).getContact2();
        // Mirroring starts here: datereturn takes the order's travel date, and datetravel further
        // down takes the return date.
        datereturn = mOrderList.get(i).getDatetravel();
        destcn = mOrderList.get(i).getOricn();
        payid = mOrderList.get(i).getPayid();
        oriapcn = mOrderList.get(i).getDestapcn();
        ori = mOrderList.get(i).getDest();
        psgnum = mOrderList.get(i).getPsgnum();
        paymoney = mOrderList.get(i).getPaymoney();
        dest = mOrderList.get(i).getOri();
        destapcn = mOrderList.get(i).getOriapcn();
        oid = mOrderList.get(i).getOid();
        contact_phone1 = mOrderList.get(i).getContact_phone1();
        notpaymoney = mOrderList.get(i).getNotpaymoney();
        contact_phone2 = mOrderList.get(i).getContact_phone2();
        psgname = mOrderList.get(i).getPsgname();
        datetravel = mOrderList.get(i).getDatereturn();
        oricn = mOrderList.get(i).getDestcn();
        // Takes the return flight number, after the last line break.
        flightno = mOrderList.get(i).getFlightno().substring(mOrderList.get(i).getFlightno().lastIndexOf("\n") + 1);
        status = mOrderList.get(i).getStatus();
        seats = StringPatternUtil.StringPatternToSeat(mOrderList.get(i).getSeats());
        flightno = mOrderList.get(i).getFlightno().substring(mOrderList.get(i).getFlightno().lastIndexOf("\n") + 1);
        status = mOrderList.get(i).getStatus();
        cur = mOrderList.get(i).getCur();
        currency = mOrderList.get(i).getCurrency();
        tt = mOrderList.get(i).getTt();

        comShutleOrderList.add(new ReplaceOrder(restatus,
                canpay,
                memberid,
                contact1,
                datecreated,
                round,
                contact2,
                datereturn,
                destcn,
                payid,
                oriapcn,
                ori,
                psgnum,
                paymoney,
                dest,
                destapcn,
                oid,
                contact_phone1,
                notpaymoney,
                contact_phone2,
                psgname,
                datetravel,
                oricn,
                flightno,
                status,
                seats,
                cur,
                currency,
                tt));
    }
}
