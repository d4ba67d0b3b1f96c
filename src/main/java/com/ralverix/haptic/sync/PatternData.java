package com.ralverix.haptic.sync;

import android.os.Parcel;

/**
 * One entry of a pattern list as SyncController sends it: the member text of a version 1 HE
 * object ({@code "Pattern":[...]}).
 */
public class PatternData {

    public final String content;

    public PatternData(Parcel parcel) {
        this.content = parcel.readString();
    }

    /** A parcel holding content, read from its start. */
    static Parcel toParcel(String content) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(content);
        parcel.setDataPosition(0);
        return parcel;
    }
}
