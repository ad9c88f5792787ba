/*
 * Declares the binder methods that the advertising identifier proxy implements: reading the ID,
 * reading the tracking limit, and sending a boolean flag.
 */
package quararix;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {

    String getId() throws RemoteException;
    boolean isAdTrackingLimited() throws RemoteException;
    boolean sendBooleanFlag(boolean updateBooleanFlag) throws RemoteException;
}
