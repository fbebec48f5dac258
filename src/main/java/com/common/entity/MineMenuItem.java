/*
 * Mutable menu entry with int icon and name, a line flag and a MineFragment.ItemType; with no
 * constructor, fields read 0, false and null until their setters run.
 */
package com.common.entity;

import com.jalnelia.aclass.fragment.MineFragment;

public class MineMenuItem {
    private int icon, name;
    private boolean isLine;
    private MineFragment.ItemType type;

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }

    public MineFragment.ItemType getType() {
        return type;
    }

    public boolean isLine() {
        return isLine;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLine(boolean line) {
        isLine = line;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setType(MineFragment.ItemType type) {
        this.type = type;
    }
}
