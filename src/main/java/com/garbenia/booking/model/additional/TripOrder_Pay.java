package com.garbenia.booking.model.additional;

/**
 * The payment result for an order. Price and fee amounts are kept as strings and never parsed. No
 * field has a default, so unset values are null.
 */
public class TripOrder_Pay {
	/**
	 * 是否成功
	 */
	private String restatus;
	
	private String seqno;
	/**
	 * 价格
	 */
	private String price;
	/**
	 * 费用说明
	 */
	private String fareinfo;
	/**
	 * 支付状态
	 */
	private String paystatus;
	/**
	 * 订单创建时间
	 */
	private String createddate;
	/**
	 * 支付时间
	 */
	private String paytime;
	/**
	 * 支付费用
	 */
	private String payfee;
	
	/**
	 *获取 是否成功
	 * @return restatus 是否成功
	 */
	public String getRestatus() {
		return restatus;
	}
	
	/**
	 *设置 是否成功
	 * @param restatus 是否成功
	 */
	public void setRestatus(String restatus) {
		this.restatus = restatus;
	}
	
	public String getSeqno() {
		return seqno;
	}
	
	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}
	
	/**
	 *获取 价格
	 * @return price 价格
	 */
	public String getPrice() {
		return price;
	}
	
	/**
	 *设置 价格
	 * @param price 价格
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	
	/**
	 *获取 费用说明
	 * @return fareinfo 费用说明
	 */
	public String getFareinfo() {
		return fareinfo;
	}
	
	/**
	 *设置 费用说明
	 * @param fareinfo 费用说明
	 */
	public void setFareinfo(String fareinfo) {
		this.fareinfo = fareinfo;
	}
	
	/**
	 *获取 支付状态
	 * @return paystatus 支付状态
	 */
	public String getPaystatus() {
		return paystatus;
	}
	
	/**
	 *设置 支付状态
	 * @param paystatus 支付状态
	 */
	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
	
	/**
	 *获取 订单创建时间
	 * @return createddate 订单创建时间
	 */
	public String getCreateddate() {
		return createddate;
	}
	
	/**
	 *设置 订单创建时间
	 * @param createddate 订单创建时间
	 */
	public void setCreateddate(String createddate) {
		this.createddate = createddate;
	}
	
	/**
	 *获取 支付时间
	 * @return paytime 支付时间
	 */
	public String getPaytime() {
		return paytime;
	}
	
	/**
	 *设置 支付时间
	 * @param paytime 支付时间
	 */
	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}
	
	/**
	 *获取 支付费用
	 * @return payfee 支付费用
	 */
	public String getPayfee() {
		return payfee;
	}
	
	/**
	 *设置 支付费用
	 * @param payfee 支付费用
	 */
	public void setPayfee(String payfee) {
		this.payfee = payfee;
	}

	@Override
	public String toString() {
		// Lists all eight fields, and null ones print as "null".
		return "TripOrder_Pay [restatus=" + restatus + ", seqno=" + seqno
				+ ", price=" + price + ", fareinfo=" + fareinfo + ", paystatus="
				+ paystatus + ", createddate=" + createddate + ", paytime="
				+ paytime + ", payfee=" + payfee + "]";
	}
	
	
}
