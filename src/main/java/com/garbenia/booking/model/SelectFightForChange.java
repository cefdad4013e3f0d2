/*
 * Wraps a single flight number string, null until setFlightno is called.
 */
package com.garbenia.booking.model;

public class SelectFightForChange {

	private String flightno;


	public String getFlightno() {
		return flightno;
	}

	public void setFlightno(String flightno) {
		this.flightno = flightno;
	}
}
