package com.pridelia.mb.bean.msg;

/**
 * 消息的 item 列表中的一项（只作为 MsgDetailInfo 的字段类型）
 */
public class MsgItem {
}
