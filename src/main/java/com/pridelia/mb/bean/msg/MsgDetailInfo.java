/*
 * Holds the full detail of one message as a mutable data object. It covers text fields, a reply
 * list, recipient targets, items, one journal map, approvers, pictures and files. The class only
 * stores and returns values, and each getter hands back the same reference that was set. Unlike
 * the other beans alongside it, it does not extend BaseBean.
 */
package com.pridelia.mb.bean.msg;

import com.pridelia.mb.bean.ApplyFile;
import com.pridelia.mb.bean.ShareFile;
import com.pridelia.mb.bean.SharePic;

import java.util.ArrayList;

public class MsgDetailInfo {
    String appLink;
    /**
     * Counts and flags such as approveCount, reply_count, isApprove and sysMsgRead are kept as
     * strings. Callers must parse them and handle null or non-numeric text themselves.
     */
    String approveCount;
    String approveName;
    String content;
    String isApprove;
    String msgId;
    String msgdate;
    String name;
    String photo;
    /**
     * Each reply is its own list of strings, giving a two-level list. Either level can be null or
     * empty when nothing was set.
     */
    ArrayList<ArrayList<String>> replyList;
    String reply_count;
    String sender;
    String showLink;
    String sysMsgRead;
    String target;
    ArrayList<MsgTarget> targets;
    String typeId;
    String typeName;
    ArrayList<MsgItem> item;
    /**
     * A single nested MsgOneJournalMap rather than a list. It is null when none was set.
     */
    MsgOneJournalMap oneJournalMap;
    ArrayList<MsgApprover> approverList;
    String pageFlag;

    /**
     * Pictures, the separate picUrl string, share files and apply files are stored side by side.
     * The class keeps no link between them.
     */
    ArrayList<SharePic> pic;
    String picUrl;
    ArrayList<ShareFile> file;

    ArrayList<ApplyFile> applyfile;
    /**
     * A boxed Integer, so it is null when unset. Unboxing it into an int would then throw
     * NullPointerException.
     */
    Integer isAnmi;

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getApproveCount() {
        return approveCount;
    }

    public void setApproveCount(String approveCount) {
        this.approveCount = approveCount;
    }

    public String getApproveName() {
        return approveName;
    }

    public void setApproveName(String approveName) {
        this.approveName = approveName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsApprove() {
        return isApprove;
    }

    public void setIsApprove(String isApprove) {
        this.isApprove = isApprove;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgdate() {
        return msgdate;
    }

    public void setMsgdate(String msgdate) {
        this.msgdate = msgdate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Returns the stored list itself, not a copy. Changes made through the result also change this
     * object, and the same holds for the other list getters.
     */
    public ArrayList<ArrayList<String>> getReplyList() {
        return replyList;
    }

    public void setReplyList(ArrayList<ArrayList<String>> replyList) {
        this.replyList = replyList;
    }

    public String getReply_count() {
        return reply_count;
    }

    public void setReply_count(String reply_count) {
        this.reply_count = reply_count;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getShowLink() {
        return showLink;
    }

    public void setShowLink(String showLink) {
        this.showLink = showLink;
    }

    public String getSysMsgRead() {
        return sysMsgRead;
    }

    public void setSysMsgRead(String sysMsgRead) {
        this.sysMsgRead = sysMsgRead;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public ArrayList<MsgTarget> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<MsgTarget> targets) {
        this.targets = targets;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public ArrayList<MsgItem> getItem() {
        return item;
    }

    public void setItem(ArrayList<MsgItem> item) {
        this.item = item;
    }

    public MsgOneJournalMap getOneJournalMap() {
        return oneJournalMap;
    }

    public void setOneJournalMap(MsgOneJournalMap oneJournalMap) {
        this.oneJournalMap = oneJournalMap;
    }

    public ArrayList<MsgApprover> getApproverList() {
        return approverList;
    }

    public void setApproverList(ArrayList<MsgApprover> approverList) {
        this.approverList = approverList;
    }

    public String getPageFlag() {
        return pageFlag;
    }

    public void setPageFlag(String pageFlag) {
        this.pageFlag = pageFlag;
    }

    public ArrayList<SharePic> getPic() {
        return pic;
    }

    public void setPic(ArrayList<SharePic> pic) {
        this.pic = pic;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public ArrayList<ShareFile> getFile() {
        return file;
    }

    public void setFile(ArrayList<ShareFile> file) {
        this.file = file;
    }

    public ArrayList<ApplyFile> getApplyfile() {
        return applyfile;
    }

    public void setApplyfile(ArrayList<ApplyFile> applyfile) {
        this.applyfile = applyfile;
    }

    public Integer getIsAnmi() {
        return isAnmi;
    }

    public void setIsAnmi(Integer isAnmi) {
        this.isAnmi = isAnmi;
    }
}
