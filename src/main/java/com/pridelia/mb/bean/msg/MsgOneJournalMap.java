/*
 * Holds one journal record as ten string fields with matching getters and setters and no logic of
 * its own.
 */
package com.pridelia.mb.bean.msg;

import com.pridelia.mb.base.BaseBean;

public class MsgOneJournalMap extends BaseBean {

    String cjsj;
    String id;
    String jrzj;
    String mrjh;
    String pjnr;
    String pjrname;
    String pjsj;
    /**
     * The state here is text, unlike the int state of TimeShaftItem. It must be compared as a
     * string, and null means it was never set.
     */
    String state;
    String tjrname;
    String xdth;

    /**
     * Every getter and setter in this class passes values through as given, with no trimming,
     * parsing or null checks.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCjsj() {
        return cjsj;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public String getJrzj() {
        return jrzj;
    }

    public void setJrzj(String jrzj) {
        this.jrzj = jrzj;
    }

    public String getMrjh() {
        return mrjh;
    }

    public void setMrjh(String mrjh) {
        this.mrjh = mrjh;
    }

    public String getXdth() {
        return xdth;
    }

    public void setXdth(String xdth) {
        this.xdth = xdth;
    }

    public String getPjnr() {
        return pjnr;
    }

    public void setPjnr(String pjnr) {
        this.pjnr = pjnr;
    }

    public String getPjrname() {
        return pjrname;
    }

    public void setPjrname(String pjrname) {
        this.pjrname = pjrname;
    }

    public String getPjsj() {
        return pjsj;
    }

    public void setPjsj(String pjsj) {
        this.pjsj = pjsj;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTjrname() {
        return tjrname;
    }

    public void setTjrname(String tjrname) {
        this.tjrname = tjrname;
    }
}
