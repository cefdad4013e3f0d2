/*
 * Holds one flight segment of a trip order as plain text fields, plus two lists: chargeable
 * products and services that can be bought. The static replace works on raw JSON text rather than
 * on an object. It turns "product":"" and "service":"" into empty arrays so that those keys match
 * the List types of the product and service fields. It then passes the text on to
 * CanBuyServiceModel.replace. The getters and setters only read and write the fields, with no
 * checks or defaults, so any field not set stays null.
 */
package com.garbenia.booking.model.additional;

import com.garbenia.booking.model.Product;

import java.util.List;

public class TripOrder_Flight {
	
	/**
	 * Rewrites the text in two local steps and then hands it to CanBuyServiceModel. The patterns
	 * contain no regex metacharacters, so they match literally. For example,
	 * {"product":"","fltno":"A1"} becomes {"product":[],"fltno":"A1"}. Only the exact form with no
	 * spaces is matched, so "product" : "" is left unchanged. A non-empty value such as
	 * "product":"x" is also left unchanged. A null source throws NullPointerException.
	 */
	public static String replace(String source) {
		// Strings are immutable, so the result must be assigned back. Otherwise the rewrite of the
		// product key would be lost before the service step.
		source = source.replaceAll("\"product\":\"\"", "\"product\":[]");
		// Applied to the text already rewritten for product. Each key is handled on its own, so it
		// does not matter which one comes first.
		String newSource = source.replaceAll("\"service\":\"\"",
				"\"service\":[]");
		// The local rewrites are done before the text reaches CanBuyServiceModel.replace, so it
		// sees "service":[] and "product":[] rather than empty strings.
		return CanBuyServiceModel.replace(newSource);
	}

	/**
	 * 飞机型号
	 */
	private String aircrafttype;

	/**
	 * 退改签规则说明
	 */
	private String chg;

	/**
	 * 目的地
	 */
	private String dest;

	/**
	 * 到达机场名称
	 */
	private String destapcn;

	/**
	 * 到达城市名称
	 */
	private String destcn;

	/**
	 * 到达航站楼
	 */
	private String desttem;

	/**
	 * 到达时间
	 */
	private String desttime;

	/**
	 * 舱位
	 */
	private String farebasis;

	/**
	 * 舱位中文名称
	 */
	private String farecomment;

	/**
	 * 飞行日期
	 */
	private String fltdate;

	/**
	 * 航班号
	 */
	private String fltno;

	/**
	 * 是否有餐
	 */
	private String meal;

	private String num;

	/**
	 * 出发地
	 */
	private String ori;

	/**
	 * 出发机场名称
	 */
	private String oriapcn;

	/**
	 * 出发城市名称
	 */
	private String oricn;

	/**
	 * 出发航站楼
	 */
	private String oritem;

	/**
	 * 出发时间
	 */
	private String oritime;

	/**
	 * 收费产品
	 */
	private List<Product> product;

	/**
	 * 产品代码
	 */
	private String productcode;

	/**
	 * 行程类型
	 */
	private String sercicetype;

	/**
	 * 可购买服务
	 */
	private List<CanBuyServiceModel> service;

	/**
	 * 经停航站名称
	 */
	private String stopair;

	/**
	 * 经停城市承运方名称
	 */
	private String stopaircn;

	/**
	 * 经停航站到达时间
	 */
	private String stoparrtime;

	/**
	 * 经停航站起飞时间
	 */
	private String stopdeptime;

	/**
	 * 经停航站城市名
	 */
	private String stopportcn;

	/**
	 * 经停航站
	 */
	private String stops;

	/**
	 * 经停航站楼
	 */
	private String stoptem;

	/**
	 * 团队代码
	 */
	private String tourcode;

	/**
	 * 使用状态
	 */
	private String usestatus;

	public String getAircrafttype() {
		return aircrafttype;
	}

