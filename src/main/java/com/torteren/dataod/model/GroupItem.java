/*
 * Mutable holder for one group of the junk list, filled entirely through setters. items starts as
 * an empty list, so getItems gives null only after setItems(null). total is stored as given and is
 * not recomputed from items.
 */
package com.torteren.dataod.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the junk-file list: its title, the size of all its items and whether it is ticked.
 */
public class GroupItem {
    private String title;
    private long total;
    private boolean check;
    private int type;
    private List<ChildItem> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ChildItem> getItems() {
        return items;
    }

    public void setItems(List<ChildItem> items) {
        this.items = items;
    }
}
