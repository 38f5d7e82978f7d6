/*
 * A category carries a name, a numeric code, an image and an integer sort key. Only getters exist,
 * so once Gson has filled the fields, callers can read them but not change them.
 */
package com.telmerex.locker.api.dtd;

import java.io.Serializable;

/**
 * One scene category ("label").
 */
public class LabelData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String labelName;
    private int labelCode;
    private String labelImage;
    private int labelSort;

    public String getLabelName() {
        return labelName;
    }

    public int getLabelCode() {
        return labelCode;
    }

    public String getLabelImage() {
        return labelImage;
    }

    public int getLabelSort() {
        return labelSort;
    }
}
