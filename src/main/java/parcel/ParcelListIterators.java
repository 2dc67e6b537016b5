package parcel;

import android.os.Parcel;

import java.util.Iterator;
import java.util.List;

public final class ParcelListIterators {
    // Writes the list size to the parcel and returns an iterator for writing the elements.
    public static Iterator writeSizeAndIterate(List list, Parcel out) {
        // Size precedes the elements so a reader knows how many follow.
        out.writeInt(list.size());
        return list.iterator();
    }
}
