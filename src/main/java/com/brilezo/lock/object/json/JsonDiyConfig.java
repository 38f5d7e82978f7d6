/*
 * A Gson-mapped bean for one DIY resource. It holds the resource's identity (resid, resType,
 * state), its icon (URL, state, file name), two time stamps, and the fields that track a download,
 * either as one package or as a list of parts. It has no logic, only plain getters and setters, so
 * every rule about these values lives in the code that reads and writes it.
 */
package com.brilezo.lock.object.json;

/**
 * The configuration of one DIY resource, kept as Gson JSON in the diyresconfig table and in the
 * resource's config file.
 */
public class JsonDiyConfig {
    // The download state of the resource: its package (downUrl, ressize, server
    // version sVer) or its parts (urlList, urlsize, urlVer, from downIdx on), the version cVer it
    // has, and the bytes done.
    private String name;
    private String iconUrl;
    private String downUrl;
    private int downIdx;
    private int cVer;
    private int sVer;
    private long ressize;
    /**
     * downsize, downedsize and downingsize have setters but no getters here. Gson reads and writes
     * private fields directly, so they still go into and come back from the JSON.
     */
    private long downsize;
    private long downedsize;
    private long downingsize;
    /**
     * Gson fills only the keys the JSON holds. A config without them keeps 0, false or null here,
     * so it reads as cVer 0 and sVer 0, with both flags false and no URL list.
     */
    private boolean datagot;
    private boolean urlgot;
    private String[] urlList;
    private long[] urlsize;
    private int[] urlVer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public int getDownIdx() {
        return downIdx;
    }

    public void setDownIdx(int downIdx) {
        this.downIdx = downIdx;
    }

    public int getcVer() {
        return cVer;
    }

    public void setcVer(int cVer) {
        this.cVer = cVer;
    }

    public int getsVer() {
        return sVer;
    }

    public void setsVer(int sVer) {
        this.sVer = sVer;
    }

    public long getRessize() {
        return ressize;
    }

    public void setRessize(long ressize) {
        this.ressize = ressize;
    }

    public void setDownsize(long downsize) {
        this.downsize = downsize;
    }

    public void setDownedsize(long downedsize) {
        this.downedsize = downedsize;
    }

    public void setDowningsize(long downingsize) {
        this.downingsize = downingsize;
    }

    public boolean isDatagot() {
        return datagot;
    }

    public void setDatagot(boolean datagot) {
        this.datagot = datagot;
    }

    public boolean isUrlgot() {
        return urlgot;
    }

    public void setUrlgot(boolean urlgot) {
        this.urlgot = urlgot;
    }

    /**
     * This returns the stored array itself, not a copy, so writing into it changes this config.
     * The same holds for getUrlsize and getUrlVer, and the setters keep the caller's array rather
     * than copying it.
     */
    public String[] getUrlList() {
        return urlList;
    }

    public void setUrlList(String[] urlList) {
        this.urlList = urlList;
    }

    public long[] getUrlsize() {
        return urlsize;
    }

    public void setUrlsize(long[] urlsize) {
        this.urlsize = urlsize;
    }

    public int[] getUrlVer() {
        return urlVer;
    }

    public void setUrlVer(int[] urlVer) {
        this.urlVer = urlVer;
    }

    public void setIconstate(int iconstate) {
        this.iconstate = iconstate;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    /**
     * These are declared after the methods but are serialized like the fields above. resid is what
     * FaceStore passes to DiyConfigDao.getConfig to find this row.
     */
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

    /**
     * This takes a bare file name, such as FaceStore's millisecond-stamped ".pic" name; the folder
     * is not part of it.
     */
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }
}
