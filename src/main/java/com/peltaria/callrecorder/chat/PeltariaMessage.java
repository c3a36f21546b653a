/*
 * A plain holder whose fields all start empty: the strings are null and adminMessage is false.
 * Text and photoUrl are independent fields, and nothing here stops a message from having both or
 * neither. The public no-argument constructor and the setters let a bean-style mapper fill the
 * object field by field.
 */
package com.peltaria.callrecorder.chat;

/**
 * One chat message: a text or a photo, its sender's name, and whether an admin sent it.
 */
public class PeltariaMessage {
    private String text;
    private String name;
    private String photoUrl;
    private boolean adminMessage;

    public PeltariaMessage() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean getAdminMessage() {
        return adminMessage;
    }

    public void setAdminMessage(boolean adminMessage) {
        this.adminMessage = adminMessage;
    }
}
