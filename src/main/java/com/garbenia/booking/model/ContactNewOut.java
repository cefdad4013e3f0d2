/*
 * Wraps a list of ContactNew entries; the list is null until setContact is called.
 */
package com.garbenia.booking.model;

import java.util.ArrayList;

public class ContactNewOut {
    private ArrayList<ContactNew> contact;

    public ArrayList<ContactNew> getContact() {
        return contact;
    }

    public void setContact(ArrayList<ContactNew> contact) {
        this.contact = contact;
    }
}
