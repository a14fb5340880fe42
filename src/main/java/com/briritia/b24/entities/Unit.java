/*
 * Entity with a hex value, group, name, symbol and ratio, stored by UnitCursor in two collect
 * calls.
 */
package com.briritia.b24.entities;

import com.briritia.b24.model.Placeholder;

import io.objectbox.annotation.Entity;

@Entity
public class Unit {
    private long id;

    /**
     * No setter in this class assigns hexValue or group; UnitCursor reads both, and a null one
     * leaves its slot empty.
     */
    private String hexValue;

    private String group;

    private String name;

    private String symbol;

    /**
     * The only non-string value; UnitCursor sends it in the double slot of its second collect
     * call.
     */
    private double ratio;

    /**
     * Leaves every string null and ratio at 0.0.
     */
    public Unit() {}

    public Unit(Placeholder placeholder) {
        placeholder.getLabel();
        throw null;
    }

    public String getGroup() {
        return group;
    }

    public void setRatio(double ratio)
    {
        this.ratio = ratio;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getHexValue()
    {
        return hexValue;
    }

    public void setSymbol(String symbol)
    {
        this.symbol = symbol;
    }

    public long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public double getRatio()
    {
        return ratio;
    }

    public String getSymbol()
    {
        return symbol;
    }

    @Override
    public String toString()
    {
        return "Unit{" +
                "id=" + id +
                ", hexValue='" + hexValue + '\'' +
                ", group='" + group + '\'' +
                ", name='" + name + '\'' +
                ", symbol='" + symbol + '\'' +
                ", ratio=" + ratio +
                '}';
    }
}
