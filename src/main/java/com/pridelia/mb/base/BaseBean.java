/*
 * Holds the result flag and msg that each response carries; a Boolean lets a missing result stay
 * null rather than false.
 */
package com.pridelia.mb.base;

import java.io.Serializable;

/**
 * 服务器返回数据的基类：{"result":…,"msg":…}；发送的bean也继承它，为null的字段不提交
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Boolean result;
	private String msg;

	public Boolean getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}
}
