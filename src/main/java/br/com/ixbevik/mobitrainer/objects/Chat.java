package br.com.ixbevik.mobitrainer.objects;

/**
 * One row of the chat screen. type: 0 received, 1 sent, 2 "load more". status: 0 received,
 * 11 sent, 22 pending, 33 failed. dateTime is "yyyy-MM-dd HH:mm:ss" or "".
 */
public class Chat {

    /**
     * No checks are made. type and status take the codes in the class comment, and any other value
     * is stored unchanged.
     */
    int type;
    String content;
    /**
     * Kept as text and not parsed here.
     */
    String dateTime;
    String senderName;
    int status;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
