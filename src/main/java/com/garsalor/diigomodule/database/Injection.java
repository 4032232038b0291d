package com.garsalor.diigomodule.database;

/**
 * Single access point for the shared Repository.
 */
public class Injection {

    /**
     * Enables injection of data sources.
     */
    public static Repository provideDataRepository() {
        // Always returns the same instance that getInstance holds.
        return Repository.getInstance();
    }
}
