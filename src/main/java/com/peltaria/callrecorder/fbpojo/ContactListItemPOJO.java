/*
 * Holds the six fields shared by the number list entries, each a plain property with a getter and
 * a setter. The class is abstract and both constructors are package-private, so only subclasses in
 * this package, such as IgnoreListItemPOJO and BlackListItemPOJO, create instances. The empty
 * constructor lets an instance be filled later through the setters.
 */
package com.peltaria.callrecorder.fbpojo;

/**
 * A number list entry (ignore list, black list) as the cloud database stores it.
 */
public abstract class ContactListItemPOJO {
    private String uuid;
    private String number;
    private String name;
    private String note;
    private String fixedNumber;
    private int itemStatus;

    ContactListItemPOJO() {
    }

    /**
     * Stores the six values exactly as given, with no checks: nulls, empty strings and any
     * itemStatus value pass straight through.
     */
    ContactListItemPOJO(String uuid, String number, String name, String note,
                        String fixedNumber, int itemStatus) {
        this.uuid = uuid;
        this.number = number;
        this.name = name;
        this.note = note;
        this.fixedNumber = fixedNumber;
        this.itemStatus = itemStatus;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFixedNumber() {
        return fixedNumber;
    }

    public void setFixedNumber(String fixedNumber) {
        this.fixedNumber = fixedNumber;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }
}
