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

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The file name of the resource's icon under /DockLock_Full/Scene1/Icons/. */
    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
