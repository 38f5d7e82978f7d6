package com.brilezo.lock.bean;

/**
 * State kept in the inner file: the scene it belongs to and its status (1 locks on screen off).
 */
public class InnerFileBean {
    public int sceneid;
    public int status;
}
