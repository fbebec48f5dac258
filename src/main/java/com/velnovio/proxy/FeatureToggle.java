/*
 * Contract for a switch that can be read, set and checked for being active.
 */
package com.velnovio.proxy;

public interface FeatureToggle {
    boolean isEnabled();
    void setEnabled(boolean enabled);
    boolean isActive();
}
