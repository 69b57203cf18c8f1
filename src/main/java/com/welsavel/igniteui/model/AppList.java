package com.welsavel.igniteui.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * The apps of one app-list answer of the backend, in the order the backend gave them, with the id
 * of that list (AdListId).
 */
public class AppList implements Cloneable, Serializable {

    private String adListId;
    private ArrayList<AppProductionExtension> list = new ArrayList<>();

    public AppList() {
    }

    public AppList(String adListId) {
        this.adListId = adListId;
    }

    public String getAdListId() {
        return adListId;
    }

    public List<AppProductionExtension> getList() {
        return list;
    }

    public ListIterator<AppProductionExtension> listIterator() {
        return list.listIterator();
    }

    public void add(AppProductionExtension app) {
        list.add(app);
    }

    public int getSize() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    /**
     * A copy holding the same apps in a list of its own, so removing from the copy leaves this
     * list as it is.
     */
    @Override
    public AppList clone() {
        try {
            AppList copy = (AppList) super.clone();
            copy.list = new ArrayList<>(list);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static boolean isNullOrEmpty(AppList appList) {
        return appList == null || appList.list.isEmpty();
    }
}
