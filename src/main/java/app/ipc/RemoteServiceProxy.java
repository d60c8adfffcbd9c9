package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for client-side remote service proxies.
 */
public class RemoteServiceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteServiceProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Sends {@code request} to the remote service and returns the reply.
     *
     * <p>The request parcel is always recycled. The reply is recycled if a
     * runtime exception is thrown; otherwise it is owned by the caller.</p>
     */
    protected final Parcel transactAndReadReply(int code, Parcel request) throws RemoteException {
        // The reply comes from the parcel pool, so on success the caller must recycle it.
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code, request, reply, 0);
            // Rethrows an exception written by the remote side, so a failure surfaces here instead
            // of as reply data.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
        return reply;
    }

    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        // The remote side checks this token before reading arguments, so it must be written first.
        request.writeInterfaceToken(descriptor);
        return request;
    }
}
