/*
 * Holds one notice with its id, title, content, time, status and author, all kept as strings and
 * returned unchanged by the getters.
 */
package com.nordevia.model;

public class SystemNoticeModel{
    //	发布文章AutoId
    private String autoId;
    //文章标题
    private String noticeTitle;
    //	头条内容
    private String noticeContent;
    //发布时间
    private String msgTime;
    //当前报告状态,0创建1发布2删除
    private String noticeStatus;
    //	当前人Id
    private String noticeAuthor;

    public String getAutoId() {
        return autoId;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    /**
     * The time is stored as text with no parsing, so its format is whatever the setter received.
     */
    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    /**
     * The status comes back as the raw string, such as "1", so callers compare text or parse it
     * themselves.
     */
    public String getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeStatus(String noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public String getNoticeAuthor() {
        return noticeAuthor;
    }

    public void setNoticeAuthor(String noticeAuthor) {
        this.noticeAuthor = noticeAuthor;
    }
}
