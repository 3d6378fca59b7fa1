/*
 * Holds a copy of a location fix in plain public fields and makes it Parcelable. The Location
 * constructor takes the elapsed-realtime stamp from the fix on API 17 and above and from the
 * current clock otherwise, and it reads the satellite count from the extras when present.
 * writeToParcel and the Parcel constructor must keep the same field order, because reading is
 * purely positional.
 */
package app.measurement.collect;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class TimeFixedLocation implements Parcelable {

    public String mProvider;
    /**
     * Milliseconds since boot, 0 until set.
     */
    public long mElapsedRealTimeMillis = 0;
    public long mTimeMillis = 0;
    public double mLatitude = 0;
    public double mLongitude = 0;
    public double mAltitude = 0;
    public float mSpeed = 0;
    public float mBearing = 0;
    public float mAccuracy = 0;
    /**
     * -1 marks an unknown satellite count, both by default and when the extras lack the satellites
     * key.
     */
    public int mSatelliteCount = -1;
    public boolean mIsFromMockProvider;

    /**
     * Every other field keeps its default, e.g. coordinates of 0 and a satellite count of -1.
     */
    public TimeFixedLocation(String provider) {
        mProvider = provider;
    }

    @SuppressLint("NewApi")
    public TimeFixedLocation(final Location location) {
        mProvider = location.getProvider();
        if (Build.VERSION.SDK_INT >= 17) {
            // Nanoseconds are truncated to milliseconds, e.g. 123456789 ns becomes 123 ms.
            mElapsedRealTimeMillis =
                    TimeUnit.MILLISECONDS.convert(location.getElapsedRealtimeNanos(), TimeUnit.NANOSECONDS);
        } else {
            // Below API 17 the stamp is the time of conversion, not the time of the fix.
            mElapsedRealTimeMillis = SystemClock.elapsedRealtime();
        }
        mTimeMillis = location.getTime();
        mAccuracy = location.getAccuracy();
        mLatitude = location.getLatitude();
        mLongitude = location.getLongitude();
        mAltitude = location.getAltitude();
        mSpeed = location.getSpeed();
        mBearing = location.getBearing();
        if (Build.VERSION.SDK_INT >= 18) {
            // Below API 18 the mock flag stays false.
            mIsFromMockProvider = location.isFromMockProvider();
        }

        if (location.getExtras() != null) {
            mSatelliteCount = location.getExtras().getInt("satellites", -1);
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them.
     */
    public TimeFixedLocation(Parcel in) {
        mProvider = in.readString();
        mElapsedRealTimeMillis = in.readLong();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAltitude = in.readDouble();
        mSpeed = in.readFloat();
        mBearing = in.readFloat();
        mAccuracy = in.readFloat();
        mSatelliteCount = in.readInt();
        // The flag travels as an int: 1 for true, 0 for false.
        mIsFromMockProvider = in.readInt() == 1;
    }

    @Override
    public String toString() {
        return "TimeFixedLocation{" +
                "mProvider='" + mProvider + '\'' +
                ", mElapsedRealTimeMillis=" + mElapsedRealTimeMillis +
                ", mTimeMillis=" + mTimeMillis +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mAltitude=" + mAltitude +
                ", mSpeed=" + mSpeed +
                ", mBearing=" + mBearing +
                ", mAccuracy=" + mAccuracy +
                ", mSatelliteCount=" + mSatelliteCount +
                ", mIsFromMockProvider=" + mIsFromMockProvider +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mProvider);
        dest.writeLong(mElapsedRealTimeMillis);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeDouble(mAltitude);
        dest.writeFloat(mSpeed);
        dest.writeFloat(mBearing);
        dest.writeFloat(mAccuracy);
        dest.writeInt(mSatelliteCount);
        dest.writeInt(mIsFromMockProvider ? 1 : 0);
    }

    /**
     * CREATOR is the static field the Parcelable contract requires for rebuilding instances and
     * arrays.
     */
    public static final Parcelable.Creator<TimeFixedLocation> CREATOR
            = new Parcelable.Creator<TimeFixedLocation>() {
        @Override
        public TimeFixedLocation createFromParcel(Parcel in) {
            return new TimeFixedLocation(in);
        }

        @Override
        public TimeFixedLocation[] newArray(int size) {
            return new TimeFixedLocation[size];
        }
    };

}
