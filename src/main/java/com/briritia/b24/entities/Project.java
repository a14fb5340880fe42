/*
 * Holds a project record with a name, icon, view pin, timeout and the time of its latest edit; it
 * has no relations and no store field, so ProjectCursor writes it in one call and only sets the id
 * back.
 */
package com.briritia.b24.entities;

import io.objectbox.annotation.Entity;

import java.util.Date;

@Entity
public class Project {

    private long id;

    private String name;
    private int icon;
    private String viewPin;

    private int timeout;

    private Date latestEdit;

    /**
     * Needed by the store to build instances on read; every field keeps its Java default, so icon
     * is 0 here.
     */
    public Project() {

    }

    /**
     * Stamps latestEdit with the current time and sets icon to -1 rather than 0; the id stays 0
     * until a put.
     */
    public Project(String name, String viewPin, int timeout) {
        this.name = name;
        this.viewPin = viewPin;
        this.timeout = timeout;
        latestEdit = new Date();
        icon = -1;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatestEdit(Date latestEdit) {
        this.latestEdit = latestEdit;
    }

    public long getId() {
        return id;
    }

    public void setViewPin(String viewPin) {
        this.viewPin = viewPin;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public Date getLatestEdit() {
        return latestEdit;
    }

    public String getName() {
        return name;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getViewPin() {
        return viewPin;
    }

    @Override
    public String toString() {
        return "Project{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", icon=" + icon +
                ", viewPin='" + viewPin + '\'' +
                ", timeout=" + timeout +
                ", latestEdit=" + latestEdit +
                '}';
    }
}
