/*
 * Entity with an id, a count, a data tag and a unit string, stored by TransmitterCursor.
 */
package com.briritia.b24.entities;

import io.objectbox.annotation.Entity;

@Entity
public class Transmitter {
    private long id;

    private int count;

    private String dataTag;

    private String unit;

    public Transmitter() {
    }

    /**
     * Sets unit to an empty string rather than null, so TransmitterCursor stores it instead of
     * leaving that slot empty.
     */
    public Transmitter(String dataTag) {
        this.dataTag = dataTag;
        this.unit = "";
    }

    public int getCount()
    {
        return count;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setDataTag(String dataTag)
    {
        this.dataTag = dataTag;
    }

    public String getDataTag()
    {
        return dataTag;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public long getId()
    {
        return id;
    }

    public String getUnit()
    {
        return unit;
    }

    /**
     * Prints id, data tag and unit; count is not included.
     */
    @Override
    public String toString()
    {
        return "Transmitter{" +
                "id=" + id +
                ", dataTag='" + dataTag + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
