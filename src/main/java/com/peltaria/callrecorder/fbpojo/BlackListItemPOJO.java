/*
 * Adds no fields to ContactListItemPOJO. A separate type keeps black list entries distinct from
 * ignore list entries, whose fields are identical.
 */
package com.peltaria.callrecorder.fbpojo;

/**
 * A black list entry as the cloud database stores it.
 */
public class BlackListItemPOJO extends ContactListItemPOJO {

    public BlackListItemPOJO() {
    }

    public BlackListItemPOJO(String uuid, String number, String name, String note, String fixedNumber,
              int itemStatus) {
        super(uuid, number, name, note, fixedNumber, itemStatus);
    }
}
