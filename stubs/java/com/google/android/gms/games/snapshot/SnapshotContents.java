package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stand-in for an open Play Games saved game's bytes; a copy goes in and out. */
public class SnapshotContents {
    private byte[] data;

    SnapshotContents(byte[] data) {
        this.data = data;
    }

    public void writeBytes(byte[] bytes) {
        data = bytes.clone();
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }
}
