/*
 * Wraps one page of timeline messages in a single list field.
 */
package com.pridelia.mb.bean.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * getAllMsg.action 返回的 object：一页消息
 */
public class MsgTimeline {

	/**
	 * Null until it is set or filled from data, and getList returns this same list.
	 */
	ArrayList<MsgDetailInfo> list;

	public List<MsgDetailInfo> getList() {
		return list;
	}

	public void setList(ArrayList<MsgDetailInfo> list) {
		this.list = list;
	}
}
