package com.pridelia.mb.bean.msg;

/**
 * One approver's step of an application, as a timeline message carries it (approverList: [{name, state, approdate}]);
 * state 0 approving, 1 refused, 2 agreed, 3 handed on.
 */
public class MsgApprover {
	String name;
	String state;
	String approdate;

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public String getApprodate() {
		return approdate;
	}
}
