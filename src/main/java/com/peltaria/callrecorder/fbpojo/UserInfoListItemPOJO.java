/*
 * Holds a user's name and e-mail as two plain properties. The empty constructor and the setters
 * let a mapper fill it, and the two-argument constructor stores both values unchanged, with no
 * checks.
 */
package com.peltaria.callrecorder.fbpojo;

/**
 * A signed-in user's name and e-mail, as the cloud database stores them.
 */
public class UserInfoListItemPOJO {
    private String name;
    private String email;

    public UserInfoListItemPOJO() {
    }

    public UserInfoListItemPOJO(String name, String email) {
        this.name = name;
        this.email = email;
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
