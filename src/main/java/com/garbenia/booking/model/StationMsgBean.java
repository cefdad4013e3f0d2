package com.garbenia.booking.model;

/**
 * Field names start with capitals; the accessors are getATC and getAirPName.
 */
public class StationMsgBean {
	private String ATC;
	private String AirPName;

	public String getATC() {
		return ATC;
	}

	public String getAirPName() {
		return AirPName;
	}

	public void setATC(String aTC) {
		ATC = aTC;
	}

	public void setAirPName(String airPName) {
		AirPName = airPName;
	}
}
