/*
 * Wraps one Android GATT characteristic together with readable and writeable flags worked out once
 * from its property bits, a display name picked from a fixed UUID table, and a string value plus
 * changed, read, beingRead and beingWritten flags that callers set through setters. The
 * constructor is the only place where name, uuid and the two capability flags are assigned, so
 * they reflect the characteristic as it was when wrapped. toString dumps every field except the
 * wrapped characteristic.
 */
package com.briritia.b24.model;

import android.bluetooth.BluetoothGattCharacteristic;

public class BleCharacteristicInfo {
    BluetoothGattCharacteristic characteristic;
    String name;
    /**
     * Text form of the characteristic's value; it is null from construction until setValue is
     * called, and toString then prints the word null.
     */
    String value;
    String uuid;
    boolean readable;
    boolean writeable;
    /**
     * These four flags start false and change only through their setters; nothing in the class
     * flips them on its own.
     */
    boolean changed;
    boolean read;
    boolean beingRead;
    boolean beingWritten;

    public BleCharacteristicInfo(BluetoothGattCharacteristic ch) {
        characteristic = ch;

        // True when either write bit is set. For properties 0x06 (PROPERTY_READ 0x02 plus
        // PROPERTY_WRITE_NO_RESPONSE 0x04), 0x06 & (0x08 | 0x04) is 0x04, so writeable is true;
        // 0x06 & 0x02 is 0x02, so readable below is true as well.
        writeable = (ch.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE |
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
        readable = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
        changed = false;
        read = false;
        beingRead = false;
        beingWritten = false;
        // UUID.toString yields lowercase hex while the table below mixes cases, which is why each
        // comparison uses equalsIgnoreCase.
        uuid = ch.getUuid().toString();
        value = null;

        // The first match in this chain wins, and any UUID not listed falls to Unknown, so name is
        // never null after construction. The last three entries use the standard Bluetooth base
        // UUID form.
        if (uuid .equalsIgnoreCase("a970fd31-A0E8-11E6-BDF4-0800200C9A66")) name = "Data Rate";
        else if (uuid .equalsIgnoreCase("a970fd32-A0E8-11E6-BDF4-0800200C9A66")) name = "Resolution";
        else if (uuid .equalsIgnoreCase("a970fd33-A0E8-11E6-BDF4-0800200C9A66")) name = "Battery Threshold";
        else if (uuid .equalsIgnoreCase("a970fd34-A0E8-11E6-BDF4-0800200C9A66")) name = "View PIN";
        else if (uuid .equalsIgnoreCase("a970fd35-A0E8-11E6-BDF4-0800200C9A66")) name = "Serial Number";
        else if (uuid .equalsIgnoreCase("a970fd36-A0E8-11E6-BDF4-0800200C9A66")) name = "Data Tag";
        else if (uuid .equalsIgnoreCase("a970fd37-A0E8-11E6-BDF4-0800200C9A66")) name = "Battery Value";
        else if (uuid .equalsIgnoreCase("a970fd38-A0E8-11E6-BDF4-0800200C9A66")) name = "System Zero";
        else if (uuid .equalsIgnoreCase("a970fd39-A0E8-11E6-BDF4-0800200C9A66")) name = "Configuration PIN";
        else if (uuid .equalsIgnoreCase("a970fd3a-A0E8-11E6-BDF4-0800200C9A66")) name = "Model Name";
        else if (uuid .equalsIgnoreCase("a970fd3b-A0E8-11E6-BDF4-0800200C9A66")) name = "Firmware Version";
        else if (uuid .equalsIgnoreCase("a9712441-A0E8-11E6-BDF4-0800200C9A66")) name = "Status";
        else if (uuid .equalsIgnoreCase("a9712442-A0E8-11E6-BDF4-0800200C9A66")) name = "Data (Engineering Units)";
        else if (uuid .equalsIgnoreCase("a9712443-A0E8-11E6-BDF4-0800200C9A66")) name = "Units";
        else if (uuid .equalsIgnoreCase("a9717261-A0E8-11E6-BDF4-0800200C9A66")) name = "Sensitivity Range";
        else if (uuid .equalsIgnoreCase("a9717262-A0E8-11E6-BDF4-0800200C9A66")) name = "Coefficient (@Index)";
        else if (uuid .equalsIgnoreCase("a9717263-A0E8-11E6-BDF4-0800200C9A66")) name = "Index";
        else if (uuid .equalsIgnoreCase("a9717264-A0E8-11E6-BDF4-0800200C9A66")) name = "Linearisation Repeat";
        else if (uuid .equalsIgnoreCase("a9717265-A0E8-11E6-BDF4-0800200C9A66")) name = "Linearisation Points";
        else if (uuid .equalsIgnoreCase("a9717266-A0E8-11E6-BDF4-0800200C9A66")) name = "Raw Out";
        else if (uuid .equalsIgnoreCase("a9717267-A0E8-11E6-BDF4-0800200C9A66")) name = "Raw Unit";
        else if (uuid .equalsIgnoreCase("a9717268-A0E8-11E6-BDF4-0800200C9A66")) name = "Display Gain";
        else if (uuid .equalsIgnoreCase("a9717269-A0E8-11E6-BDF4-0800200C9A66")) name = "Display Offset";
        else if (uuid .equalsIgnoreCase("a971726a-A0E8-11E6-BDF4-0800200C9A66")) name = "Calibration PIN";
        else if (uuid .equalsIgnoreCase("a971726b-A0E8-11E6-BDF4-0800200C9A66")) name = "Linearisation Units";
        else if (uuid .equalsIgnoreCase("a971726c-A0E8-11E6-BDF4-0800200C9A66")) name = "Advanced Index";
        else if (uuid .equalsIgnoreCase("a971726d-A0E8-11E6-BDF4-0800200C9A66")) name = "Advanced Data";
        else if (uuid .equalsIgnoreCase("00002a00-0000-1000-8000-00805f9b34fb")) name = "Device Name";
        else if (uuid .equalsIgnoreCase("00002a01-0000-1000-8000-00805f9b34fb")) name = "Appearance";
        else if (uuid .equalsIgnoreCase("00002a04-0000-1000-8000-00805f9b34fb")) name = "Peripheral Preferred";
        else name = "Unknown";
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setBeingRead(boolean beingRead) {
        this.beingRead = beingRead;
    }

    public String getName() {
        return name;
    }

    public void setBeingWritten(boolean beingWritten) {
        this.beingWritten = beingWritten;
    }

    public String getUuid() {
        return uuid;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public String getValue() {
        return value;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isReadable() {
        return readable;
    }

    public boolean isWritable() {
        return writeable;
    }

    @Override
    public String toString() {
        // Ends with a newline so that printing a list of these puts one characteristic per line.
        return "BleCharacteristicInfo{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", uuid='" + uuid + '\'' +
                ", readable=" + readable +
                ", writeable=" + writeable +
                ", changed=" + changed +
                ", read=" + read +
                ", beingRead=" + beingRead +
                ", beingWritten=" + beingWritten +
                "}\n";
    }
}
