/*
 * Holds an order id and a list of AlreadyBuyService. Its replace fixes only an empty-string
 * "services" value and, unlike the other models here, does not call TripOrder_Flight.replace.
 */
package com.garbenia.booking.model.additional;

import java.util.List;

public class CheckAdultSelectServiceModel {

	private String orderid;
	private List<AlreadyBuyService> services;

	/**
	 * 处理 json 中的问题
	 */
	public static String replace(String response) {
		response = response.replaceAll("\"services\":\"\"", "\"services\":[]");
		return response;
	}

	public String getOrderid() {
		return orderid;
	}

	public List<AlreadyBuyService> getServices() {
		return services;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setServices(List<AlreadyBuyService> services) {
		this.services = services;
	}

}
