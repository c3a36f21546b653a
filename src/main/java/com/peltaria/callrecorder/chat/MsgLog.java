/*
 * A plain holder read by ChatUserAdapter. Name, text and time go straight into a row's text views,
 * and msgPath is handed on when that row is tapped. Every field starts null, and the time is
 * display text that nothing here parses.
 */
package com.peltaria.callrecorder.chat;

/**
 * One chat-log entry of the console's list: who wrote, the last text and when, and the database
 * path of the chat room.
 */
public class MsgLog {
    private String name;
    private String text;
    private String time;
    private String msgPath;

    public MsgLog() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsgPath() {
        return msgPath;
    }

    public void setMsgPath(String msgPath) {
        this.msgPath = msgPath;
    }
}
