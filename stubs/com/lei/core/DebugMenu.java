/* Stand-in for the debug-menu library com.lei.core (not served): the members the app calls, written from its callers. */
package com.lei.core;

import com.lei.core.page.AppPageProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The debug menu: app-wide actions by title (addAction) and the providers of per-page entries. This stand-in draws
 * no menu; start() only marks it started.
 */
public class DebugMenu {

    private static final Map<String, Runnable> actions = new LinkedHashMap<>();

    private final AppPageProvider pageProvider;
    private final RegisterProvider registerProvider;
    private final IgnoreProvider ignoreProvider;
    private boolean started;

    private DebugMenu(AppPageProvider pageProvider, RegisterProvider registerProvider, IgnoreProvider ignoreProvider) {
        this.pageProvider = pageProvider;
        this.registerProvider = registerProvider;
        this.ignoreProvider = ignoreProvider;
    }

    public static void addAction(String title, Runnable action) {
        actions.put(title, action);
    }

    public void start() {
        started = true;
    }

    public static class Builder {
        private AppPageProvider pageProvider;
        private RegisterProvider registerProvider;
        private IgnoreProvider ignoreProvider;

        public Builder setPageProvider(AppPageProvider pageProvider) {
            this.pageProvider = pageProvider;
            return this;
        }

        public Builder setRegisterProvider(RegisterProvider registerProvider) {
            this.registerProvider = registerProvider;
            return this;
        }

        public Builder setIgnoreProvider(IgnoreProvider ignoreProvider) {
            this.ignoreProvider = ignoreProvider;
            return this;
        }

        public DebugMenu build() {
            return new DebugMenu(pageProvider, registerProvider, ignoreProvider);
        }
    }
}
