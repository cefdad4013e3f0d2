/*
 * Combines the fields of AddChildModel with contact, creation, member, status, passenger and
 * service data, all read and written through plain accessors with no checks. Its static replace is
 * the text step before binding. It rewrites empty-string values of three list keys to empty
 * arrays, then defers to TripOrder_Flight.replace. Unlike AddServiceModel and TripOrder it defines
 * no toString, so printing an instance shows only the default Object form.
 */
package com.garbenia.booking.model.additional;

import java.util.List;

public class CheckChildSelectServiceModel {
	/**
	 * These are the same twelve adt, chd and inf fields as in AddChildModel, each a string with a
	 * cn, price, tax or yq suffix. Nothing here totals or parses them.
	 */
	private String adtcn;
	private String adtprice;
	private String adttax;
	private String adtyq;
	private String chdcn;
	private String chdprice;
	private String chdtax;
	private String chdyq;
	/**
	 * contact1, contact_phone1 and date_created keep their underscore spelling in the field and
	 * accessor names. A binder that maps by field or accessor name therefore expects exactly these
	 * spellings.
	 */
	private String contact1;
	private String contact_phone1;
	private String date_created;
	private String dest;
	private String destapcn;
	private String destcn;
	/**
	 * flights, psgs and services are the three fields that replace repairs. replace never adds a
	 * key that is missing from the text, so a list absent from the JSON can still leave its field
	 * null.
	 */
	private List<TripOrder_Flight> flights;
	private String godate;
	private String infcn;
	private String infprice;
	private String inftax;
	private String infyq;
	private String memberid;
	private String orderid;
	private String ori;
	private String oriapcn;
	private String oricn;
	private List<TripOrder_Passenger> psgs;
	private String round;
	private String status;
	private List<AlreadyBuyService> services;

	/**
	 * 处理 json 中的多个问题
	 */
	public static String replace(String response) {
		// Each rewrite targets a different key, so the three can run in any order. For
		// {"services":"","psgs":[{"x":1}]} only services changes, giving
		// {"services":[],"psgs":[{"x":1}]}. Matching is exact, with no whitespace allowed around
		// the colon.
		response = response.replaceAll("\"services\":\"\"", "\"services\":[]");
		response = response.replaceAll("\"psgs\":\"\"", "\"psgs\":[]");
		response = response.replaceAll("\"flights\":\"\"", "\"flights\":[]");
		// Runs last, so TripOrder_Flight.replace receives text in which every matched empty-string
		// list is already [].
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
	public String getContact1() {
		return contact1;
	}
	public String getContact_phone1() {
		return contact_phone1;
	}
	public String getDate_created() {
		return date_created;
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
	public String getMemberid() {
		return memberid;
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
	public List<TripOrder_Passenger> getPsgs() {
		return psgs;
	}
	public String getRound() {
		return round;
	}
	public List<AlreadyBuyService> getServices() {
		return services;
	}
	public String getStatus() {
		return status;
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
	public void setContact1(String contact1) {
		this.contact1 = contact1;
	}
	public void setContact_phone1(String contact_phone1) {
		this.contact_phone1 = contact_phone1;
	}
	public void setDate_created(String date_created) {
		this.date_created = date_created;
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
	public void setMemberid(String memberid) {
		this.memberid = memberid;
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
	public void setPsgs(List<TripOrder_Passenger> psgs) {
		this.psgs = psgs;
	}
	public void setRound(String round) {
		this.round = round;
	}
	public void setServices(List<AlreadyBuyService> services) {
		this.services = services;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
