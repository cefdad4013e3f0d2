/*
 * Describes a folder by path, album path and name plus a list of Image entries. Equality and
 * hashing use the path alone, so name, albumPath and images never affect them.
 */
package com.garbenia.booking.model;

import com.garbenia.booking.model.suggesstion.Image;

import java.util.ArrayList;

public class ImageFolder {

    private String path;
    private String albumPath;
    private String name;
    /**
     * Created empty with each instance and never replaced, since no setter exists; images are
     * added through the list getImages returns.
     */
    private ArrayList<Image> images = new ArrayList<Image>();

    /**
     * Two folders are equal when their paths match, ignoring case.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ImageFolder) {
            ImageFolder other = (ImageFolder) o;
            // A null path on either side equals only another null path.
            if (other.getPath() == null || this.path == null) {
                return other.getPath() == this.path;
            }
            return other.getPath().toLowerCase().equals(this.path.toLowerCase());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the lower-cased path so that "/DCIM" and "/dcim" share a hash, as equals
        // requires; a null path hashes to 0.
        return this.path == null ? 0 : this.path.toLowerCase().hashCode();
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumPath() {
        return this.albumPath;
    }

    public ArrayList<Image> getImages() {
        return this.images;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }
}
