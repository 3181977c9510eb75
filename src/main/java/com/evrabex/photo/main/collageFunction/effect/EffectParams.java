/*
 * Holds the two effect choices as plain ints. They can be copied from another instance, compared,
 * reset to the "none" index and carried in a Parcel.
 */
package com.evrabex.photo.main.collageFunction.effect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chosen texture and light overlay; index 0 is "none".
 */
public class EffectParams implements Parcelable {
    public int textureIndex;
    public int overlayIndex;

    public EffectParams() {
    }

    public EffectParams(EffectParams other) {
        copyFrom(other);
    }

    public void copyFrom(EffectParams other) {
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
    }

    /**
     * True when either index differs. For example, texture 2 with overlay 0 differs from texture 2
     * with overlay 1.
     */
    public boolean differsFrom(EffectParams other) {
        return textureIndex != other.textureIndex || overlayIndex != other.overlayIndex;
    }

    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel: texture first, then
        // overlay.
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel source) {
            EffectParams params = new EffectParams();
            params.textureIndex = source.readInt();
            params.overlayIndex = source.readInt();
            return params;
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
