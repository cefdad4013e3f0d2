/*
 * Builds ReplaceOrderInfo records, the seat-less counterpart of ReplaceOrder, from one Order in a
 * list and appends each record to a second list. One method gives the outbound leg and the other
 * the return leg. Both read order i, stage its values in class-wide static fields and pass them by
 * position to the constructor. Only the two-character CR-LF pair counts as a break here. MU5101,
 * CR-LF, MU5102 gives MU5101 outbound and MU5102 on return, because lastIndexOf finds 6 and adding
 * 2 skips both characters. A value holding only a bare line feed is kept whole by both methods.
 */
package com.garbenia.booking.tools;

import com.garbenia.booking.model.Order;
import com.garbenia.booking.model.ReplaceOrderInfo;

import java.util.List;

/**
 * 对象转换工具：将Order转换成ReplaceOrderInfo
 */
public class ConversionOrderObjectUtils {
    /**
     * Staging fields overwritten by every call to either method; they hold only the values of the
     * most recent conversion.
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
    private static String tt;

    /**
     * Copies order i into a new ReplaceOrderInfo appended to comShutleOrderList; unlike
     * ReplaceOrder it carries no seats value. A round trip's flight numbers, split by a line
     * break, give the part before the first break; one flight number is kept whole. A null flight
     * number throws.
     */
    public static void conversionObject(int i, List<Order> mOrderList, List<ReplaceOrderInfo> comShutleOrderList) {
        restatus = mOrderList.get(i).getRestatus();
        canpay = mOrderList.get(i).getCanpay();
        memberid = mOrderList.get(i).getMemberid();
        contact1 = mOrderList.get(i).getContact1();
        datecreated = mOrderList.get(i).getDatecreated();
        round = mOrderList.get(i).getRound();
        contact2 = mOrderList.get(i).getContact2();
        // On the outbound leg datereturn, like the cn and apcn values, keeps the order's own
        // value; only the reverse method swaps them.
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
        // 往返航班号以换行分隔，去程航班号在第一个换行之前
        if (mOrderList.get(i).getFlightno().indexOf("\r\n") >= 0)
            flightno = mOrderList.get(i).getFlightno().substring(0, mOrderList.get(i).getFlightno().indexOf("\r\n"));
        else
            flightno = mOrderList.get(i).getFlightno();
        status = mOrderList.get(i).getStatus();
        cur = mOrderList.get(i).getCur();
        currency = mOrderList.get(i).getCurrency();
        tt = mOrderList.get(i).getTt();

        // The 28 arguments are positional and must follow ReplaceOrderInfo's constructor order.
        // Unlike the ReplaceOrder call, there is no seats argument between status and cur.
        comShutleOrderList.add(new ReplaceOrderInfo(restatus,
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
                cur,
                currency,
                tt));
    }
    /**
     * Return-leg view of order i: origin and destination values trade places and the travel and
     * return dates are exchanged. The flight number is the part after the last line break, or the
     * whole when it has none.
     */
    public static void conversionObjectReverse(int i, List<Order> mOrderList, List<ReplaceOrderInfo> comShutleOrderList) {
        restatus = mOrderList.get(i).getRestatus();
        canpay = mOrderList.get(i).getCanpay();
        memberid = mOrderList.get(i).getMemberid();
        contact1 = mOrderList.get(i).getContact1();
        datecreated = mOrderList.get(i).getDatecreated();
        round = mOrderList.get(i).getRound();
        contact2 = mOrderList.get(i).getContact2();
        // Mirroring begins: datereturn takes the order's travel date, and datetravel below takes
        // its return date, so this record travels on the booking's return date.
        datereturn = mOrderList.get(i).getDatetravel();
        destcn = mOrderList.get(i).getOricn();
        payid = mOrderList.get(i).getPayid();
        // Each end-of-trip value comes from the opposite end: oriapcn from destapcn and ori from
        // dest here, then further down dest from ori, destapcn from oriapcn and oricn from destcn.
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
        // 往返航班号以换行分隔，回程航班号在最后一个换行之后
        if (mOrderList.get(i).getFlightno().lastIndexOf("\r\n") >= 0)
            flightno = mOrderList.get(i).getFlightno().substring(mOrderList.get(i).getFlightno().lastIndexOf("\r\n") + 2);
        else
            flightno = mOrderList.get(i).getFlightno();
        status = mOrderList.get(i).getStatus();
        cur = mOrderList.get(i).getCur();
        currency = mOrderList.get(i).getCurrency();
        tt = mOrderList.get(i).getTt();

        comShutleOrderList.add(new ReplaceOrderInfo(restatus,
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
                cur,
                currency,
                tt));
    }
}
