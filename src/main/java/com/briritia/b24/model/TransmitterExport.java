/*
 * Builds a Gson-serializable record of a transmitter: the description taken from a
 * TransmitterDescription, plus the data tag and unit read from the Transmitter reached through its
 * transmitter relation.
 */
package com.briritia.b24.model;

import com.google.gson.annotations.SerializedName;
import com.briritia.b24.entities.TransmitterDescription;

public class TransmitterExport {
    @SerializedName("description")
    private String description;
    @SerializedName("dataTag")
    private String dataTag;
    /**
     * The unit is copied once at export time. Later changes to the Transmitter do not reach this
     * object.
     */
    @SerializedName("unit")
    private String unit;

    public TransmitterExport() {
    }

    public TransmitterExport(TransmitterDescription transmitterDescription) {
        this.description = transmitterDescription.getDescription();
        // transmitter.getTarget() is called once for each field. If it returns null, the constructor
        // throws NullPointerException.
        this.dataTag = transmitterDescription.transmitter.getTarget().getDataTag();
        this.unit = transmitterDescription.transmitter.getTarget().getUnit();
    }

    public String getDataTag() {
        return dataTag;
    }

    public String getDescription() {
        return description;
    }

    public String getUnit() {
        return unit;
    }
}
