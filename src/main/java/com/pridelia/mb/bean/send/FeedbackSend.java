/*
 * Wraps the feedback text in one field that is set once by the constructor.
 */
package com.pridelia.mb.bean.send;

import com.pridelia.mb.base.BaseBean;

/**
 * 意见反馈的发送内容（addSuggestion.action 的表单字段 content）
 */
public class FeedbackSend extends BaseBean {
    private static final long serialVersionUID = 1L;
    private String content;

    public FeedbackSend(String content) {
        this.content = content;
    }
}
