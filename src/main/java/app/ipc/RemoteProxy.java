/*
 * Base for hand-written Binder client proxies. Subclasses start each call with newRequestParcel,
 * which writes the interface token first, then write their arguments and send with
 * transactAndRead. That method consumes the request and returns a reply the caller must read and
 * recycle.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {

    private final String descriptor;
    private final IBinder binder;

    protected RemoteProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    protected final Parcel newRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Flags 0 make a blocking two-way call, and readException rethrows any exception the remote
     * side wrote. The request is always recycled; the reply is recycled only on failure.
     */
    protected final Parcel transactAndRead(int transactionCode, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(
                    transactionCode,
                    request,
                    reply,
                    0
            );
            reply.readException();
        } catch (RuntimeException | RemoteException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }

        return reply;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
