/*
 * Holds one seat record for a passenger on a flight segment: seat number, flight number, passenger
 * id and name, price, fee, payment id and payment status. All nine fields are Strings that start
 * as null. The setters store values with no checks, so price and fee stay as text and any
 * conversion is left to the caller.
 */
package com.garbenia.booking.model.additional;

public class TripOrder_Seat {

	/**费用*/
	private String fee;
	/**航班号*/
	private String fltno;
	/**支付id*/
	private String payid;
	/**支付状态*/
	private String paystatus;
	/**价格*/
	private String price;
	/**乘客id*/
	private String psgid;
	/**乘客名称*/
	private String psgname;
	/**座位编号*/
	private String seatno;
	/**航段*/
	private String segment;
	public String getFee() {
		return fee;
	}
	public String getFltno() {
		return fltno;
	}
	public String getPayid() {
		return payid;
	}
	public String getPaystatus() {
		return paystatus;
	}
	public String getPrice() {
		return price;
	}
	public String getPsgid() {
		return psgid;
	}
	public String getPsgname() {
		return psgname;
	}
	public String getSeatno() {
		return seatno;
	}
	public String getSegment() {
		return segment;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public void setFltno(String fltno) {
		this.fltno = fltno;
	}
	public void setPayid(String payid) {
		this.payid = payid;
	}
	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPsgid(String psgid) {
		this.psgid = psgid;
	}
	public void setPsgname(String psgname) {
		this.psgname = psgname;
	}
	public void setSeatno(String seatno) {
		this.seatno = seatno;
	}
	public void setSegment(String segment) {
		this.segment = segment;
	}
	
}
