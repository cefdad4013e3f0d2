/*
 * Holds one passenger's itinerary entry, covering flight number, airports with their Chinese
 * names, dates, order, ticket and passenger identifiers, as nineteen string fields. An instance is
 * created empty and filled through setters, or filled all at once through the nineteen-argument
 * constructor, whose parameter order differs from the field declaration order. toString prints
 * every field in that same constructor order. No method parses or cross-checks values such as the
 * integer product code or the underscore-joined sno text.
 */
package com.garbenia.booking.model;

//我的行程
public class TripPsg {
    private String fno;//乘客航班号
    private String psgname;//旅客姓名
    private String namee;//英文姓名
    /**
     * Kept as a String; nothing here converts it to a number, so non-numeric text is not rejected.
     */
    private String product;//航班属性(整数)
    private String org;//始发机场
    private String orgcname;//始发机场中文名称
    private String dst;//到达机场
    private String dstcname;//到达机场中文名称
    private String fd;//航班起飞日
    private String oid;//订单ID
    private String pid;//护照号码
    private String index;//编号
    private String sex;//性别
    /**
     * The underscore-joined parts are never split here; readers must split on '_' themselves and
     * handle text with fewer parts than listed.
     */
    private String sno;//航班舱位 '_' 航班阶段 '_'  行李/担保 '_' 休息 '_' 值机    '_' 服务   '_' 乘机     '_' 登机
    private String oen;//客票号
    private String es;//Eticket状态
    private String fltid;//行程编号
    private String psgin;//乘客序号
    private String psgit;//乘客类型

    /**
     * Fields appear in constructor order, each wrapped in single quotes; a null field prints as
     * 'null', the same as the text null, so index "1" with sex unset gives TripPsg{index='1',
     * sex='null', ...}. The passenger name and passport number are included in the output.
     */
    @Override
    public String toString() {
        return "TripPsg{" +
                "index='" + index + '\'' +
                ", sex='" + sex + '\'' +
                ", sno='" + sno + '\'' +
                ", namee='" + namee + '\'' +
                ", pid='" + pid + '\'' +
                ", dst='" + dst + '\'' +
                ", oen='" + oen + '\'' +
                ", fd='" + fd + '\'' +
                ", org='" + org + '\'' +
                ", fno='" + fno + '\'' +
                ", product='" + product + '\'' +
                ", psgit='" + psgit + '\'' +
                ", fltid='" + fltid + '\'' +
                ", oid='" + oid + '\'' +
                ", psgin='" + psgin + '\'' +
                ", dstcname='" + dstcname + '\'' +
                ", psgname='" + psgname + '\'' +
                ", es='" + es + '\'' +
                ", orgcname='" + orgcname + '\'' +
                '}';
    }
    /**
     * Leaves all nineteen fields null so that the setters can fill them.
     */
    public TripPsg() {

    }
    /**
     * Arguments are positional Strings whose order begins index, sex, sno, namee, pid, not the
     * declaration order fno, psgname, namee; passing values in field order compiles but fills the
     * wrong fields, so a flight number given first lands in index.
     */
    public TripPsg(String index, String sex, String sno, String namee,
                   String pid, String dst, String oen, String fd, String org,
                   String fno, String product, String psgit, String fltid, String oid, String psgin, String dstcname,
                   String psgname, String es, String orgcname) {
        super();
        this.index = index;
        this.sex = sex;
        this.sno = sno;
        this.namee = namee;
        this.pid = pid;
        this.dst = dst;
        this.oen = oen;
        this.fd = fd;
        this.org = org;
        this.fno = fno;
        this.product = product;
        this.psgit = psgit;
        this.fltid = fltid;
        this.oid = oid;
        this.psgin = psgin;
        this.dstcname = dstcname;
        this.psgname = psgname;
        this.es = es;
        this.orgcname = orgcname;
    }


    /**
     * Accessors are in alphabetical order, and each only returns or replaces the field reference.
     */
    public String getDst() {
        return dst;
    }

    public String getDstcname() {
        return dstcname;
    }

    public String getEs() {
        return es;
    }

    public String getFd() {
        return fd;
    }

    public String getFltid() {
        return fltid;
    }

    public String getFno() {
        return fno;
    }

    public String getIndex() {
        return index;
    }

    public String getNamee() {
        return namee;
    }

    public String getOen() {
        return oen;
    }

    public String getOid() {
        return oid;
    }

    public String getOrg() {
        return org;
    }

    public String getOrgcname() {
        return orgcname;
    }

    public String getPid() {
        return pid;
    }

    public String getProduct() {
        return product;
    }

    public String getPsgin() {
        return psgin;
    }

    public String getPsgit() {
        return psgit;
    }

    public String getPsgname() {
        return psgname;
    }

    public String getSex() {
        return sex;
    }

    public String getSno() {
        return sno;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public void setDstcname(String dstcname) {
        this.dstcname = dstcname;
    }

    public void setEs(String es) {
        this.es = es;
    }

    public void setFd(String fd) {
        this.fd = fd;
    }

    public void setFltid(String fltid) {
        this.fltid = fltid;
    }

    public void setFno(String fno) {
        this.fno = fno;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setNamee(String namee) {
        this.namee = namee;
    }

    public void setOen(String oen) {
        this.oen = oen;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public void setOrgcname(String orgcname) {
        this.orgcname = orgcname;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setPsgin(String psgin) {
        this.psgin = psgin;
    }

    public void setPsgit(String psgit) {
        this.psgit = psgit;
    }

    public void setPsgname(String psgname) {
        this.psgname = psgname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }
}
