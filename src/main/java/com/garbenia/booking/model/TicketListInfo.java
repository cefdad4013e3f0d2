/*
 * Holds one row of a ticket list, covering flight, times, cities, aircraft type, passenger, status
 * and fare text, all as strings. It can be built empty and filled by setters, or built in one step
 * by the eleven-argument constructor.
 */
package com.garbenia.booking.model;

public class TicketListInfo {

	private String flightno;// 航班号
	private String flightdate;// 日期
	private String departuretime;// 起飞时间
	private String arrivaltime;// 到达时间
	private String oricity;// 起飞城市
	private String destcity;// 到达城市
	private String aircafttype;// 机型
	private String psgname;
	private String psgidno;
	private String status;// 状态
	/**
	 * The fare text is kept as free text; no field in this class is parsed or formatted.
	 */
	private String farecomment; // 机票票面

	/**
	 * Leaves every field null so that the setters can fill it.
	 */
	public TicketListInfo() {
	}

	public String getAircafttype() {
		return aircafttype;
	}

	public String getArrivaltime() {
		return arrivaltime;
	}

	public String getDeparturetime() {
		return departuretime;
	}

	public String getDestcity() {
		return destcity;
	}

	public String getFarecomment() {
		return farecomment;
	}

	public String getFlightdate() {
		return flightdate;
	}

	public String getFlightno() {
		return flightno;
	}

	public String getOricity() {
		return oricity;
	}

	/**
	 * Reads psgidno; there is no getPsgidno, so bean tools see this value under the property name
	 * psgid.
	 */
	public String getPsgid() {
		return psgidno;
	}

	public String getPsgname() {
		return psgname;
	}

	public String getStatus() {
		return status;
	}

	public void setAircafttype(String aircafttype) {
		this.aircafttype = aircafttype;
	}

	public void setArrivaltime(String arrivaltime) {
		this.arrivaltime = arrivaltime;
	}

	public void setDeparturetime(String departuretime) {
		this.departuretime = departuretime;
	}

	public void setDestcity(String destcity) {
		this.destcity = destcity;
	}

	public void setFarecomment(String farecomment) {
		this.farecomment = farecomment;
	}

	public void setFlightdate(String flightdate) {
		this.flightdate = flightdate;
	}

	public void setFlightno(String flightno) {
		this.flightno = flightno;
	}

	public void setOricity(String oricity) {
		this.oricity = oricity;
	}

	/**
	 * Writes psgidno, the same field that getPsgid reads.
	 */
	public void setPsgid(String psgidno) {
		this.psgidno = psgidno;
	}

	public void setPsgname(String psgname) {
		this.psgname = psgname;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Arguments are positional and all String, so swapping two of them, such as the departure and
	 * arrival times, still compiles; the order matches the field declarations, so the ninth
	 * argument becomes psgidno and is read back by getPsgid.
	 */
	public TicketListInfo(String flightno, String flightdate,
			String departuretime, String arrivaltime, String oricity,
			String destcity, String aircafttype, String psgname,
			String psgidno, String status, String farecomment) {
		super();
		this.flightno = flightno;
		this.flightdate = flightdate;
		this.departuretime = departuretime;
		this.arrivaltime = arrivaltime;
		this.oricity = oricity;
		this.destcity = destcity;
		this.aircafttype = aircafttype;
		this.psgname = psgname;
		this.psgidno = psgidno;
		this.status = status;
		this.farecomment = farecomment;
	}
}
