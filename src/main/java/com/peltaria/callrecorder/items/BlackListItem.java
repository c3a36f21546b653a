/*
 * Holds one black list entry in memory and converts it to and from a POJO and database
 * ContentValues. Both constructors turn a null or empty number, name, note or fixed number into an
 * empty string, so those getters return non-null text.
 */
package com.peltaria.callrecorder.items;

import android.content.ContentValues;
import android.text.TextUtils;

import com.peltaria.callrecorder.fbpojo.BlackListItemPOJO;

public class BlackListItem {
    private String f_contact_number;
    private String f_contact_name;
    private String f_note;
    private String f_contact_fixed_len_number;
    private int f_item_status;
    private String uuid;

    public BlackListItem(BlackListItemPOJO pojo){
        String uuidString = pojo.getUuid();
        // An empty uuid from the POJO is replaced by one fixed constant, so every such item shares
        // the same uuid.
        this.uuid = TextUtils.isEmpty(uuidString) ? "1982_10_30_09_50_00_000" : uuidString;

        f_contact_number = TextUtils.isEmpty(pojo.getNumber()) ? "" : pojo.getNumber();
        f_contact_name = TextUtils.isEmpty(pojo.getName()) ? "" : pojo.getName();
        f_note = TextUtils.isEmpty(pojo.getNote()) ? "" : pojo.getNote();
        f_contact_fixed_len_number = TextUtils.isEmpty(pojo.getFixedNumber()) ? "" : pojo.getFixedNumber();
        f_item_status = pojo.getItemStatus();
    }

    public BlackListItem(String uuid, String f_contact_number, String f_contact_name,
                         String f_note, String f_contact_fixed_len_number, int f_item_status) {

        // Unlike the POJO constructor, this one keeps the uuid exactly as given, including null.
        this.uuid = uuid;
        this.f_contact_number = TextUtils.isEmpty(f_contact_number) ? "" : f_contact_number;
        this.f_contact_name = TextUtils.isEmpty(f_contact_name) ? "" : f_contact_name;
        this.f_note = TextUtils.isEmpty(f_note) ? "" : f_note;
        this.f_contact_fixed_len_number = TextUtils.isEmpty(f_contact_fixed_len_number) ? "" : f_contact_fixed_len_number;
        this.f_item_status = f_item_status;
    }

    /**
     * Clears the target first, so a reused ContentValues carries only these six columns; the id
     * column is left for the database to assign. An empty name is stored as the number instead.
     */
    public void fillValues(ContentValues values) {
        values.clear();

        // uuid
        values.put("uuid", uuid);

        // f_contact_number
        values.put("f_contact_number", f_contact_number);

        // f_contact_name
        values.put("f_contact_name", TextUtils.isEmpty(f_contact_name) ? f_contact_number : f_contact_name);

        // f_note
        values.put("f_note", f_note);

        // f_contact_fixed_len_number
        values.put("f_contact_fixed_len_number", f_contact_fixed_len_number);

        // f_item_status
        values.put("f_item_status", f_item_status);
    }

    public String getFixedNumber() {
        return f_contact_fixed_len_number;
    }

    public int getItemStatus() {
        return f_item_status;
    }

    public String getName() {
        return f_contact_name;
    }

    public String getNumber() {
        return f_contact_number;
    }

    /**
     * Copies the stored fields as they are, so the name stays empty here where fillValues would
     * have substituted the number.
     */
    public BlackListItemPOJO toPojo() {
        return new BlackListItemPOJO(uuid, f_contact_number, f_contact_name, f_note,
                f_contact_fixed_len_number, f_item_status);
    }

    public String getUuid() {
        return uuid;
    }
}
