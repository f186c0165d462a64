/*
 * Holds one chat message as a plain mutable bean whose accessors store and return each field
 * unchanged. Unlike most beans here, the local id is named id, not _id. A Message whose flags were
 * never set reads confirmed 0, read 0 and status 0, and status 0 is the received code in Chat.
 */
package br.com.ixbevik.mobitrainer.objects;

/**
 * A chat message (table Message). id is the local row id, messageServerid the server's id;
 * confirmed and read are 0/1 flags, status uses the Chat codes.
 */
public class Message {

    int id;
    int messageServerid;
    int sender_id;
    int recipient_id;
    String created;
    /**
     * created is null until set, while Chat's dateTime is described as a timestamp or "". Copying
     * a null created straight into a Chat therefore breaks that rule.
     */
    String text;
    int confirmed;
    int read;
    int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMessageServerid() {
        return messageServerid;
    }

    public void setMessageServerid(int messageServerid) {
        this.messageServerid = messageServerid;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getRecipient_id() {
        return recipient_id;
    }

    public void setRecipient_id(int recipient_id) {
        this.recipient_id = recipient_id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(int confirmed) {
        this.confirmed = confirmed;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
