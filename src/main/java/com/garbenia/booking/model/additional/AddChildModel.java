/*
 * Holds a flat set of string fields plus a list of TripOrder_Flight, read and written through
 * plain getters and setters that neither check nor convert anything. The static replace works on
 * raw JSON text, not on an instance. It turns an empty-string "flights" value into an empty array
 * and then passes the text to TripOrder_Flight.replace, so it belongs before the text is bound to
 * this class. Every field is null until a setter or a binder fills it.
 */
package com.garbenia.booking.model.additional;

import java.util.List;

public class AddChildModel {
	/**
	 * The twelve fields prefixed adt, chd and inf each come with the same four suffixes, cn,
	 * price, tax and yq. All are kept as strings, so any arithmetic on them needs the caller to
	 * parse them first.
	 */
	private String adtcn;
	private String adtprice;
	private String adttax;
	private String adtyq;
	private String chdcn;
	private String chdprice;
	private String chdtax;
	private String chdyq;
	private String dest;
	private String destapcn;
	private String destcn;
	/**
	 * After replace, a JSON value that was the empty string "" reaches the binder as [] instead,
	 * which a List field can accept.
	 */
	private List<TripOrder_Flight> flights;
	private String godate;
	private String infcn;
	private String infprice;
	private String inftax;
	private String infyq;
	private String orderid;
	private String ori;
	private String oriapcn;
	private String oricn;
	private String round;

	/**
	 * 处理 json 中的多个问题
	 */
	public static String replace(String response) {
		// The pattern has no regex metacharacters, so it matches exactly "flights":"" with no
		// spaces; "flights": "" is left unchanged. It rewrites that key at any nesting depth, and
		// a null response throws NullPointerException.
		response = response.replaceAll("\"flights\":\"\"", "\"flights\":[]");
		return TripOrder_Flight.replace(response);
	}

	public String getAdtcn() {
		return adtcn;
	}

	public String getAdtprice() {
		return adtprice;
	}

	public String getAdttax() {
		return adttax;
	}

	public String getAdtyq() {
		return adtyq;
	}

	public String getChdcn() {
		return chdcn;
	}

	public String getChdprice() {
		return chdprice;
	}

	public String getChdtax() {
		return chdtax;
	}

	public String getChdyq() {
		return chdyq;
	}

	public String getDest() {
		return dest;
	}

	public String getDestapcn() {
		return destapcn;
	}

	public String getDestcn() {
		return destcn;
	}

	public List<TripOrder_Flight> getFlights() {
		return flights;
	}

	public String getGodate() {
		return godate;
	}

	public String getInfcn() {
		return infcn;
	}

	public String getInfprice() {
		return infprice;
	}

	public String getInftax() {
		return inftax;
	}

	public String getInfyq() {
		return infyq;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getOri() {
		return ori;
	}

	public String getOriapcn() {
		return oriapcn;
	}

	public String getOricn() {
		return oricn;
	}

	public String getRound() {
		return round;
	}

	public void setAdtcn(String adtcn) {
		this.adtcn = adtcn;
	}

	public void setAdtprice(String adtprice) {
		this.adtprice = adtprice;
	}

	public void setAdttax(String adttax) {
		this.adttax = adttax;
	}

	public void setAdtyq(String adtyq) {
		this.adtyq = adtyq;
	}

	public void setChdcn(String chdcn) {
		this.chdcn = chdcn;
	}

	public void setChdprice(String chdprice) {
		this.chdprice = chdprice;
	}

	public void setChdtax(String chdtax) {
		this.chdtax = chdtax;
	}

	public void setChdyq(String chdyq) {
		this.chdyq = chdyq;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public void setDestapcn(String destapcn) {
		this.destapcn = destapcn;
	}

	public void setDestcn(String destcn) {
		this.destcn = destcn;
	}

	public void setFlights(List<TripOrder_Flight> flights) {
		this.flights = flights;
	}

	public void setGodate(String godate) {
		this.godate = godate;
	}

	public void setInfcn(String infcn) {
		this.infcn = infcn;
	}

	public void setInfprice(String infprice) {
		this.infprice = infprice;
	}

	public void setInftax(String inftax) {
		this.inftax = inftax;
	}

	public void setInfyq(String infyq) {
		this.infyq = infyq;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setOri(String ori) {
		this.ori = ori;
	}

	public void setOriapcn(String oriapcn) {
		this.oriapcn = oriapcn;
	}

	public void setOricn(String oricn) {
		this.oricn = oricn;
	}

	public void setRound(String round) {
		this.round = round;
	}
	
}
