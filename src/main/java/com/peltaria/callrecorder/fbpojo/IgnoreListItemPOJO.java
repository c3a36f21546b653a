/*
 * Has no fields of its own beyond ContactListItemPOJO. Its own type keeps ignore list entries
 * apart from black list entries, whose shape is identical.
 */
package com.peltaria.callrecorder.fbpojo;

/**
 * An ignore list entry as the cloud database stores it.
 */
public class IgnoreListItemPOJO extends ContactListItemPOJO {

    public IgnoreListItemPOJO() {
    }

    public IgnoreListItemPOJO(String uuid, String number, String name, String note, String fixedNumber,
              int itemStatus) {
        super(uuid, number, name, note, fixedNumber, itemStatus);
    }
}
