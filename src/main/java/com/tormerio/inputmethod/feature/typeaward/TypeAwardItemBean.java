/*
 * A parcelable value object holding a timestamp, a type string and a sub-index, which Android can
 * pass between components through a Parcel via CREATOR.
 */
package com.tormerio.inputmethod.feature.typeaward;

import android.os.Parcel;
import android.os.Parcelable;

import com.keyboard.colorkeyboard.DebugLog;

public class TypeAwardItemBean implements Parcelable {
    public final long time;
    public final String type;
    public final int subIndex;

    public TypeAwardItemBean(long time, String type, int subIndex) {
        this.time = time;
        this.type = type;
        this.subIndex = subIndex;
        // Only this constructor logs; objects rebuilt from a Parcel by the other constructor are
        // not logged.
        DebugLog.log("TypeAwardDebug", "TypeAwardItemBean init: " + toString());
    }

    /**
     * Fields must be read in the same order writeToParcel writes them (long, String, int), or the
     * values come out shifted and wrong.
     */
    protected TypeAwardItemBean(Parcel in) {
        time = in.readLong();
        type = in.readString();
        subIndex = in.readInt();
    }

    public static final Creator<TypeAwardItemBean> CREATOR = new Creator<TypeAwardItemBean>() {
        @Override
        public TypeAwardItemBean createFromParcel(Parcel in) {
            return new TypeAwardItemBean(in);
        }

        @Override
        public TypeAwardItemBean[] newArray(int size) {
            return new TypeAwardItemBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The time field is left out of this text.
        return "type: " + type + " subIndex: " + subIndex;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeString(type);
        dest.writeInt(subIndex);
    }
}
