// Stand-in (part of the Cast framework stand-in, see CastContext): a session with the cast device.
// Messages sent to the device are kept in receivedMessages, as the device received them.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import java.util.ArrayList;
import java.util.List;

public class CastSession {
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    /** Namespace and message of each message the device received, in order. */
    public final List<String[]> receivedMessages = new ArrayList<>();
    boolean connected;

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /** The device has no CastDevice record (it has no public constructor): null. */
    public CastDevice getCastDevice() {
        return null;
    }

    public boolean isConnected() {
        return connected;
    }

    public void sendMessage(String namespace, String message) {
        receivedMessages.add(new String[] {namespace, message});
    }
}
