/*
 * A request bean for an approval action. It holds five strings with plain getters and setters and
 * has only the default constructor.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

public class GiveAnOfficeSend extends BaseBean {
    private String applyId;// 申请表ID
    private String approvalid;
    private String content;// 同意等操作内容
    private String copyIds; // 抄送人的id
    /**
     * Like every field in this class, opo stays null until set and is stored without checks.
     */
    private String opo;

    public String getOpo() {
        return opo;
    }

    public void setOpo(String opo) {
        this.opo = opo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApprovalid() {
        return approvalid;
    }

    public void setApprovalid(String approvalid) {
        this.approvalid = approvalid;
    }

    public String getCopyIds() {
        return copyIds;
    }

    public void setCopyIds(String copyIds) {
        this.copyIds = copyIds;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }
}
