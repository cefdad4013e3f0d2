/*
 * Pairs a CID string with a complaints class name; under JavaBeans naming their properties are CID
 * and complaintsClassName.
 */
package com.garbenia.booking.model;

public class ServiceMsgBean {
	private String CID;
	private String ComplaintsClassName;

	public String getCID() {
		return CID;
	}

	public String getComplaintsClassName() {
		return ComplaintsClassName;
	}

	public void setCID(String cID) {
		CID = cID;
	}

	public void setComplaintsClassName(String complaintsClassName) {
		ComplaintsClassName = complaintsClassName;
	}
}
