/*
 * A request bean carrying strIds and an applyId. Both are given at construction and can be changed
 * later with setters.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

public class CopyApplySend extends BaseBean {
    String strIds;
    String applyId;

    /**
     * Stores both arguments as given, with no checks. There is no no-argument constructor, so both
     * values must be supplied.
     */
    public  CopyApplySend(String strIds , String applyId) {
        this.strIds =strIds;
        this.applyId=applyId;
    }

    public String getStrIds() {
        return strIds;
    }

    public void setStrIds(String strIds) {
        this.strIds = strIds;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }
}
