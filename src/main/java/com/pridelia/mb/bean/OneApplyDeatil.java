/*
 * Bundles one OneApply with its approver list, its copy-user list and a cancelplag string. The
 * getters hand back the stored lists themselves, so changes made through them show up here.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

import java.util.ArrayList;

public class OneApplyDeatil extends BaseBean {

	OneApply oneApplyMap;
	/**
	 * Both lists start null and stay null until they are set or filled from JSON keys of the same
	 * names.
	 */
	ArrayList<Approver> approverList;
	ArrayList<ApplyCopyUser> copyUserList;
	String cancelplag;
	
	
	public OneApply getOneApplyMap() {
		return oneApplyMap;
	}
	public void setOneApplyMap(OneApply oneApplyMap) {
		this.oneApplyMap = oneApplyMap;
	}
	public ArrayList<Approver> getApproverList() {
		return approverList;
	}
	public void setApproverList(ArrayList<Approver> approverList) {
		this.approverList = approverList;
	}
	public ArrayList<ApplyCopyUser> getCopyUserList() {
		return copyUserList;
	}
	public void setCopyUserList(ArrayList<ApplyCopyUser> copyUserList) {
		this.copyUserList = copyUserList;
	}
	public String getCancelplag() {
		return cancelplag;
	}
	public void setCancelplag(String cancelplag) {
		this.cancelplag = cancelplag;
	}

}
