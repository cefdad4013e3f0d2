/*
 * Collects one ticket's passenger, PNR and fare text together with four lists: flights, service
 * systems, services and orders. Each list is stored and handed back as the same reference, not a
 * copy, and stays null until its setter runs, so readers must check for null before iterating.
 */
package com.garbenia.booking.model;

import java.util.List;

public class TicketInfo {

	private String etpo_run_time;
	private String farecomment;
	private String psgname;
	private String pnr;
	private String psgidno;
	private String psgid;
	private String ticketno;
	private List<FlightsInfo> flights;
	/**
	 * ServiceSystemsInfo and ServicesInfo have the same three fields but are different types, so
	 * an element cannot move between these two lists without being copied into the other type.
	 */
	private List<ServiceSystemsInfo> servicesystems;
	private List<ServicesInfo> services;

	private List<OrderInfo> order;

	public String getEtpo_run_time() {
		return etpo_run_time;
	}

	public String getFarecomment() {
		return farecomment;
	}

	public List<FlightsInfo> getFlights() {
		return flights;
	}

	public List<OrderInfo> getOrder() {
		return order;
	}

	public String getPnr() {
		return pnr;
	}

	public String getPsgid() {
		return psgid;
	}

	public String getPsgidno() {
		return psgidno;
	}

	public String getPsgname() {
		return psgname;
	}

	public List<ServicesInfo> getServices() {
		return services;
	}

	public List<ServiceSystemsInfo> getServicesystems() {
		return servicesystems;
	}

	public String getTicketno() {
		return ticketno;
	}

	/**
	 * The parameter name differs from the field name, so the assignment needs no this prefix; the
	 * bean property stays etpo_run_time.
	 */
	public void setEtpo_run_time(String etpoRunTime) {
		etpo_run_time = etpoRunTime;
	}

	public void setFarecomment(String farecomment) {
		this.farecomment = farecomment;
	}

	public void setFlights(List<FlightsInfo> flights) {
		this.flights = flights;
	}

	public void setOrder(List<OrderInfo> order) {
		this.order = order;
	}

	public void setPnr(String pnr) {
		this.pnr = pnr;
	}

	public void setPsgid(String psgid) {
		this.psgid = psgid;
	}

	public void setPsgidno(String psgidno) {
		this.psgidno = psgidno;
	}

	public void setPsgname(String psgname) {
		this.psgname = psgname;
	}

	public void setServices(List<ServicesInfo> services) {
		this.services = services;
	}

	public void setServicesystems(List<ServiceSystemsInfo> servicesystems) {
		this.servicesystems = servicesystems;
	}

	public void setTicketno(String ticketno) {
		this.ticketno = ticketno;
	}
}
