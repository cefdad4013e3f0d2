/*
 * Groups a return code and one passenger's name, ID type, ID number and passenger type with a list
 * of Spclflt request records. The list is stored and returned by reference, so changes made
 * through getSpclflt alter this object's list, and it stays null until setSpclflt runs.
 */
package com.garbenia.booking.model;

import java.util.ArrayList;

public class TeshuFlight {

	private String returncode;
	private String psgname;//旅客姓名○
	private String psgidtype;//证件号码类型○
	private String psgidno;//旅客证件号码○
	private String psgtype;//乘客类型
	private ArrayList<Spclflt> spclflt;

	public String getPsgidno() {
		return psgidno;
	}

	public String getPsgidtype() {
		return psgidtype;
	}

	public String getPsgname() {
		return psgname;
	}

	public String getPsgtype() {
		return psgtype;
	}

	public String getReturncode() {
		return returncode;
	}

	public ArrayList<Spclflt> getSpclflt() {
		return spclflt;
	}

	public void setPsgidno(String psgidno) {
		this.psgidno = psgidno;
	}

	public void setPsgidtype(String psgidtype) {
		this.psgidtype = psgidtype;
	}

	public void setPsgname(String psgname) {
		this.psgname = psgname;
	}

	public void setPsgtype(String psgtype) {
		this.psgtype = psgtype;
	}

	public void setReturncode(String returncode) {
		this.returncode = returncode;
	}

	public void setSpclflt(ArrayList<Spclflt> spclflt) {
		this.spclflt = spclflt;
	}
}
