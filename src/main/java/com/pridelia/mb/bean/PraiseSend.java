/*
 * Carries the id of the message being liked or unliked, set through its one setter.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

/**
 * 消息点赞/取消点赞时提交的消息id
 */
public class PraiseSend extends BaseBean {

	private static final long serialVersionUID = 1L;

	String msgId;

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
