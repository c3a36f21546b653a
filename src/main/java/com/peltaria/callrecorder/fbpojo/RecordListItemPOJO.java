/*
 * Holds one recording's metadata as eleven plain properties, with no derived values and no
 * validation. Strings start null, numbers start at 0 and isNew starts false until they are set.
 * Each field is exposed through a get/set pair so that a bean-style mapper can build the object
 * empty and fill it.
 */
package com.peltaria.callrecorder.fbpojo;

/**
 * A recording's metadata as the cloud database stores it; the date is formatted text.
 */
public class RecordListItemPOJO {
    private String number;
    private String name;
    private int direction;
    /**
     * The date is stored as a String rather than a number, so comparing two dates compares their
     * text, and any date arithmetic needs parsing first.
     */
    private String date;
    private int duration;
    private String filename;
    /**
     * The accessors are getIsNew and setIsNew, so the bean property name is "isNew", not "new".
     */
    private boolean isNew;
    private String note;
    private int mark;
    private String fixedNumber;
    private int itemStatus;

    public RecordListItemPOJO() {
    }

    /**
     * Takes eleven positional arguments, several sharing a type: number and name are both Strings,
     * and direction, duration, mark and itemStatus are all ints. The compiler therefore cannot
     * catch two swapped arguments, so the caller's order must match this list exactly.
     */
    public RecordListItemPOJO(String number, String name, int direction, String date, int duration,
                              String filename, boolean isNew, String note, int mark,
                              String fixedNumber, int itemStatus) {
        this.number = number;
        this.name = name;
        this.direction = direction;
        this.date = date;
        this.duration = duration;
        this.filename = filename;
        this.isNew = isNew;
        this.note = note;
        this.mark = mark;
        this.fixedNumber = fixedNumber;
        this.itemStatus = itemStatus;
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

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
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
