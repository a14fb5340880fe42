/*
 * Mutable holder for one scanned Bluetooth device and its latest advertised reading: signal
 * strength, count, unit, raw data string, status flags, packet count and time. All state comes in
 * through the setters. LiveTransmitter.updateFrom reads rssi, count, unit, time, status and data
 * from it, and then interprets the data string itself.
 */
package com.briritia.b24.model;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class SearchModel {
    private BluetoothDevice device;
    private int rssi;
    private int count;
    private String devicesName;
    private String unit;
    private String data;
    private String dataTag;
    /**
     * setStatus stores the array reference it is given. Changes to that array later are seen here
     * and by any LiveTransmitter that took it through getStatus.
     */
    private boolean[] status;
    /**
     * packets starts at 0 and only changes through setPackets. Nothing here increments it.
     */
    private long packets = 0;
    private long time;
    /**
     * lowbatt defaults to true until setLowbatt says otherwise.
     */
    private boolean lowbatt = true;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPackets(long packets) {
        this.packets = packets;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLowbatt(boolean lowbatt) {
        this.lowbatt = lowbatt;
    }

    public void setStatus(boolean[] status) {
        this.status = status;
    }

    /**
     * data is the raw text from the device. It can be a number, a string starting with Locked or
     * NaN, or other text, and LiveTransmitter.updateFrom handles each case. It is null until
     * setData is called.
     */
    public String getData() {
        return data;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDataTag(String dataTag) {
        this.dataTag = dataTag;
    }

    public String getDataTag() {
        return dataTag;
    }


    public void setDevicesName(String devicesName) {
        this.devicesName = devicesName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getPackets() {
        return this.packets;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean[] getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isLowbatt() {
        return lowbatt;
    }

    @Override
    public String toString() {
        return "SearchModel{" +
                "device=" + device +
                ", rssi=" + rssi +
                ", count=" + count +
                ", devicesName='" + devicesName + '\'' +
                ", unit='" + unit + '\'' +
                ", data='" + data + '\'' +
                ", dataTag='" + dataTag + '\'' +
                ", status=" + Arrays.toString(status) +
                ", packets=" + packets +
                ", time=" + time +
                ", lowbatt=" + lowbatt +
                '}';
    }
}
