/*
 * Two board fit modes, made Parcelable by writing the constant's ordinal as an int.
 */
package com.velnovio.eduui.whiteboard.bean;

import android.os.Parcel;
import android.os.Parcelable;

public enum AgoraBoardFitMode implements Parcelable {
    Auto,
    Retain;
    public static final Creator<AgoraBoardFitMode> CREATOR = new Creator<AgoraBoardFitMode>() {
        @Override
        public AgoraBoardFitMode createFromParcel(Parcel in) {
            // The int is used as an index into values(): 0 gives Auto and 1 gives Retain.
            // Reordering the constants changes what stored parcels decode to.
            return AgoraBoardFitMode.values()[in.readInt()];
        }

        @Override
        public AgoraBoardFitMode[] newArray(int size) {
            return new AgoraBoardFitMode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
