package com.garbenia.booking.http.models.entity;

/**
 * The user in a third-party login reply. No member of it is read in the app.
 */
public class UserBean {
}
