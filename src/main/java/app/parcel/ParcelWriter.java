/*
 * Frames fields for VersionedParcel inside an Android Parcel: each field is a size int, then its
 * key int, then the payload, and the size is patched in once the field closes. Reading walks these
 * frames from startPosition up to endPosition, jumping by each stored size until the wanted key
 * turns up. Sub-parcels share the parcel and the reflection caches.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

public class ParcelWriter extends VersionedParcel {
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;
    public final SparseIntArray offsets;
    public int currentKey = -1;
    public int nextPosition = 0;
    public int currentField = -1;

    public ParcelWriter(Parcel parcel, int start, int end, String prefix, ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache, ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.offsets = new SparseIntArray();
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.nextPosition = this.startPosition;
        this.prefix = prefix;
    }

    public ParcelWriter(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    @Override
    public void closeField() {
        // currentKey stays -1 until the first setOutputField, so closing before any field writes
        // nothing.
        if (this.currentKey >= 0) {
            int objectOffset = this.offsets.get(this.currentKey);
            int pos = this.parcel.dataPosition();
            this.parcel.setDataPosition(objectOffset);
            // The size spans both header and payload: a header at 100 with the position now at 120
            // stores 20.
            this.parcel.writeInt(pos - objectOffset);
            this.parcel.setDataPosition(pos);
        }
    }

    @Override
    public VersionedParcel createSubParcel() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int i = this.nextPosition;
        // Before any frame is read, nextPosition equals startPosition, so the child is bounded by
        // this parcel's end instead.
        if (i == this.startPosition) {
            i = this.endPosition;
        }
        return new ParcelWriter(parcel, dataPosition, i, this.prefix + "  ", this.mReadCache, this.mWriteCache, this.mParcelizerCache);
    }

    @Override
    public boolean readField(int key) {
        while (true) {
            if (this.nextPosition < this.endPosition) {
                int tempCurrentField = this.currentField;
                if (tempCurrentField == key) {
                    return true;
                }
                // Keys are compared as decimal strings; the starting value -1 sorts before any
                // non-negative key, so the first frame is always read.
                if (String.valueOf(tempCurrentField).compareTo(String.valueOf(key)) <= 0) {
                    this.parcel.setDataPosition(this.nextPosition);
                    int fieldSize = this.parcel.readInt();
                    this.currentField = this.parcel.readInt();
                    // The position is left just after the header, ready for the payload, while
                    // nextPosition points at the next frame.
                    this.nextPosition += fieldSize;
                } else {
                    return false;
                }
            } else {
                return this.currentField == key;
            }
        }
    }

    @Override
    public void setOutputField(int key) {
        closeField();
        this.currentKey = key;
        // The header offset is kept so closeField can go back and overwrite the zero size.
        this.offsets.put(key, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(key);
    }
}
