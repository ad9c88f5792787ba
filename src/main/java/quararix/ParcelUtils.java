package quararix;

import android.os.Parcel;

/**
 * Booleans in binder parcels, written as an int: 1 for true, 0 for false.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }
}
