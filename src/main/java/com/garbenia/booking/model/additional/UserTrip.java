/*
 * Holds a user's trip data: an id, a phone value, a field p and a list of orders. The static
 * replace prepares raw JSON text so that an empty "orders" string matches the List type of the
 * orders field.
 */
package com.garbenia.booking.model.additional;

import com.garbenia.booking.model.Order;

import java.util.List;

public class UserTrip {
	
	/**
	 * Only the exact text "orders":"" becomes "orders":[]. Spaced or non-empty forms are left as
	 * they are, and a null source throws NullPointerException.
	 */
	public static String replace(String source) {
		return source.replaceAll("\"orders\":\"\"", "\"orders\":[]");
	}
	
	private String id;
	
	private String tel;
	
	private String p;

	private List<Order> orders;

	public String getId() {
		return id;
	}

	public List<Order> getOrders() {
		return orders;
	}

	public String getP() {
		return p;
	}

	public String getTel() {
		return tel;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOrders(List<Order> orders) {
		this.orders = orders;
	}

	public void setP(String p) {
		this.p = p;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	@Override
	public String toString() {
		return "UserTrip [id=" + id + ", tel=" + tel + ", p=" + p + ", orders="
				+ orders + "]";
	}
	
}
