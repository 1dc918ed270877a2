/*
 * Collects a reply request: the message id, the reply text and the two tag fields, each set
 * through its own setter.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

/**
 * 评论消息（addReply.action）时提交的内容：消息id、评论内容、@的人、被回复人
 */
public class AddReplySend extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts null and stays null unless its setter is called.
	 */
	String msgId;
	String replyContent;
	String replyTags;
	String replyTag;

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setReplyTags(String replyTags) {
		this.replyTags = replyTags;
	}

	public void setReplyTag(String replyTag) {
		this.replyTag = replyTag;
	}
}
