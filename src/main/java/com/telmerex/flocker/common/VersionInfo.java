/*
 * Exposes a version string: "2" when Config.isModel4 is set, otherwise "1".
 */
package com.telmerex.flocker.common;

public interface VersionInfo {
    public static final String version = Config.isModel4 ? "2" : "1";
}
