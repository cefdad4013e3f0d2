package com.garbenia.booking.model.chat;

/**
 * One message of the customer-service chat. msgType is true for a reply of the robot and false
 * for a message the user sent.
 */
public class ChatMsg {
    private String name;
    private String date;
    private String text;
    private boolean msgType;

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }
}
