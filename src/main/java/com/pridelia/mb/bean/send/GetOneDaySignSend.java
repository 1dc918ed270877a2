/*
 * Carries the requested day, set once in the constructor.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

/**
 * 获取某一天的签到详情：日期 yyyy-MM-dd
 */
public class GetOneDaySignSend extends BaseBean {
	String dayTime;

	public GetOneDaySignSend(String dayTime) {
		this.dayTime = dayTime;
	}
}
