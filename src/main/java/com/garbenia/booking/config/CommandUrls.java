/*
 * Server address constants: two endpoints append a path to BASEURL, while the last constant is a
 * standalone absolute address.
 */
package com.garbenia.booking.config;

public class CommandUrls
{
	//应用服务URL地址
	public final static String BASEURL="http://www.booking.example/app";
	
	public final static String SENDCHEKCCODE=BASEURL+"/SendCheckCode";
	public final static String GETPRICE=BASEURL+"/GetPrices";
	
	public final static String DIDITAXI="http://webapp.diditaxi.com.cn/?channel=1324&maptype=wgs84";
}
