/*
 * Wraps a message timeline. Gson reads the JSON key "object" into msgTimeline through the
 * SerializedName annotation, so the Java field name does not need to match the key.
 */
package com.pridelia.mb.bean.msg;

import com.pridelia.mb.base.BaseBean;
import com.google.gson.annotations.SerializedName;

public class Msgs extends BaseBean {
    @SerializedName  ("object")
    MsgTimeline msgTimeline;

    public MsgTimeline getMsgTimeline() {
        return msgTimeline;
    }

    public void setMsgTimeline(MsgTimeline msgTimeline) {
        this.msgTimeline = msgTimeline;
    }
}
