/*
 * Feeds synthetic BLE advertisements to the scan callbacks the app registered with Robolectric's
 * shadow scanner. The constructor fixes the tag, an address built from it and a ten-byte XOR key.
 * switchOnHost sets up the shadow host first, and each advertise call masks payload bytes 3 to 10
 * with that key.
 */
package com.briritia.b24.stubs;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a wireless sensor transmitter, not the device itself: it lets the app run under
 * Robolectric. It advertises as BleController reads it: manufacturer-specific data under company
 * id 1219, byte 0 = 0x01, bytes 1-2 the data tag in clear, then status bits, a unit code, a
 * big-endian float reading and the tag again, XORed with the key derived from a view PIN. Every
 * value comes from the caller. Each advertisement is a fresh ScanResult with a current timestamp,
 * handed to the scan callbacks the app registered.
 */
public class StandInTransmitter {
    private static final byte[] KEY_MASK = {'K', 'E', 'Y', '_', 'M', 'A', 'S', 'K', '_', '0'};

    private final byte[] tag;
    private final byte[] key;
    private final String address;

    /** tag: 4 hex digits; viewPin: the PIN this transmitter locks its readings with. */
    public StandInTransmitter(String tag, String viewPin) {
        int value = Integer.parseInt(tag, 16);
        this.tag = new byte[]{(byte) (value >> 8), (byte) value};
        this.address = String.format("B2:4B:00:00:%02X:%02X", value >> 8, value & 0xFF);
        // The PIN repeated to 10 bytes, XORed with the mask
        byte[] pin = viewPin.getBytes(Charset.forName("UTF-8"));
        key = new byte[KEY_MASK.length];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) ((pin.length > 0 ? pin[i % pin.length] : 0) ^ KEY_MASK[i]);
        }
    }

    /** Switches on what a user's phone has: Bluetooth LE, the adapter, location and its permission. */
    public static void switchOnHost(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Sends one advertisement with the given status bits, unit code, reading and signal strength. */
    public void advertise(int status, int unitCode, float reading, int rssi) {
        byte[] payload = ByteBuffer.allocate(11).put((byte) 0x01).put(tag).put((byte) status)
                .put((byte) unitCode).putFloat(reading).put(tag).array();
        for (int i = 3; i < payload.length; i++) payload[i] ^= key[i - 3];
        // One AD structure: length, type 0xFF, company id 1219 little-endian, payload
        ByteBuffer ad = ByteBuffer.allocate(payload.length + 4).put((byte) (payload.length + 3))
                .put((byte) 0xFF).put((byte) (1219 & 0xFF)).put((byte) (1219 >> 8)).put(payload);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            ScanResult result = new ScanResult(adapter.getRemoteDevice(address),
                    ScanRecord.parseFromBytes(ad.array()), rssi, SystemClock.elapsedRealtimeNanos());
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
