/*
 * Converts the CheckingSeat at index i into Seat entries appended to seatsList. When half of a row
 * is missing, it first adds three blank placeholder seats. The working values sit in static fields
 * that each call overwrites. Callers step i upward through csbList so that the seats come out in
 * list order.
 */
package com.garbenia.booking.tools;

import com.garbenia.booking.model.CheckingSeat;
import com.garbenia.booking.model.Seat;

import java.util.List;

public class ConversionCheckInBeanToSeats {


    private static String sn;
    private static String price;
    private static String sex;
    private static boolean invalid;
    private static boolean isnull;

    public static void conversionBeanToSeats(int i,List<CheckingSeat> csbList, List<Seat> seatsList) {


        sn = csbList.get(i).getSeatno();


        price = "0.00";
        sex = "";
        // Availability "N" marks the seat invalid; every other value leaves it valid.
        if (csbList.get(i).getAvailable().equals("N")) {
            invalid = true;
        } else {
            invalid = false;
        }

        // 半排座位缺失时补齐空位
        if (Integer.parseInt(csbList.get(i).getSeatx()) == 2
                && (i + 1 >= csbList.size()
                || Integer.parseInt(csbList.get(i).getSeatx()) + 1 != Integer.parseInt(csbList.get(i + 1).getSeatx()))) {
            seatsList.add(new Seat(csbList.get(i).getSeaty() + "D", "", "", true, true));
            seatsList.add(new Seat(csbList.get(i).getSeaty() + "E", "", "", true, true));
            seatsList.add(new Seat(csbList.get(i).getSeaty() + "F", "", "", true, true));
        }
        // Seatx 3 at the start of the list, or not preceded by seatx 2, gets "A", "B" and "C"
        // placeholders first. The i == 0 test avoids reading index -1.
        if (Integer.parseInt(csbList.get(i).getSeatx()) == 3
                && (i == 0
                || Integer.parseInt(csbList.get(i).getSeatx()) - 1 != Integer.parseInt(csbList.get(i - 1).getSeatx()))) {
            seatsList.add(new Seat(csbList.get(i).getSeaty() + "A", "", "", true, true));
            seatsList.add(new Seat(csbList.get(i).getSeaty() + "B", "", "", true, true));
            seatsList.add(new Seat(csbList.get(i).getSeaty() + "C", "", "", true, true));
        }
        /*
		 * 正常
		 */
        isnull = false;

        // The real seat always has price "0.00", an empty sex, and isnull false. The placeholders
        // pass true for both invalid and isnull.
        seatsList.add(new Seat(sn, price, sex, invalid, isnull));


    }
}
