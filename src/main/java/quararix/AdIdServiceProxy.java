/*
 * Client-side binder proxy for the advertising identifier service interface. Each method gets a
 * token-stamped request parcel from RemoteProxyBase, sends it under a fixed transaction code,
 * reads one value from the reply and recycles the reply. RemoteProxyBase recycles the request
 * parcel. Remote exceptions come back through transactAndRead as Java exceptions.
 */
package quararix;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends RemoteProxyBase implements AdIdService {

    AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel _data = createRequestParcel();
        // Code 1 selects the remote method; the reply holds a single string, which may be null.
        Parcel _reply = transactAndRead(1, _data);
        String result = _reply.readString();
        _reply.recycle();
        return result;
    }

    @Override
    public final boolean isAdTrackingLimited() throws RemoteException {
        Parcel _data = createRequestParcel();
        // The codes must match the remote side's numbering; they are used as given.
        Parcel _reply = transactAndRead(6, _data);
        boolean result = ParcelUtils.readBoolean(_reply);
        _reply.recycle();
        return result;
    }

    @Override
    public final boolean sendBooleanFlag(boolean limitAdTracking) throws RemoteException {
        Parcel _data = createRequestParcel();
        // The flag is written after the interface token, which is the order the remote stub reads
        // it in.
        ParcelUtils.writeBoolean(_data, limitAdTracking);
        Parcel _reply = transactAndRead(2, _data);
        boolean result = ParcelUtils.readBoolean(_reply);
        _reply.recycle();
        return result;
    }
}
