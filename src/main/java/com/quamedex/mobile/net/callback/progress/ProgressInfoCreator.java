/*
 * Rebuilds ProgressInfo objects from a Parcel and allocates ProgressInfo arrays, as Android's
 * Parcelable unpacking requires.
 */
package com.quamedex.mobile.net.callback.progress;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressInfoCreator implements Parcelable.Creator<ProgressInfo> {
    @Override
    public ProgressInfo createFromParcel(Parcel in) {
        return new ProgressInfo(in);
    }

    @Override
    public ProgressInfo[] newArray(int size) {
        return new ProgressInfo[size];
    }
}
