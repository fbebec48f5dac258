/*
 * Base for one public on/off switch, enabled by default.
 */
package com.velnovio.data_module.config.component;

public class BooleanFlag {
    public boolean enabled = true;
}
