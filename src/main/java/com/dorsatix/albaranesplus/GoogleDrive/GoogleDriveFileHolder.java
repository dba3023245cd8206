package com.dorsatix.albaranesplus.GoogleDrive;

/**
 * A file or folder found or created on Google Drive: its id and name.
 */
public class GoogleDriveFileHolder {

    private String id;
    private String name;

    public GoogleDriveFileHolder(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
