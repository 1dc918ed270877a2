/*
 * Holds one entry of an approval timeline as a plain data object read and written through getters
 * and setters. The only logic is in setTimeStr, which keeps the text time and a millisecond value
 * in step, so entries can be compared or sorted by getCurMillisecond instead of by parsing text.
 */
package com.pridelia.mb.bean;

import com.pridelia.mb.base.BaseBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeShaftItem extends BaseBean {
    private String orgName ;
    private String deleName;
    private String takeovername;
    private String roleName;
    private String timeStr;  //时间
    private String receiver ;  //流程中下个审批人，自己的审批流程则为自己
    private String photoPath;
    private String typeName;
    private String replyContent;
    /**
     * As a primitive int, an unset state reads 0, the same as the first listed code.
     */
    private int    state ; // 状态: 0:已提交 1:审批中 2:已通过 3:未通过 4:取消流程   5:终止  6:发送 7:待反馈
    /**
     * An unset type reads 0, which none of the listed codes use.
     */
    private int type;  //   1:我的*   2经手*   3待手*   4:已通过   5:未通过
    /**
     * Filled from timeStr by setTimeStr or set directly. It is -1 for a null time and stays 0 if
     * neither setter ran.
     */
    private long curMillisecond ;
    private Integer userId;

    public String getTypeName() {
        return typeName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getDeleName() {
        return deleName;
    }

    public String getTakeovername() {
        return takeovername;
    }

    public void setTakeovername(String takeovername) {
        this.takeovername = takeovername;
    }

    public void setDeleName(String deleName) {
        this.deleName = deleName;
    }


    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The format sets no time zone, so parsing uses the device's default zone. A new format is
     * built on each call, so no SimpleDateFormat instance is shared; that class is not
     * thread-safe. DateFormat.parse(String) may stop before the end of the text, so trailing
     * characters after the seconds are ignored. Text that fails to parse prints the stack trace
     * and leaves curMillisecond at its earlier value.
     */
    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
        if (timeStr == null) {
            curMillisecond=-1;
        }else {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") ;
            try {
                curMillisecond=format.parse(timeStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public long getCurMillisecond() {
        return curMillisecond;
    }

    /**
     * Replaces the derived value without touching timeStr, so the two can disagree. Whichever
     * setter runs last decides the value.
     */
    public void setCurMillisecond(long curMillisecond) {
        this.curMillisecond = curMillisecond;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
}
