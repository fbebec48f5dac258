/* Stand-in for the debug-menu library com.lei.core (not served): the members the app calls, written from its callers. */
package com.lei.core.page;

import android.app.Application;

/**
 * Gives the debug menu the app whose pages it is shown on.
 */
public class AppPageProvider {

    private final Application application;

    public AppPageProvider(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
