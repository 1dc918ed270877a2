/*
 * A request bean holding a mobile phone number, a descr string and a vcode. All three are given to
 * the constructor and can be changed later with setters.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

public class ValidCodeSend extends BaseBean {
    /**
     * Fixes the serialization version number instead of letting Java derive it from the class.
     */
    private static final long serialVersionUID = 1L;
    private String mobilePhone;
    private String descr;
    private String vcode;

    /**
     * Stores the three arguments as given, in this order, with no checks. Swapping descr and vcode
     * would still compile, because both are strings.
     */
    public ValidCodeSend (String mobilePhone , String descr ,String vcode) {
        this.mobilePhone=mobilePhone;
        this.descr=descr;
        this.vcode=vcode;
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

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}
