/*
 * Keeps the live state of one transmitter on screen. It starts from a stored Transmitter (data tag
 * and unit) plus a description, then takes each new reading from a SearchModel through updateFrom.
 * updateFrom sorts the raw data string into locked, sleeping, numeric or unparseable. checkTimeout
 * marks the transmitter as lost once no update has arrived in time. Both methods write the shared
 * rssi and latestUpdate fields, so timeouts are measured from the last reading's own time value.
 */
package com.briritia.b24.model;

import com.briritia.b24.entities.Transmitter;

import java.util.Arrays;
import java.util.Date;

public class LiveTransmitter {

    private String dataTag;
    private String description;
    private String unit;
    private int rssi;
    private int count;
    private double value;
    private double tare;
    private boolean locked;
    private boolean sleeping;
    private boolean error;
    private long latestUpdate;
    private boolean receivedValue;
    private boolean[] status;

    public LiveTransmitter(Transmitter transmitter, String description) {
        dataTag = transmitter.getDataTag();
        unit = transmitter.getUnit();

        this.description = description;
        // latestUpdate starts at the current wall-clock time in milliseconds, so a transmitter
        // that never reports still times out after the timeout period rather than at once.
        this.latestUpdate = new Date().getTime();
        // An initial rssi of -199 means no reading yet. It is kept apart from -200, which
        // checkTimeout sets once a transmitter has gone silent.
        this.rssi = -199;
        this.receivedValue = false;
        this.tare = 0.0;
        this.count = 0;
    }

    public int getCount() {
        return count;
    }

    public void setTare(double value) {
        this.tare = value;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void updateFrom(SearchModel device) {
        rssi = device.getRssi();
        count = device.getCount();
        unit = device.getUnit();
        latestUpdate = device.getTime();
        status = device.getStatus();

        // The length checks guard substring against short strings. For example, "Lock" is neither
        // locked nor sleeping. If getData() is null, length() throws NullPointerException before
        // any flags change.
        locked = device.getData().length() > 5 && device.getData().substring(0, 6).equalsIgnoreCase("Locked");
        sleeping = device.getData().length() > 2 && device.getData().substring(0, 3).equalsIgnoreCase("NaN");
        error = false;

        // value is parsed only when the data is neither locked nor sleeping. For example, "12.5"
        // sets value to 12.5, while "LOCKED" or "nan" leave the previous value in place. Text such
        // as "abc" sets error to true and also keeps the old value.
        if (!locked && !sleeping) {
            try {
                value = Double.parseDouble(device.getData());
            } catch (NumberFormatException e) {
                error = true;
            }
        }

        receivedValue = true;
    }

    public boolean checkTimeout(long time, int timeout) {
        // The timeout is given in seconds and converted to milliseconds. With a timeout of 5,
        // latestUpdate 10000 and time 15001, the difference of 5001 is greater than 5000, so rssi
        // becomes -200 and true is returned. A difference of exactly 5000 does not time out.
        if (time - latestUpdate > timeout * 1000) {
            rssi = -200;
            return true;
        }
        return false;
    }

    public String getDataTag() {
        return dataTag;
    }

    public String getDescription() {
        return description;
    }

    public long getLatestUpdate() {
        return latestUpdate;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean[] getStatus() {
        return status;
    }

    public double getTare() {
        return tare;
    }

    public String getUnit() {
        return unit;
    }

    public double getValue() {
        return value;
    }

    public boolean isError() {
        return error;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isReceivedValue() {
        return receivedValue;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    @Override
    public String toString() {
        return "LiveTransmitter{" +
                "dataTag='" + dataTag + '\'' +
                ", description='" + description + '\'' +
                ", unit='" + unit + '\'' +
                ", rssi=" + rssi +
                ", count=" + count +
                ", value=" + value +
                ", tare=" + tare +
                ", locked=" + locked +
                ", sleeping=" + sleeping +
                ", error=" + error +
                ", latestUpdate=" + latestUpdate +
                ", receivedValue=" + receivedValue +
                ", status=" + Arrays.toString(status) +
                '}';
    }
}
