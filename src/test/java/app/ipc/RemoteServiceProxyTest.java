/*
 * Drives RemoteServiceProxy against a local Binder under Robolectric, so requests, replies and
 * exceptions pass through real Parcels without a service.
 */
package app.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceProxyTest {
    /**
     * Both sides use this token; a mismatch would make enforceInterface reject the call.
     */
    static final String DESCRIPTOR = "com.w38s.IPrinterService";

    /** Plays the remote side: checks the token, then echoes twice the number or fails. */
    static class RemoteSide extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Reads the interface token first, so the test passes only if newRequestParcel wrote
            // it before the payload.
            data.enforceInterface(DESCRIPTOR);
            int value = data.readInt();
            // The second transaction code answers with an exception instead of a value.
            if (code == IBinder.FIRST_CALL_TRANSACTION + 1) {
                reply.writeException(new IllegalStateException("printer busy"));
                return true;
            }
            reply.writeNoException();
            // Doubles the argument, so 21 comes back as 42.
            reply.writeInt(value * 2);
            return true;
        }
    }

    static class Proxy extends RemoteServiceProxy {
        Proxy() {
            super(new RemoteSide(), DESCRIPTOR);
        }

        int call(int code, int value) throws Exception {
            Parcel request = newRequestParcel();
            request.writeInt(value);
            // The reply arrives with its exception header already consumed, so the next read is
            // the payload.
            Parcel reply = transactAndReadReply(code, request);
            try {
                return reply.readInt();
            } finally {
                // The caller owns the reply and recycles it even when reading fails.
                reply.recycle();
            }
        }
    }

    @Test
    public void sendsTokenFirstAndReturnsTheReply() throws Exception {
        assertEquals(42, new Proxy().call(IBinder.FIRST_CALL_TRANSACTION, 21));
    }

    @Test
    public void rethrowsTheRemoteException() {
        // The remote IllegalStateException must come back as the same type with its message.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new Proxy().call(IBinder.FIRST_CALL_TRANSACTION + 1, 1));
        assertEquals("printer busy", e.getMessage());
    }
}
