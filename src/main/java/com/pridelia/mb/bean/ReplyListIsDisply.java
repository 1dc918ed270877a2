/*
 * Holds two Boolean flags that both start false rather than null.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

public class ReplyListIsDisply extends BaseBean{
	/**
	 * The setters still accept null, after which unboxing a getter's result throws
	 * NullPointerException.
	 */
	Boolean replyListIsDisply=false;
	Boolean msgIsRead=false;
	public Boolean getReplyListIsDisply() {
		return replyListIsDisply;
	}
	public void setReplyListIsDisply(Boolean replyListIsDisply) {
		this.replyListIsDisply = replyListIsDisply;
	}
	public Boolean getMsgIsRead() {
		return msgIsRead;
	}
	public void setMsgIsRead(Boolean msgIsRead) {
		this.msgIsRead = msgIsRead;
	}
	

}
