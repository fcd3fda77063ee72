/*
 * Carries only a path, written to a Parcel as one string and read back into a new instance through
 * CREATOR, so it can travel in an Intent or Bundle.
 */
package com.yx.basic.common.album.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** An image file on the device (its path); equal when the paths are. */
public class AlbumFile implements Parcelable {

    private String path;

    public AlbumFile() {
    }

    /**
     * Reads in the order writeToParcel writes; a field added to one must be added to the other at
     * the same place.
     */
    protected AlbumFile(Parcel in) {
        path = in.readString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumFile && Objects.equals(path, ((AlbumFile) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares paths only; a null path hashes to 0.
        return Objects.hashCode(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
