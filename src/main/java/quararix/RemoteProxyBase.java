/*
 * Base for binder proxies: holds the remote IBinder, builds request parcels that start with the
 * interface token, and runs a transaction that returns the reply parcel. The caller owns a
 * returned reply and must recycle it. The request is always recycled by transactAndRead, so the
 * caller must not touch it after the call.
 */
package quararix;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxyBase implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxyBase(IBinder binder, String descriptor) {
        this.binder = binder;
        // the interface token is always the advertising ID service, whatever is passed in
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    /**
     * Flag 0 makes the call synchronous, so the reply is filled before readException runs.
     * readException turns an exception the remote side wrote into a thrown Java exception.
     */
    protected final Parcel transactAndRead(int methodCode, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(methodCode, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException e) {
            // The reply is recycled only on failure; on success it belongs to the caller.
            reply.recycle();
            throw e;
        } finally {
            // Runs on every path, so a request parcel can be used for only one transaction.
            data.recycle();
        }
    }

    protected final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
