// Stand-in for the expansion downloader library: turns IDownloaderService calls into messages to the service.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    /** Message codes the service handles. */
    public static final int MSG_PAUSE = 1;
    public static final int MSG_CONTINUE = 2;
    /** arg1: the flags. */
    public static final int MSG_SET_FLAGS = 3;
    /** replyTo: the client's Messenger. */
    public static final int MSG_CLIENT_UPDATED = 4;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            public void requestPauseDownload() {
                send(MSG_PAUSE, 0, null);
            }

            public void requestContinueDownload() {
                send(MSG_CONTINUE, 0, null);
            }

            public void setDownloadFlags(int flags) {
                send(MSG_SET_FLAGS, flags, null);
            }

            public void onClientUpdated(Messenger client) {
                send(MSG_CLIENT_UPDATED, 0, client);
            }

            private void send(int what, int arg1, Messenger replyTo) {
                Message m = Message.obtain(null, what, arg1, 0);
                m.replyTo = replyTo;
                try {
                    service.send(m);
                } catch (RemoteException e) {
                    // the service is gone: nothing to tell it
                }
            }
        };
    }
}
