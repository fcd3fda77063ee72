package com.yx.basic.common.album.data;

import java.util.ArrayList;

/** A folder of device images (the first one holds them all). */
public class AlbumFolder {

    private final String name;
    private final ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }
}
