/*
 * Holds one record as fifteen string fields with getters, setters and a toString. Nothing here
 * parses, validates or links the fields, so every value is kept exactly as set, and each is null
 * until set.
 */
package com.garbenia.booking.model.additional;

public class AlreadyBuyService {

	/**
	 * Instances of this class fill the services lists of CheckAdultSelectServiceModel,
	 * CheckChildSelectServiceModel and TripOrder.
	 */
	private String saleprice; // 购买的价格
	private String psgid; // 乘客 ID
	private String desc; // 每个附加产品的介绍
	private String code; // 附加服务的代码
	private String payid; // 支付流水号
	private String type; // 附加服务的类型
	/**
	 * amount, fee, price and saleprice are separate strings. No code here derives one from another
	 * or checks that they agree, so a caller comparing them must parse each one.
	 */
	private String amount; // 金额
	private String fee;
	private String price;
	private String paystatus;
	private String name; // 每个产品的称呼
	private String typename; // 每种类型的描述
	/**
	 * fltno and psgname sit beside psgid with nothing keeping them consistent. Setting one does
	 * not update the others.
	 */
	private String fltno;
	private String psgname;
	private String policyno;
	
	public String getAmount() {
		return amount;
	}
	public String getCode() {
		return code;
	}
	public String getDesc() {
		return desc;
	}
	public String getFee() {
		return fee;
	}
	public String getFltno() {
		return fltno;
	}
	public String getName() {
		return name;
	}
	public String getPayid() {
		return payid;
	}
	public String getPaystatus() {
		return paystatus;
	}
	public String getPolicyno() {
		return policyno;
	}
	public String getPrice() {
		return price;
	}
	public String getPsgid() {
		return psgid;
	}
	public String getPsgname() {
		return psgname;
	}
	public String getSaleprice() {
		return saleprice;
	}
	public String getType() {
		return type;
	}
	public String getTypename() {
		return typename;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setFee(String fee) {
		this.fee = fee;
	}
	public void setFltno(String fltno) {
		this.fltno = fltno;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPayid(String payid) {
		this.payid = payid;
	}
	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
	public void setPolicyno(String policyno) {
		this.policyno = policyno;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setPsgid(String psgid) {
		this.psgid = psgid;
	}
	public void setPsgname(String psgname) {
		this.psgname = psgname;
	}
	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	@Override
	public String toString() {
		// Builds the text by plain concatenation, so an unset field prints as the word null, for
		// example "saleprice=null". TripOrder's toString reaches this method for each element of
		// its services list.
		return "AlreadyBuyService [saleprice=" + saleprice + ", psgid="
				+ psgid + ", desc=" + desc + ", code=" + code + ", payid="
				+ payid + ", type=" + type + ", amount=" + amount + ", fee="
				+ fee + ", price=" + price + ", paystatus=" + paystatus
				+ ", name=" + name + ", typename=" + typename + ", fltno="
				+ fltno + ", psgname=" + psgname + ", policyno=" + policyno
				+ "]";
	}

}
