package com.garbenia.booking.model.suggesstion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local picture picked for a complaint, opinion or praise form: its path, its file name and
 * whether it is selected in the picker. Passed between screens as a Parcelable.
 */
public class Image implements Parcelable {
    private String path;
    private String name;
    private boolean select;

    public Image(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Two images are equal when their paths are, so a picture that came back through a parcel
     * is still found in a list of selected ones.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Image) {
            Image other = (Image) o;
            return path == null ? other.path == null : path.equals(other.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeByte((byte) (select ? 1 : 0));
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {

        @Override
        public Image createFromParcel(Parcel in) {
            Image image = new Image(in.readString(), in.readString());
            image.select = in.readByte() != 0;
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
