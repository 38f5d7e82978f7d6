/*
 * Holds app-wide static settings: storage paths under the external storage root, device-variant
 * flags and fixed request values. The flags compare thirdCode, inherited through Constants,
 * against 1, 2, 3, 4 and 13. Since thirdCode parses to 5, every isModel flag is false,
 * isOtherModel is true and isKnownModel is false.
 */
package com.telmerex.flocker.common;

import android.os.Environment;

public final class Config implements VersionInfo, Constants {
    public static final String rootDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    public static final String popAppImageDir = rootDir + "/DockLock_Full/PopAppImage/";
    public static final String labelDir = rootDir + "/DockLock_Full/label/";
    public static final String sceneDir = rootDir + "/DockLock_Full/Scene";
    public static final String sceneDataDir = rootDir + "/DockLock_Full/SceneData/";

    /**
     * Resolves to the same path as rootDir.
     */
    public static final String externalDir = Environment
            .getExternalStorageDirectory().getAbsolutePath();

    public static final boolean isModel13 = Config.thirdCode == 13;
    public static final boolean isModel2 = Config.thirdCode == 2;
    public static final boolean isModel1 = Config.thirdCode == 1;
    public static final boolean isModel4 = Config.thirdCode == 4;
    public static final boolean isModel3 = Config.thirdCode == 3;
    public static final boolean isOtherModel = (!isModel13 && !isModel2
            && !isModel1 && !isModel4 && !isModel3);
    /**
     * Only variant 3 drops the suffix, so here it is "_oppo".
     */
    public static final String oppoSuffix = isModel3 ? "" : "_oppo";
    public static final boolean isKnownModel = isModel3 || isModel4
            || isModel2 || isModel1 || isModel13;

    /**
     * Variant 3 omits the 4 entry; with thirdCode 5 the list is 5,6,10,2,1,7,11,4,3.
     */
    public static final String idList = "5,6,10,2,1,7,11," + (isModel3 ? "" : "4,") + 3;
    public static final String securityApps[] = { "com.qihoo360.mobilesafe",
            "com.tencent.qqpimsecure", "com.ijinshan.mguard",
            "com.lbe.security" };

    /** Scene catalogue request values: the app's channel, the row limit and the update flags. */
    public static final int channelCode = 1;
    public static final int defaultPageSize = 15;
    public static final long defaultFlags = 0L;
}
