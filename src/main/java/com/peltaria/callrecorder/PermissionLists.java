/*
 * Builds fixed lists of Android runtime permission names once, in a static initializer run when
 * the class is first used, and exposes them as public static fields: all, storage, record audio,
 * phone, contacts, and an empty list. The SDK-level branches add identical entries, so the lists
 * are the same on every Android version. The lists are ordinary mutable ArrayLists shared by all
 * callers, so a change made by one caller is seen by the rest.
 */
package com.peltaria.callrecorder;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionLists {
    public static List<String> allPermissions = null;
    public static List<String> storagePermissions = null;
    public static List<String> recordAudioPermissions = null;
    public static List<String> phonePermissions = null;
    public static List<String> noPermissions = null;
    public static List<String> contactsPermissions= null;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Double-brace initialization: each list is an anonymous ArrayList subclass whose
            // instance initializer adds the entries. allPermissions holds six names, the union of
            // the storage, record audio, phone and contacts lists.
            allPermissions = new ArrayList<String>() {{
                add(Manifest.permission.READ_EXTERNAL_STORAGE);
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                add(Manifest.permission.RECORD_AUDIO);
                add(Manifest.permission.READ_PHONE_STATE);
                add(Manifest.permission.CALL_PHONE);
                add(Manifest.permission.READ_CONTACTS);
            }};

        } else {
            allPermissions = new ArrayList<String>() {{
                add(Manifest.permission.READ_EXTERNAL_STORAGE);
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                add(Manifest.permission.RECORD_AUDIO);
                add(Manifest.permission.READ_PHONE_STATE);
                add(Manifest.permission.CALL_PHONE);
                add(Manifest.permission.READ_CONTACTS);
            }};
        }
        storagePermissions = new ArrayList<String>() {
            {
                add(Manifest.permission.READ_EXTERNAL_STORAGE);
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        };

        recordAudioPermissions = new ArrayList<String>() {
            {
                add(Manifest.permission.RECORD_AUDIO);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            phonePermissions = new ArrayList<String>(){
                {
                    add(Manifest.permission.READ_PHONE_STATE);
                    add(Manifest.permission.CALL_PHONE);
                }
            };
        } else {
            phonePermissions = new ArrayList<String>(){
                {
                    add(Manifest.permission.READ_PHONE_STATE);
                    add(Manifest.permission.CALL_PHONE);
                }
            };
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // An empty list; requesting it asks for nothing.
            noPermissions = new ArrayList<String>();

        } else {
            noPermissions = new ArrayList<String>();
        }
        contactsPermissions = new ArrayList<String>() {
            {
                add(Manifest.permission.READ_CONTACTS);
            }
        };
    }
}
