// Stand-in for the expansion downloader library: the requests a client sends to the service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Pauses the download. */
    void requestPauseDownload();

    /** Continues the download. */
    void requestContinueDownload();

    /** Flag 1 allows downloading over cellular. */
    void setDownloadFlags(int flags);

    /** Makes m the client that hears state changes; it gets the current state at once. */
    void onClientUpdated(Messenger m);
}
