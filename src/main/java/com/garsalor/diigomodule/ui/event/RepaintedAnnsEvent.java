/*
 * Carries only the page URL, stored as one public field.
 */
package com.garsalor.diigomodule.ui.event;

public class RepaintedAnnsEvent {
    public String loadPageUrl;

    public RepaintedAnnsEvent(String loadPageUrl) {
        this.loadPageUrl = loadPageUrl;
    }
}
