package com.garsalor.android;

/**
 * package `com.garsalor.android`
 *
 * Global config
 */
public class Config {
    /**
     * When true, app logging is off and analytics reporting is on.
     */
    public static boolean isRelease = true;

    public static final int DEFAULT_JOB_RETRY_COUNT = 5;
}
