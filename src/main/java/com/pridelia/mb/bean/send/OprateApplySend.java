/*
 * Wraps one applyId string for a request. The value is null unless setApplyId was called.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

public class OprateApplySend extends BaseBean {
    String applyId;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }
}
