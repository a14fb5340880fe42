/*
 * Listens for Bluetooth LE advertisements, decodes readings from those whose manufacturer-specific
 * data is keyed 1219, and hands each reading to a listener. The key comes from a password. scan
 * must run first. It derives the key, stores the listener and unit list, checks the radio, builds
 * the scanner and settings, and then starts scanning. setScanning and stop rely on the scanner it
 * stores. All state is static and shared, so a later scan replaces the key, listener and units
 * used for every result after it.
 */
package com.briritia.b24;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.Log;

import com.briritia.b24.entities.Unit;
import com.briritia.b24.model.SearchModel;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BleController {
    private static BluetoothAdapter bluetoothAdapter;
    private static BluetoothLeScanner scanner;
    private static ReadingListener readingListener;
    private static ScanSettings scanSettings;
    private static List<ScanFilter> scanFilters;
    /**
     * Overwritten in place by deriveKey on every scan call; scan always derives it before scanning
     * starts.
     */
    private static byte[] key = {'K', 'E', 'Y', '_', 'M', 'A', 'S', 'K', '_', '0'};
    /**
     * Never written; XORed with the padded password bytes to produce key.
     */
    private static byte[] keyMask = {'K', 'E', 'Y', '_', 'M', 'A', 'S', 'K', '_', '0'};
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Read on every scan result to turn the unit byte into a unit name.
     */
    private static List<Unit> units;

    /**
     * Kept so stop can pass the same callback to stopScan; each setScanning(true) replaces it.
     */
    private static ScanCallback scanCallback = null;

    /**
     * Returns -2 if the device lacks BLE, -1 if there is no adapter or it is off, and 0 once
     * scanning has started.
     */
    public static int scan(Context ctx, BriritiaApp app, String password, ReadingListener readingListener) {
        // The key and listener are set before the checks below, so they change even when -2 or -1
        // is returned.
        deriveKey(password);
        BleController.readingListener = readingListener;
        units = app.getUnitBox().getAll();
        // Use this check to determine whether BLE is supported on the device.
        if (!ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return -2;
        }

        // Initializes a Bluetooth adapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                Objects.requireNonNull((BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE));
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is available on the device and enabled.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return -1;
        }

        scanner = bluetoothAdapter.getBluetoothLeScanner();
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // An empty filter list lets every advertisement through; onScanResult drops the ones
        // without the expected data.
        scanFilters = new ArrayList<>();
        setScanning(true);
        return 0;
    }

    // Pads the password to 10 bytes by repeating it (a longer one is cut to 10), then XORs it with the mask to get the payload key.
    private static void deriveKey(String password) {
        int targetLength = 10;
        byte[] filledKey = new byte[targetLength];
        byte[] passwordBytes = password.getBytes(Charset.forName("UTF-8"));
        System.arraycopy(passwordBytes, 0, filledKey, 0, Math.min(passwordBytes.length, targetLength));
        int numBytes = targetLength - password.getBytes().length;
        int x = password.getBytes().length;
        if (numBytes > 0 && x > 0) {
            // Example: password "abc" gives x = 3, positions 3 to 9 take passwordBytes[(i - 3) %
            // 3], and filledKey reads "abcabcabca".
            for (int i = x; i < targetLength; i++) {
                filledKey[i] = passwordBytes[(i - x) % x];
            }
        }

        if (password.equalsIgnoreCase("")) {
            for (int i = 0; i < targetLength; i++) filledKey[i] = 0;
            for (int j = 0; j < key.length; j++) key[j] = (byte) (filledKey[j] ^ keyMask[j]);
        } else
            for (int j = 0; j < key.length; j++) key[j] = (byte) (filledKey[j] ^ keyMask[j]);

    }

    public static void setScanning(boolean enable) {
        if (enable) {
            scanCallback = new ScanCallback() {

                @Override
                public void onScanFailed(int errorCode) {
                    Log.e("Scan Failed", "Error Code: " + errorCode);
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    try {
                        SearchModel model = new SearchModel();
                        model.setDevice(result.getDevice());
                        // Converts the scan timestamp, which counts from boot, to wall-clock time.
                        // Example: wall clock 1,000,000 ms and uptime 400,000 ms put boot at
                        // 600,000; a timestamp of 350,000,000,000 ns adds 350,000, giving 950,000.
                        model.setTime(System.currentTimeMillis() - SystemClock.elapsedRealtime() + result.getTimestampNanos() / 1000000);
                        model.setDevicesName(result.getDevice().getName());
                        model.setRssi(result.getRssi());
                        byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData(1219);
                        // Byte 0 must be 0x01. Bytes 1 and 2 hold a tag in clear. From byte 3 on,
                        // the bytes are encoded: status at 3, unit at 4, a float at 5 to 8, and
                        // copies of the tag at 9 and 10 (and at 11 and 12).
                        if (manufacturerData != null && manufacturerData[0] == 0x01) {
                            // Decode the payload with the derived key
                            for (int xor = 3; xor < manufacturerData.length; xor++) {
                                manufacturerData[xor] = (byte) (manufacturerData[xor] ^ BleController.key[xor - 3]);
                            }
                            // Bytes 1 and 2 are outside the decoded range. Example: 0x0A, 0xFF
                            // gives "0aff".
                            model.setDataTag(String.format("%02x", manufacturerData[1]) + String.format("%02x", manufacturerData[2]));
                            // A negative byte gives a sign-extended 32-character string, so only
                            // the last eight characters are read. Example: 0x05 gives "101", so
                            // data[0] and data[2] are true. 0x81 gives data[0] and data[7] true.
                            String statusBits = Integer.toBinaryString(manufacturerData[3]);
                            boolean[] data = new boolean[8];
                            for (int i = 1; i <= 8; i++) {
                                int charPos = statusBits.length() - i;
                                if (charPos >= 0)
                                    data[i - 1] = (statusBits.charAt(charPos) == '1');
                                else
                                    data[i - 1] = false;
                            }
                            model.setStatus(data);

                            // Example: byte 0x1A gives "1A", which matches a unit whose hex value
                            // is "0x1a" ignoring case. With no match the model's unit is not set.
                            String unitCode = toHex(Arrays.copyOfRange(manufacturerData, 4, 5));
                            for (Unit u : units) {
                                if (u.getHexValue().equalsIgnoreCase("0x" + unitCode)) {
                                    model.setUnit(u.getName());
                                    break;
                                }
                            }

                            try {
                                // ByteBuffer reads big-endian IEEE 754. Example: 3F 80 00 00 gives
                                // 1.0, stored as "1.0".
                                ByteBuffer buf = ByteBuffer.wrap(Arrays.copyOfRange(manufacturerData, 5, 9));
                                float value = buf.getFloat();
                                model.setData("" + value);
                            } catch (Exception e) {
                                e.printStackTrace();
                                model.setData("0");
                            }

                            // The tag copies decode back to the clear tag only when the key
                            // matches the sender's. A mismatch marks the reading Locked and clears
                            // the unit, but the reading is still sent.
                            String datatag = String.format("%02x", manufacturerData[9]) + String.format("%02x", manufacturerData[10]);
                            if (!model.getDataTag().equalsIgnoreCase(datatag)) {
                                model.setData("Locked (0x-" + unitCode+ ")");
                                model.setUnit("");
                            }
                            // Only a 13-byte payload carries the second copy; an 11- or 12-byte
                            // one is checked against bytes 9 and 10 alone.
                            if (manufacturerData.length == 13) {
                                String datatag2 = String.format("%02x", manufacturerData[11]) + String.format("%02x", manufacturerData[12]);
                                if (!model.getDataTag().equalsIgnoreCase(datatag2)) {
                                    model.setData("Locked (0x-" + unitCode+ ")");
                                    model.setUnit("");
                                }
                            }
                            readingListener.onReading(model);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Requires the scanner from a successful scan call; before that it is null and this
            // line throws.
            scanner.startScan(scanFilters, scanSettings, scanCallback);
        } else {
            // Before any scan, or after one that returned -1, scanner is null and stopping does
            // nothing.
            if (scanner != null) {
                try {
                    scanner.stopScan(scanCallback);
                } catch (IllegalStateException e) {
                    Log.e("BleController", e.getMessage());
                }
            }
        }
    }

    /**
     * Masking with 0xFF keeps negative bytes in 0 to 255. Example: 0xAF gives b = 175, high nibble
     * 10 is 'A' and low nibble 15 is 'F', so "AF".
     */
    private static String toHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i) {
            int b = bytes[i] & 0xFF;
            chars[i * 2] = HEX_DIGITS[b >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0xF];
        }
        return new String(chars);
    }

    public static void stop() {
        setScanning(false);
    }

    /**
     * Called once for each decoded advertisement, including ones marked Locked.
     */
    public interface ReadingListener {
        void onReading(SearchModel reading);
    }
}
