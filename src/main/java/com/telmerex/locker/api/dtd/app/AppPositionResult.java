package com.telmerex.locker.api.dtd.app;

import com.telmerex.locker.api.dtd.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * The server's app positions; cached whole as JSON.
 */
public class AppPositionResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    private List<AppPosition> positions;

    /** One app and the place the server gives it. */
    public static class AppPosition implements Serializable {
        private static final long serialVersionUID = 1L;

        private long appId;
        private int appPos;
    }
}
