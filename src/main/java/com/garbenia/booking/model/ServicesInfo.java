/*
 * Has the same three string fields as ServiceSystemsInfo but is a separate type, so the two cannot
 * be swapped in TicketInfo's service lists.
 */
package com.garbenia.booking.model;

public class ServicesInfo {

	private String flightno;
	private String amount;
	private String name;

	public String getAmount() {
		return amount;
	}

	public String getFlightno() {
		return flightno;
	}

	public String getName() {
		return name;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setFlightno(String flightno) {
		this.flightno = flightno;
	}

	public void setName(String name) {
		this.name = name;
	}
}
