package com.telmerex.locker.api.dtd.selectness;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * Three independent code lists. Each is null until its setter runs and is kept by reference, so
 * later changes to the caller's list show through.
 */
public class SelectnessSceneCodeListResult extends BaseResult{

    private static final long serialVersionUID = -3513569470736019553L;

    private List<Long> hots;
    
    private List<Long> tops;
    
    private List<Long> weeklys;

    /**
     * @return the hots
     */
    public List<Long> getHots() {
        return hots;
    }

    /**
     * @return the tops
     */
    public List<Long> getTops() {
        return tops;
    }

    /**
     * @return the weeklys
     */
    public List<Long> getWeeklys() {
        return weeklys;
    }

    /**
     * @param hots the hots to set
     */
    public void setHots(List<Long> hots) {
        this.hots = hots;
    }

    /**
     * @param tops the tops to set
     */
    public void setTops(List<Long> tops) {
        this.tops = tops;
    }

    /**
     * @param weeklys the weeklys to set
     */
    public void setWeeklys(List<Long> weeklys) {
        this.weeklys = weeklys;
    }

}
