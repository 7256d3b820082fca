/*
 * Carries a mould between screens as a Parcelable. writeToParcel and the Parcel constructor handle
 * the same fields in the same order, and CREATOR rebuilds the object.
 */
package com.torvetec.module.figureedit.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A figure mould: its preview, its resource zip and whether it needs VIP.
 */
public class MouldBean implements Parcelable {
    public String id;
    public boolean vip;
    public String icon;
    public String previewUrl;
    public String resourceUrl;
    /** Preview height / width. */
    public float ratio = 1.0f;

    public MouldBean() {
    }

    protected MouldBean(Parcel in) {
        // The read order must match writeToParcel exactly; a change to one needs the same change
        // to the other.
        id = in.readString();
        // The flag travels as one byte: 1 for VIP, 0 otherwise.
        vip = in.readByte() != 0;
        icon = in.readString();
        previewUrl = in.readString();
        resourceUrl = in.readString();
        ratio = in.readFloat();
    }

    /**
     * A mould is usable when it has an id and a resource.
     */
    public boolean isEnabled() {
        // Null and empty both count as missing, e.g. an id with an empty resourceUrl is not
        // enabled.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(resourceUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (vip ? 1 : 0));
        dest.writeString(icon);
        dest.writeString(previewUrl);
        dest.writeString(resourceUrl);
        dest.writeFloat(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MouldBean> CREATOR = new Creator<MouldBean>() {
        @Override
        public MouldBean createFromParcel(Parcel in) {
            return new MouldBean(in);
        }

        @Override
        public MouldBean[] newArray(int size) {
            return new MouldBean[size];
        }
    };
}