	public String getChg() {
		return chg;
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

	public String getDesttem() {
		return desttem;
	}

	public String getDesttime() {
		return desttime;
	}

	public String getFarebasis() {
		return farebasis;
	}

	public String getFarecomment() {
		return farecomment;
	}

	public String getFltdate() {
		return fltdate;
	}

	public String getFltno() {
		return fltno;
	}

	public String getMeal() {
		return meal;
	}

	public String getNum() {
		return num;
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

	public String getOritem() {
		return oritem;
	}

	public String getOritime() {
		return oritime;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object. It
	 * is null until setProduct is called.
	 */
	public List<Product> getProduct() {
		return product;
	}

	public String getProductcode() {
		return productcode;
	}

	public String getSercicetype() {
		return sercicetype;
	}

	/**
	 * Like getProduct, this hands out the stored reference. It is null until setService is called.
	 */
	public List<CanBuyServiceModel> getService() {
		return service;
	}

	public String getStopair() {
		return stopair;
	}

	public String getStopaircn() {
		return stopaircn;
	}

	public String getStoparrtime() {
		return stoparrtime;
	}

	public String getStopdeptime() {
		return stopdeptime;
	}

	public String getStopportcn() {
		return stopportcn;
	}

	public String getStops() {
		return stops;
	}

	public String getStoptem() {
		return stoptem;
	}

	public String getTourcode() {
		return tourcode;
	}

	public String getUsestatus() {
		return usestatus;
	}

	public void setAircrafttype(String aircrafttype) {
		this.aircrafttype = aircrafttype;
	}

	public void setChg(String chg) {
		this.chg = chg;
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

	public void setDesttem(String desttem) {
		this.desttem = desttem;
	}

	public void setDesttime(String desttime) {
		this.desttime = desttime;
	}

	public void setFarebasis(String farebasis) {
		this.farebasis = farebasis;
	}

	public void setFarecomment(String farecomment) {
		this.farecomment = farecomment;
	}

	public void setFltdate(String fltdate) {
		this.fltdate = fltdate;
	}

	public void setFltno(String fltno) {
		this.fltno = fltno;
	}

	public void setMeal(String meal) {
		this.meal = meal;
	}

	public void setNum(String num) {
		this.num = num;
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

	public void setOritem(String oritem) {
		this.oritem = oritem;
	}

	public void setOritime(String oritime) {
		this.oritime = oritime;
	}

	/**
	 * Stores the caller's list reference as given. Later changes to that list are seen through
	 * getProduct.
	 */
	public void setProduct(List<Product> product) {
		this.product = product;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}

	public void setSercicetype(String sercicetype) {
		this.sercicetype = sercicetype;
	}

	public void setService(List<CanBuyServiceModel> service) {
		this.service = service;
	}

	public void setStopair(String stopair) {
		this.stopair = stopair;
	}

	public void setStopaircn(String stopaircn) {
		this.stopaircn = stopaircn;
	}

	public void setStoparrtime(String stoparrtime) {
		this.stoparrtime = stoparrtime;
	}

	public void setStopdeptime(String stopdeptime) {
		this.stopdeptime = stopdeptime;
	}

	public void setStopportcn(String stopportcn) {
		this.stopportcn = stopportcn;
	}

	public void setStops(String stops) {
		this.stops = stops;
	}

	public void setStoptem(String stoptem) {
		this.stoptem = stoptem;
	}

	public void setTourcode(String tourcode) {
		this.tourcode = tourcode;
	}

	public void setUsestatus(String usestatus) {
		this.usestatus = usestatus;
	}

	/**
	 * Lists the fields in an order different from their declaration, under the label "Flight".
	 * Unset fields print as "null". The product and service lists print through their own
	 * toString.
	 */
	@Override
	public String toString() {
		return "Flight [fltdate=" + fltdate + ", stoparrtime=" + stoparrtime
				+ ", oriapcn=" + oriapcn + ", ori=" + ori + ", stops=" + stops
				+ ", stoptem=" + stoptem + ", usestatus=" + usestatus
				+ ", destapcn=" + destapcn + ", stopair=" + stopair + ", fltno="
				+ fltno + ", oritem=" + oritem + ", farecomment=" + farecomment
				+ ", oricn=" + oricn + ", meal=" + meal + ", stopdeptime="
				+ stopdeptime + ", aircrafttype=" + aircrafttype
				+ ", stopportcn=" + stopportcn + ", productcode=" + productcode
				+ ", destcn=" + destcn + ", farebasis=" + farebasis
				+ ", desttime=" + desttime + ", chg=" + chg + ", num=" + num
				+ ", product=" + product + ", dest=" + dest + ", tourcode="
				+ tourcode + ", service=" + service + ", sercicetype="
				+ sercicetype + ", stopaircn=" + stopaircn + ", desttem="
				+ desttem + ", oritime=" + oritime + "]";
	}

}
