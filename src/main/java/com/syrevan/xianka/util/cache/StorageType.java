package com.syrevan.xianka.util.cache;

/**
 * The kinds of file the app keeps in its cache, each in a folder of its own.
 */
public enum StorageType {
    TYPE_TEMP("temp");

    private final String folder;

    StorageType(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
