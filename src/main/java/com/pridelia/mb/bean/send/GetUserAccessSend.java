/*
 * A request bean carrying an appId as a boxed Integer, so it is null, not 0, until set.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

public class GetUserAccessSend extends BaseBean {
    Integer appId;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }
}
