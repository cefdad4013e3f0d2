/*
 * Carries one passenger's booking and flight record as plain strings, read and written only
 * through its getter and setter pairs. No method converts, validates or links fields, so times,
 * dates, codes and Y/N flags keep whatever text the caller sets, and every field stays null until
 * its setter runs. The implicit default constructor is the only way to create one, so an instance
 * is filled field by field after construction.
 */
package com.garbenia.booking.model;

public class SabfltBean {

	private String pnr;
	private String abpno;
	private String idno;
	private String idtype;
	private String name;
	private String ptype;
	private String fltno;// 航班号
	private String flta3code;// 航班三字码
	private String fltd3code;
	private String fltstd;// 起飞时间
	private String fltsta;// 到达时间
	/**
	 * These four time strings sit next to the scheduled departure and arrival times; nothing in
	 * this class derives one from another, so each must be set on its own.
	 */
	private String fltetd;
	private String flteta;
	private String fltatd;
	private String fltata;
	private String fltdate;// 日期
	private String etno;

	/**
	 * Each airport is held twice, as destapt/dest and oriapt/ori; only dest and ori are marked as
	 * three-letter codes, and setting one of a pair leaves the other unchanged.
	 */
	private String destapt;
	private String dest;// 到达机场三字码
	private String oriapt;
	private String ori;// 起飞机场三字码
	
	private String flgvr;// 是否允许变更
	/**
	 * The Y/N values are a convention only: setFlgcs stores any string, including null or
	 * lower-case text.
	 */
	private String flgcs;// 是否允许退票(Y/N)
	private String fltprtime; //值机时间
	
	private String dori;
	
	/**
	 * flgvr1 is an independent field; writing flgvr does not update it, and writing flgvr1 does
	 * not update flgvr.
	 */
	private String flgvr1;
	
	/**
	 * The delay flag and the delay cause are set separately, so a record can carry a cause with no
	 * flag, or a flag with no cause.
	 */
	private String flgdelay;
	private String delaybussinesscause;
	/**
	 * Accessors are in alphabetical order rather than field order; each only returns or replaces
	 * the field reference.
	 */
	public String getAbpno() {
		return abpno;
	}
	public String getDelaybussinesscause() {
		return delaybussinesscause;
	}
	public String getDest() {
		return dest;
	}
	public String getDestapt() {
		return destapt;
	}
	public String getDori() {
		return dori;
	}
	public String getEtno() {
		return etno;
	}
	public String getFlgcs() {
		return flgcs;
	}
	public String getFlgdelay() {
		return flgdelay;
	}
	public String getFlgvr() {
		return flgvr;
	}
	public String getFlgvr1() {
		return flgvr1;
	}
	public String getFlta3code() {
		return flta3code;
	}
	public String getFltata() {
		return fltata;
	}
	public String getFltatd() {
		return fltatd;
	}
	public String getFltd3code() {
		return fltd3code;
	}
	public String getFltdate() {
		return fltdate;
	}
	public String getFlteta() {
		return flteta;
	}
	public String getFltetd() {
		return fltetd;
	}
	public String getFltno() {
		return fltno;
	}
	public String getFltprtime() {
		return fltprtime;
	}
	public String getFltsta() {
		return fltsta;
	}
	public String getFltstd() {
		return fltstd;
	}
	public String getIdno() {
		return idno;
	}
	public String getIdtype() {
		return idtype;
	}
	public String getName() {
		return name;
	}
	public String getOri() {
		return ori;
	}
	public String getOriapt() {
		return oriapt;
	}
	public String getPnr() {
		return pnr;
	}
	public String getPtype() {
		return ptype;
	}
	public void setAbpno(String abpno) {
		this.abpno = abpno;
	}
	public void setDelaybussinesscause(String delaybussinesscause) {
		this.delaybussinesscause = delaybussinesscause;
	}
	public void setDest(String dest) {
		this.dest = dest;
	}
	public void setDestapt(String destapt) {
		this.destapt = destapt;
	}
	public void setDori(String dori) {
		this.dori = dori;
	}
	public void setEtno(String etno) {
		this.etno = etno;
	}
	public void setFlgcs(String flgcs) {
		this.flgcs = flgcs;
	}
	public void setFlgdelay(String flgdelay) {
		this.flgdelay = flgdelay;
	}
	public void setFlgvr(String flgvr) {
		this.flgvr = flgvr;
	}
	public void setFlgvr1(String flgvr1) {
		this.flgvr1 = flgvr1;
	}
	public void setFlta3code(String flta3code) {
		this.flta3code = flta3code;
	}
	public void setFltata(String fltata) {
		this.fltata = fltata;
	}
	public void setFltatd(String fltatd) {
		this.fltatd = fltatd;
	}
	public void setFltd3code(String fltd3code) {
		this.fltd3code = fltd3code;
	}
	public void setFltdate(String fltdate) {
		this.fltdate = fltdate;
	}
	public void setFlteta(String flteta) {
		this.flteta = flteta;
	}
	public void setFltetd(String fltetd) {
		this.fltetd = fltetd;
	}
	public void setFltno(String fltno) {
		this.fltno = fltno;
	}
	public void setFltprtime(String fltprtime) {
		this.fltprtime = fltprtime;
	}
	public void setFltsta(String fltsta) {
		this.fltsta = fltsta;
	}
	public void setFltstd(String fltstd) {
		this.fltstd = fltstd;
	}
	public void setIdno(String idno) {
		this.idno = idno;
	}
	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOri(String ori) {
		this.ori = ori;
	}
	public void setOriapt(String oriapt) {
		this.oriapt = oriapt;
	}
	public void setPnr(String pnr) {
		this.pnr = pnr;
	}
	public void setPtype(String ptype) {
		this.ptype = ptype;
	}
}
