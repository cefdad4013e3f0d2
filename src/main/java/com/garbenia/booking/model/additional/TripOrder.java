/*
 * Holds a whole order: scalar strings for ids, contact, status, dates and route, plus five lists
 * (services, flights, pays, psgs and seats). The static replace prepares raw JSON for binding. It
 * rewrites empty-string values of those five keys to empty arrays, then hands the text to
 * TripOrder_Flight.replace. toString prints every field, and each list appears through its
 * elements' own toString.
 */
package com.garbenia.booking.model.additional;

import java.util.List;

public class TripOrder {

	/**
	 * Unlike AddChildModel and CheckChildSelectServiceModel, this class carries no adt, chd or inf
	 * fields. Its route fields ori, oricn, oriapcn, dest, destcn and destapcn use the same names
	 * as in those classes.
	 */
	private String orderid;
	private List<AlreadyBuyService> services;
	private String memberid;
	private String status;
	private String godate;
	private String contact1;
	private String contact_phone1;
	private String date_created;
	private String round;
	private String destcn;
	private String dest;
	private String destapcn;
	private String oriapcn;
	private String ori;
	private String oricn;
	/**
	 * replace only rewrites list keys that appear with an empty-string value and never adds a
	 * missing key. Any of these five lists can therefore still be null if its key is absent.
	 */
	private List<TripOrder_Flight> flights;
	private List<TripOrder_Pay> pays;
	private List<TripOrder_Passenger> psgs;
	private List<TripOrder_Seat> seats;
	
	/**
	 * 处理 json 中的多个问题
	 */
	public static String replace(String response) {
		// Five independent rewrites on five different keys, so their order does not matter. Each
		// is a literal match, so "pays": "" with a space after the colon stays a string and is not
		// turned into []. Every occurrence is rewritten, including one inside a nested object.
		response = response.replaceAll("\"services\":\"\"", "\"services\":[]");
		response = response.replaceAll("\"flights\":\"\"", "\"flights\":[]");
		response = response.replaceAll("\"pays\":\"\"", "\"pays\":[]");
		response = response.replaceAll("\"psgs\":\"\"", "\"psgs\":[]");
		response = response.replaceAll("\"seats\":\"\"", "\"seats\":[]");
		// TripOrder_Flight.replace runs last, on the text after all five list fixes, and its
		// result is what this method returns.
		return TripOrder_Flight.replace(response);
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

	public List<TripOrder_Pay> getPays() {
		return pays;
	}

	public List<TripOrder_Passenger> getPsgs() {
		return psgs;
	}

	public String getRound() {
		return round;
	}

	public List<TripOrder_Seat> getSeats() {
		return seats;
	}

	public List<AlreadyBuyService> getServices() {
		return services;
	}

	public String getStatus() {
		return status;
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

	public void setPays(List<TripOrder_Pay> pays) {
		this.pays = pays;
	}

	public void setPsgs(List<TripOrder_Passenger> psgs) {
		this.psgs = psgs;
	}

	public void setRound(String round) {
		this.round = round;
	}

	public void setSeats(List<TripOrder_Seat> seats) {
		this.seats = seats;
	}

	public void setServices(List<AlreadyBuyService> services) {
		this.services = services;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Concatenation prints unset fields as null. Standard List types print their elements in
		// brackets, so services shows each AlreadyBuyService through its own toString.
		return "TripOrder [orderid=" + orderid + ", services=" + services
				+ ", memberid=" + memberid + ", status=" + status
				+ ", godate=" + godate + ", contact1=" + contact1
				+ ", contact_phone1=" + contact_phone1 + ", date_created="
				+ date_created + ", round=" + round + ", destcn=" + destcn
				+ ", dest=" + dest + ", destapcn=" + destapcn + ", oriapcn="
				+ oriapcn + ", ori=" + ori + ", oricn=" + oricn + ", flights="
				+ flights + ", pays=" + pays + ", psgs=" + psgs + ", seats="
				+ seats + "]";
	}

}
