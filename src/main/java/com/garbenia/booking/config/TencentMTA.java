/*
 * Compile-time switch for statistics reporting; ISON is false, so reporting is off.
 */
package com.garbenia.booking.config;

public class TencentMTA {
    
    //腾讯MTA统计开关
    public static final boolean ISON=false;
	
}
