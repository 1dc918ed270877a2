/*
 * A request bean that pairs a mobile phone number with a descr string. Both are supplied through
 * the constructor.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

public class GetCodeSend extends BaseBean {
    /**
     * Fixes the serialization version number, so Java does not compute one from the class's shape.
     */
    private static final long serialVersionUID = 1L;
    private String mobilePhone;
    private String descr;

    /**
     * Both arguments are stored unchecked, so null or blank values pass through unchanged.
     */
    public GetCodeSend(String mobilePhone , String descr){
        this.mobilePhone=mobilePhone;
        this.descr=descr;
    }
    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
