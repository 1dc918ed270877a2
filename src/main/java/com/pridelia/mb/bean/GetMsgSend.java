/*
 * A request bean whose only field of its own is the page number to fetch.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

/**
 * 获取消息列表（getAllMsg.action）时提交的页码
 */
public class GetMsgSend extends BaseBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer rather than int, so an unset page stays null instead of 0.
	 */
	Integer pageIndex;

	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}
}
