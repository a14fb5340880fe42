/*
 * Plain value holder that describes one kind of tile by a type string, a description and an icon
 * int, with a readable toString.
 */
package com.briritia.b24.model;

public class TileDescription {
    private String type;
    private String description;
    private int icon;

    public TileDescription() {
    }

    /**
     * The three values are stored as given, and no check is made on the type string or the icon
     * number.
     */
    public TileDescription(String type, String description, int icon) {
        this.type = type;
        this.description = description;
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public int getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "TileDescription{" +
                "type='" + type + '\'' +
                ", description='" + description + '\'' +
                ", icon=" + icon +
                '}';
    }
}
