/*
 * Turns a stored ignore-list string into Contact objects. Each record is a number, a ';', then a
 * name ended by the marker "*@m&#". For "555;Ann*@m&#", the loop fills temp with "555", moves it
 * to number at the ';', collects "Ann*@m&#", and on the final '#' strips the 5-character marker to
 * get the name "Ann". Records with an empty number are skipped, and text after the last marker is
 * dropped.
 */
package com.peltaria.callrecorder;

import android.content.Context;

import app.contacts.util.Contact;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListParser {

    public static List<Contact> parseIgnoreList(Context context, String ignoreList) {


        List<Contact> contacts = new ArrayList<Contact>();

        String temp = "";
        String number = "";
        boolean numberReading = true;
        for (int i = 0; i < ignoreList.length(); ++i) {
            char c = ignoreList.charAt(i);
            // Only the first ';' of a record splits it; later ones become part of the name.
            if (numberReading && c == ';') {
                number = temp;
                temp = "";
                numberReading = false;
            } else if (c == '#') {
                temp = temp + c;
                // The marker test runs only when a '#' is read, since every marker ends in '#'.
                if (temp.endsWith("*@m&#")) {
                    String name = temp.substring(0, temp.length() - 5);
                    temp = "";

                    if (number.length() > 0) {
                        Contact contact = new Contact();
                        contact.setDisplayName(name);
                        contact.setNumber(number);
                        contacts.add(contact);
                    }
                    // Resets the state so the next character starts a new number.
                    number = "";
                    numberReading = true;
                }

            } else {
                temp = temp + c;
            }
        }

        return contacts;

    }
}
