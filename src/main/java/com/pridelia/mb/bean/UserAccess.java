/*
 * Carries a system code and its funcs text as a plain data bean. Both stay null until set.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

public class UserAccess extends BaseBean {
    String code;  //系统编码
    String funcs;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFuncs() {
        return funcs;
    }

    public void setFuncs(String funcs) {
        this.funcs = funcs;
    }
}
