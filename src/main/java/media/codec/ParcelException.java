/*
 * RuntimeException for Parcel errors; the Parcel constructor appends the parcel's current read
 * position and its data size to the message.
 */
package media.codec;

import android.os.Parcel;

public class ParcelException extends RuntimeException {
    public ParcelException(String message, Parcel parcel) {
        // Example: message "bad tag" at position 8 of 64 gives "bad tag Parcel: pos=8 size=64".
        // The computed length only presizes the builder: 13 and 6 are the lengths of " Parcel:
        // pos=" and " size=".
        super(new StringBuilder(String.valueOf(message).length() + 13 + String.valueOf(parcel.dataPosition()).length() + 6 + String.valueOf(parcel.dataSize()).length()).append(message).append(" Parcel: pos=").append(parcel.dataPosition()).append(" size=").append(parcel.dataSize()).toString());
    }

    public ParcelException() {
    }

    public ParcelException(String str) {
        super(str);
    }

    public ParcelException(String str, Throwable th) {
        super(str, th);
    }

    public ParcelException(Throwable th) {
        super(th);
    }
}
