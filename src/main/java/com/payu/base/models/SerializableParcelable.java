package com.payu.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcels a model by serialising it whole, so that every subclass, whatever fields it adds,
 * is read back as its own class through this one CREATOR.
 */
public abstract class SerializableParcelable implements Parcelable, Serializable {

    public static final Creator<Parcelable> CREATOR = new Creator<Parcelable>() {
        @Override
        public Parcelable createFromParcel(Parcel source) {
            return (Parcelable) source.readSerializable();
        }

        @Override
        public Parcelable[] newArray(int size) {
            return new Parcelable[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, only the serialised object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field a subclass adds must be Serializable, or writing the parcel throws.
        dest.writeSerializable(this);
    }
}
