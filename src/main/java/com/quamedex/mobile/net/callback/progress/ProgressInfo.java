/*
 * Carries the progress of one transfer task, keyed by an immutable taskId, and is Parcelable so
 * Android can pass it in a Parcel. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.quamedex.mobile.net.callback.progress;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressInfo implements Parcelable {
    /**
     * Creator that Android uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ProgressInfo> CREATOR = new ProgressInfoCreator();
    public long currentBytes;
    public long contentLength;
    public long eachBytes;
    public long intervalTime;
    public final long taskId;
    public boolean finished;

    public ProgressInfo(long id) {
        this.taskId = id;
    }

    public String toString() {
        return "ProgressInfo{id=" + this.taskId + ", currentBytes=" + this.currentBytes + ", contentLength="
                + this.contentLength + ", eachBytes=" + this.eachBytes
                + ", intervalTime=" + this.intervalTime + ", finish=" + this.finished + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is currentBytes, contentLength, intervalTime, eachBytes, taskId,
        // finished, and it must match the Parcel constructor; reordering one side without the
        // other swaps values silently.
        parcel.writeLong(this.currentBytes);
        parcel.writeLong(this.contentLength);
        parcel.writeLong(this.intervalTime);
        parcel.writeLong(this.eachBytes);
        parcel.writeLong(this.taskId);
        // finished is carried as a single byte, 1 for true and 0 for false.
        parcel.writeByte(this.finished ? (byte) 1 : 0);
    }

    public ProgressInfo(Parcel parcel) {
        this.currentBytes = parcel.readLong();
        this.contentLength = parcel.readLong();
        this.intervalTime = parcel.readLong();
        this.eachBytes = parcel.readLong();
        this.taskId = parcel.readLong();
        this.finished = parcel.readByte() != 0;
    }
}
