/*
 * Keeps each classroom area's switches in its own holder class. Each holder creates its flags
 * once, in final fields, so everything that reads or writes one holder instance works on the same
 * objects.
 */
package com.velnovio.data_module.config;

import com.velnovio.data_module.config.component.BooleanFlag;

/**
 * The classroom UI's switch groups that the templates set and the toolbars read: features, whiteboard tools, side
 * panels, and which toolbar buttons are shown.
 */
public final class UiConfig {

    /**
     * Each getter returns the same BooleanFlag on every call, so a value set through it is what
     * later readers see.
     */
    public static final class Features {
        private final BooleanFlag display = new BooleanFlag();
        private final BooleanFlag interact = new BooleanFlag();
        private final BooleanFlag media = new BooleanFlag();
        private final BooleanFlag record = new BooleanFlag();
        private final BooleanFlag floating = new BooleanFlag();
        private final BooleanFlag base = new BooleanFlag();

        public BooleanFlag getDisplayFeature() { return display; }
        public BooleanFlag getInteractFeature() { return interact; }
        public BooleanFlag getMediaFeature() { return media; }
        public BooleanFlag getRecordFeature() { return record; }
        /**
         * Named getFloatFeature, but backed by the field floating.
         */
        public BooleanFlag getFloatFeature() { return floating; }
        public BooleanFlag getBaseFeature() { return base; }
    }

    /**
     * These are whiteboard tool switches. Tools.pen is unrelated to ToolbarButtons.pen below.
     */
    public static final class Tools {
        private final BooleanFlag text = new BooleanFlag();
        private final BooleanFlag pointer = new BooleanFlag();
        private final BooleanFlag eraser = new BooleanFlag();
        private final BooleanFlag pen = new BooleanFlag();
        private final BooleanFlag clear = new BooleanFlag();
        private final BooleanFlag shape = new BooleanFlag();

        public BooleanFlag getTextTool() { return text; }
        public BooleanFlag getPointerTool() { return pointer; }
        public BooleanFlag getEraserTool() { return eraser; }
        public BooleanFlag getPenTool() { return pen; }
        public BooleanFlag getClearTool() { return clear; }
        public BooleanFlag getShapeTool() { return shape; }
    }

    public static final class Panels {
        private final BooleanFlag sidePanel = new BooleanFlag();

        public BooleanFlag getSidePanel() { return sidePanel; }
    }

    /**
     * Unlike the BooleanFlag groups, this is a plain mutable field that starts true, so a toolbar
     * button shows unless something turns it off.
     */
    public static final class Visible {
        public boolean visible = true;
    }

    /**
     * The Visible objects are final and created once, but their visible field can be changed
     * freely through any reference.
     */
    public static final class ToolbarButtons {
        public final Visible setting = new Visible();
        public final Visible chat = new Visible();
        public final Visible userList = new Visible();
        public final Visible handUp = new Visible();
        public final Visible pen = new Visible();
        public final Visible bottomSwitch = new Visible();
        public final Visible tools = new Visible();
    }
}
