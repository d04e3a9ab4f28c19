// Stand-in for the expansion downloader library: the client's end of the service connection.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** Whether the stub is bound to the service. */
    boolean isConnected();

    /** Binds to the service. */
    void connect(Context c);

    /** The Messenger on which the service reaches the client. */
    Messenger getMessenger();

    /** Unbinds from the service. */
    void disconnect(Context c);
}
