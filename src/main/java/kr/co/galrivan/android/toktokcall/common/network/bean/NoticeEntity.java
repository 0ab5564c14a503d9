/*
 * Mutable record of one notice, filled through setters and read through getters. Each setter
 * stores its argument unchanged, and each getter returns the stored value.
 */
package kr.co.galrivan.android.toktokcall.common.network.bean;

public class NoticeEntity {
    private int NoticeID;
    private int NoticeTypeID;
    private String Title;
    private String Contents;
    /**
     * Stays 0 until setReadCount is called, as do both ID fields.
     */
    private int ReadCount;
    /**
     * Kept as a String, so whatever text is set is handed back as is. Like Title and Contents, it
     * is null until set.
     */
    private String RegistDT;

    public int getNoticeID() {
        return NoticeID;
    }

    public void setNoticeID(int noticeID) {
        NoticeID = noticeID;
    }

    public int getNoticeTypeID() {
        return NoticeTypeID;
    }

    public void setNoticeTypeID(int noticeTypeID) {
        NoticeTypeID = noticeTypeID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContents() {
        return Contents;
    }

    public void setContents(String contents) {
        Contents = contents;
    }

    public int getReadCount() {
        return ReadCount;
    }

    public void setReadCount(int readCount) {
        ReadCount = readCount;
    }

    public String getRegistDT() {
        return RegistDT;
    }

    public void setRegistDT(String registDT) {
        RegistDT = registDT;
    }
}
