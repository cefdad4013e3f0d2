/*
 * Holds one passenger on a trip order, including identity, ticket, payment and fare values, all
 * kept as text. Every String field except sn starts as "". Until set, the getters return "" rather
 * than null, while sn returns null. canSelectSeat starts true and oldseatprice starts at 0. The
 * class is Serializable and Cloneable, and clone gives a field-by-field copy. Because all fields
 * are String, boolean or int, the copy shares no mutable state with the original.
 */
package com.garbenia.booking.model.additional;

import java.io.Serializable;

public class TripOrder_Passenger implements Serializable,Cloneable {

	/**乘机人编码*/
	private String sn;
	/**
	 * Starting at "" lets callers concatenate or compare these values without a null check. That
	 * holds only until a setter stores null, because the setters pass values through unchanged.
	 */
	private String birthday = "";
	private String sex = "";
	private String psgid = "";
	private String restatus = "";
	private String idtype = "";
	private String idno = "";
	private String ffpno = "";
	private String mobilephone = "";
	private String paystatus = "";
	private String name = "";
	private String ticketno = "";
	private String partner = "";
	private String bank = "";
	private String farecomment = "";
	private String bankno = "";
	private String payid = "";
	private String fee = "";
	private String psgtype = "";
	private String price = "";
	private String tax = "";
	private String cn = "";
	private String email = "";
	private String yq = "";
	private String fareei = "";
	private String bankp = "";
	/** 名字 */
	private String firstname = "";
	/** 姓 */
	private String lastname = "";
	/**
	 * enddate, nationlity, issuecountry and pie follow the same "" default as the other text
	 * fields.
	 */
	private String enddate = "";
	private String nationlity = "";
	private String issuecountry = "";
	private String pie = "";
	
	/**是否可以选择座位,默认true*/
	private boolean canSelectSeat = true;
	
	/**
	 * Unlike the text fields, this one is an int, so it defaults to 0 and can never be null.
	 */
	private int oldseatprice;
	
	public String getBank() {
		return bank;
	}

	public String getBankno() {
		return bankno;
	}

	public String getBankp() {
		return bankp;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCn() {
		return cn;
	}

	public String getEmail() {
		return email;
	}

	public String getEnddate() {
		return enddate;
	}

	public String getFarecomment() {
		return farecomment;
	}

	public String getFareei() {
		return fareei;
	}

	public String getFee() {
		return fee;
	}

	public String getFfpno() {
		return ffpno;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getIdno() {
		return idno;
	}

	public String getIdtype() {
		return idtype;
	}

	public String getIssuecountry() {
		return issuecountry;
	}

	public String getLastname() {
		return lastname;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getName() {
		return name;
	}

	public String getNationlity() {
		return nationlity;
	}

	public int getOldseatprice() {
		return oldseatprice;
	}

	public String getPartner() {
		return partner;
	}

	public String getPayid() {
		return payid;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public String getPie() {
		return pie;
	}

	public String getPrice() {
		return price;
	}

	public String getPsgid() {
		return psgid;
	}

	public String getPsgtype() {
		return psgtype;
	}

	public String getRestatus() {
		return restatus;
	}

	public String getSex() {
		return sex;
	}

	public String getSn() {
		return sn;
	}

	public String getTax() {
		return tax;
	}

	public String getTicketno() {
		return ticketno;
	}

	public String getYq() {
		return yq;
	}
	/**
	 * Uses the "is" prefix because the field is a boolean. It returns true until
	 * setCanSelectSeat(false) is called.
	 */
	public boolean isCanSelectSeat() {
		return canSelectSeat;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public void setBankno(String bankno) {
		this.bankno = bankno;
	}

	public void setBankp(String bankp) {
		this.bankp = bankp;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCanSelectSeat(boolean canSelectSeat) {
		this.canSelectSeat = canSelectSeat;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setFarecomment(String farecomment) {
		this.farecomment = farecomment;
	}

	public void setFareei(String fareei) {
		this.fareei = fareei;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setFfpno(String ffpno) {
		this.ffpno = ffpno;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public void setIssuecountry(String issuecountry) {
		this.issuecountry = issuecountry;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNationlity(String nationlity) {
		this.nationlity = nationlity;
	}

	public void setOldseatprice(int oldseatprice) {
		this.oldseatprice = oldseatprice;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public void setPayid(String payid) {
		this.payid = payid;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public void setPie(String pie) {
		this.pie = pie;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPsgid(String psgid) {
		this.psgid = psgid;
	}

	public void setPsgtype(String psgtype) {
		this.psgtype = psgtype;
	}

	public void setRestatus(String restatus) {
		this.restatus = restatus;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public void setTicketno(String ticketno) {
		this.ticketno = ticketno;
	}

	public void setYq(String yq) {
		this.yq = yq;
	}
	
	/**
	 * Overrides with a covariant return type, so callers get a TripOrder_Passenger without
	 * casting. Object.clone copies each field as is. Strings are immutable, so changing a field on
	 * the copy never affects the original.
	 */
	@Override
	public TripOrder_Passenger clone() {
		TripOrder_Passenger passenger=null;
		try {
			// The class implements Cloneable, so Object.clone does not throw here. The cast is
			// always valid because the copy has the runtime class of this object.
			passenger= (TripOrder_Passenger)super.clone();
		} catch (CloneNotSupportedException e) {
			// If the exception were ever raised, it would only be printed. Execution would then
			// fall through and return null.
			e.printStackTrace();
		}
		return passenger;
	}

}
