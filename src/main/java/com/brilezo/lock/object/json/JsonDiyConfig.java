package com.brilezo.lock.object.json;

/**
 * The configuration of one DIY resource, kept as Gson JSON in the diyresconfig table and in the
 * resource's config file.
 */
public class JsonDiyConfig {
    private String resid;
    private int resType;
    private int state;
    private int iconstate;
    private long updatetime;
    private long createtime;
    /** The icon's file name in the DIY scene's icon folder. */
    private String iconName;

    public String getResid() {
        return resid;
    }

    public int getResType() {
        return resType;
    }

    public int getState() {
        return state;
    }

    public int getIconstate() {
        return iconstate;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
