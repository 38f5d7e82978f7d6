/*
 * Stand-in for the app store's update library (com.qihoo.appstore.updatelib, not served by any
 * registry): the answer of an update check, filled from the JSON of the catalogue stand-in's
 * GET /api/update. Only the fields the app reads.
 */
package com.qihoo.appstore.updatelib;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    public boolean isNewVersion;
    public String versioName;
    public int versionCode;
    public String updateComment;
    public long size;
    public boolean isPatchUpdate;
    public long patchUpdateSize;
    public String downloadUrl;

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            AppInfo info = new AppInfo();
            info.isNewVersion = in.readInt() != 0;
            info.versioName = in.readString();
            info.versionCode = in.readInt();
            info.updateComment = in.readString();
            info.size = in.readLong();
            info.isPatchUpdate = in.readInt() != 0;
            info.patchUpdateSize = in.readLong();
            info.downloadUrl = in.readString();
            return info;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(isNewVersion ? 1 : 0);
        out.writeString(versioName);
        out.writeInt(versionCode);
        out.writeString(updateComment);
        out.writeLong(size);
        out.writeInt(isPatchUpdate ? 1 : 0);
        out.writeLong(patchUpdateSize);
        out.writeString(downloadUrl);
    }
}
