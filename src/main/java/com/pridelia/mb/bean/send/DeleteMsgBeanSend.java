/*
 * A request bean carrying one msgId string, which stays null until setMsgId is called.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

public class DeleteMsgBeanSend extends BaseBean {
    String msgId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
