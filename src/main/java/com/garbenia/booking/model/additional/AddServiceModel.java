/*
 * Carries an order id, a string price and two lists, one of TripOrder_Passenger and one of
 * TripOrder_Flight, with a toString that prints all four fields.
 */
package com.garbenia.booking.model.additional;

import java.util.List;

public class AddServiceModel {

	private String orderid;
	private String chnprice;
	private List<TripOrder_Passenger> psgs;
	private List<TripOrder_Flight> flights;
	
	/**
	 * 处理 json 中的多个问题
	 */
	public static String replace(String response) {
		// The two rewrites touch different keys, so their order does not matter. Both run before
		// TripOrder_Flight.replace, which then sees [] in place of each empty-string list.
		response = response.replaceAll("\"psgs\":\"\"", "\"psgs\":[]");
		response = response.replaceAll("\"flights\":\"\"", "\"flights\":[]");
		return TripOrder_Flight.replace(response);
	}

	public String getChnprice() {
		return chnprice;
	}

	public List<TripOrder_Flight> getFlights() {
		return flights;
	}

	public String getOrderid() {
		return orderid;
	}

	public List<TripOrder_Passenger> getPsgs() {
		return psgs;
	}

	public void setChnprice(String chnprice) {
		this.chnprice = chnprice;
	}

	public void setFlights(List<TripOrder_Flight> flights) {
		this.flights = flights;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setPsgs(List<TripOrder_Passenger> psgs) {
		this.psgs = psgs;
	}

	@Override
	public String toString() {
		return "AddServiceModel [orderid=" + orderid + ", chnprice=" + chnprice
				+ ", psgs=" + psgs + ", flights=" + flights + "]";
	}

}
