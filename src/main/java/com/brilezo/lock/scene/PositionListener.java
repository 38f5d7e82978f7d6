/*
 * Receives a position fetch outcome: success flag and result, null on failure.
 */
package com.brilezo.lock.scene;

import com.telmerex.locker.api.dtd.app.AppPositionResult;

public interface PositionListener {
    void onPositionResult(boolean success, AppPositionResult result);
}
