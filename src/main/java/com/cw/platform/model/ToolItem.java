/*
 * Mutable pair of an icon resource id and a name for one pay center entry, set and read through
 * accessors.
 */
package com.cw.platform.model;

/**
 * 充值中心的一个栏目：图标和名称。
 */
public class ToolItem {
    private int icon;
    private String name;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
