/*
 * Holds four strings for one logged operation: op, and the uid, name and email of the user behind
 * it. A bean-style mapper can use the empty constructor and the setters. The four-argument
 * constructor stores its values unchanged, with no check for null or empty values.
 */
package com.peltaria.callrecorder.fbpojo;

/**
 * One entry of the cloud operation log: the operation and who did it.
 */
public class LogListItemPOJO {
    private String op;
    private String uid;
    private String name;
    private String email;

    public LogListItemPOJO() {
    }

    public LogListItemPOJO(String op, String uid, String name, String email) {
        this.op = op;
        this.uid = uid;
        this.name = name;
        this.email = email;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
