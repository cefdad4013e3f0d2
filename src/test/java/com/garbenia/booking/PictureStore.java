package com.garbenia.booking;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** Stands in for the phone's picture store (MediaStore images): read only; each test says what it lists. */
public abstract class PictureStore extends ContentProvider {

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
