package com.briritia.b24.stubs;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for a transmitter's GATT side (the device is not rebuilt): a Robolectric shadow of
 * BluetoothGatt, used by tests with {@code @Config(shadows = StandInGatt.class)}.
 * {@link #offer(String)} makes the device at an address answer connections: it offers the
 * configuration service A970FD30-A0E8-11E6-BDF4-0800200C9A66 with the transmitter's
 * characteristics in the byte formats ConfigurationActivity decodes, keeps their values, applies
 * writes, and refuses reads (a read then returns no value) until the right Configuration PIN is
 * written on that connection. Each callback is delivered after the call that caused it, one at a
 * time, a few milliseconds later, from the transmitter's own thread, as Android's stack calls
 * BluetoothGattCallback off the main thread; while a read or write is outstanding another is refused
 * (returns false), as Android's stack does. {@link #settle()} waits for the answers asked for so far.
 * Every value comes from the caller through {@link Transmitter#set}; nothing is canned.
 */
@Implements(BluetoothGatt.class)
public class StandInGatt extends ShadowBluetoothGatt {
    public static final UUID SERVICE = UUID.fromString("A970FD30-A0E8-11E6-BDF4-0800200C9A66");
    static final int LATENCY_MS = 2;

    /** Name, UUID and byte format of each characteristic: i int32, b uint8, f float, t text, h tag. */
    static final String[][] TABLE = {
            {"Data Rate", "a970fd31", "i"}, {"Resolution", "a970fd32", "b"},
            {"Battery Threshold", "a970fd33", "f"}, {"View PIN", "a970fd34", "t"},
            {"Serial Number", "a970fd35", "i"}, {"Data Tag", "a970fd36", "h"},
            {"Battery Value", "a970fd37", "f"}, {"System Zero", "a970fd38", "f"},
            {"Configuration PIN", "a970fd39", "i"}, {"Model Name", "a970fd3a", "t"},
            {"Firmware Version", "a970fd3b", "f"}, {"Status", "a9712441", "b"},
            {"Data (Engineering Units)", "a9712442", "f"}, {"Units", "a9712443", "b"},
            {"Sensitivity Range", "a9717261", "b"}, {"Coefficient (@Index)", "a9717262", "f"},
            {"Index", "a9717263", "b"}, {"Linearisation Repeat", "a9717264", "b"},
            {"Linearisation Points", "a9717265", "b"}, {"Raw Out", "a9717266", "f"},
            {"Raw Unit", "a9717267", "b"}, {"Display Gain", "a9717268", "f"},
            {"Display Offset", "a9717269", "f"}, {"Calibration PIN", "a971726a", "i"},
            {"Linearisation Units", "a971726b", "b"}};
    /** Values the device itself measures; the app cannot write them. */
    static final List<String> READ_ONLY = Arrays.asList("Serial Number", "Battery Value",
            "Model Name", "Firmware Version", "Status", "Data (Engineering Units)", "Raw Out");

    private static final Map<String, Transmitter> transmitters = new HashMap<>();
    /** Answers asked for and not yet delivered, on every connection. */
    private static final AtomicInteger pending = new AtomicInteger();

    @RealObject
    private BluetoothGatt gatt;
    private Transmitter transmitter;
    private volatile boolean unlocked;
    /** A read or write is outstanding; Android's stack refuses another until it is answered. */
    private volatile boolean busy;
    private volatile boolean closed;

    /**
     * Makes the device with this address answer GATT connections as a transmitter whose values the
     * caller sets. An address nobody offered never answers.
     */
    public static Transmitter offer(String address) {
        Transmitter transmitter = new Transmitter();
        transmitters.put(address, transmitter);
        return transmitter;
    }

    /** Called as the app's connectGatt opens this connection: the transmitter in range accepts it. */
    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        transmitter = transmitters.get(gatt.getDevice().getAddress());
        if (transmitter != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                }
            });
        }
    }

    /** Waits until every transmitter has delivered the answers asked for so far. */
    public static void settle() {
        while (pending.get() > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Queues a callback behind those already waiting; the transmitter answers one at a time, so
     * what an answer causes queues behind it.
     */
    private void deliver(final Runnable callback) {
        pending.incrementAndGet();
        transmitter.device.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(LATENCY_MS);
                    if (!closed) {
                        callback.run();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    pending.decrementAndGet();
                }
            }
        });
    }

    @Implementation
    protected boolean discoverServices() {
        deliver(new Runnable() {
            @Override
            public void run() {
                getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return true;
    }

    @Implementation
    protected List<BluetoothGattService> getServices() {
        // This stub returns the service at once, before discoverServices has been answered; on
        // Android, getServices stays empty until discovery completes.
        return Collections.singletonList(transmitter.service);
    }

    @Implementation
    protected BluetoothGattService getService(UUID uuid) {
        // Likewise the service is found before discovery, where Android gives null.
        return SERVICE.equals(uuid) ? transmitter.service : null;
    }

    @Implementation
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Always returns true and registers nothing: this stub never calls
        // onCharacteristicChanged, whereas Android delivers it for each notification the device
        // sends once notifications are enabled.
        return true;
    }

    @Implementation
    protected boolean readCharacteristic(final BluetoothGattCharacteristic characteristic) {
        if (busy) {
            return false;
        }
        busy = true;
        deliver(new Runnable() {
            @Override
            public void run() {
                busy = false;
                // A locked read hands the callback a null value, whereas Android's
                // onCharacteristicRead passes a byte array that is never null.
                byte[] value = unlocked ? transmitter.value(characteristic.getUuid()).clone() : null;
                characteristic.setValue(value);
                getGattCallback().onCharacteristicRead(gatt, characteristic, value,
                        unlocked ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION);
            }
        });
        return true;
    }

    /**
     * Android's writeCharacteristic returns false at once for a characteristic without a write
     * property; this stub accepts the write and refuses it only in the answer, with
     * GATT_WRITE_NOT_PERMITTED once unlocked or GATT_INSUFFICIENT_AUTHENTICATION before.
     */
    @Implementation
    protected boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
        // The bytes travel at the call, as the stack copies them.
        if (busy) {
            return false;
        }
        busy = true;
        final byte[] bytes = characteristic.getValue().clone();
        deliver(new Runnable() {
            @Override
            public void run() {
                busy = false;
                int status = transmitter.write(characteristic.getUuid(), bytes, unlocked);
                if (!unlocked && transmitter.name(characteristic.getUuid()).equals("Configuration PIN")) {
                    unlocked = Arrays.equals(bytes, transmitter.value(characteristic.getUuid()));
                }
                characteristic.setValue(bytes);
                getGattCallback().onCharacteristicWrite(gatt, characteristic, status);
            }
        });
        return true;
    }

    @Implementation
    protected void disconnect() {
        deliver(new Runnable() {
            @Override
            public void run() {
                getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    /** After close the app hears nothing more from this connection. */
    @Implementation
    protected void close() {
        closed = true;
    }

    /**
     * The device side: the values it holds (set by the caller, changed by accepted writes) and
     * the writes it received, in order, as "Name=value". Coefficient (@Index) holds one value per
     * Index: it reads and writes the coefficient at the current Index.
     */
    public static class Transmitter {
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final Map<UUID, byte[]> values = new ConcurrentHashMap<>();
        final Map<String, byte[]> coefficients = new ConcurrentHashMap<>();
        final List<String> writes = new ArrayList<>();
        /** The transmitter's own thread, which answers every connection to it. */
        final ExecutorService device = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "transmitter");
            thread.setDaemon(true);
            return thread;
        });

        Transmitter() {
            for (String[] row : TABLE) {
                int properties = BluetoothGattCharacteristic.PROPERTY_READ |
                        (READ_ONLY.contains(row[0]) ? 0 : BluetoothGattCharacteristic.PROPERTY_WRITE);
                UUID uuid = uuid(row);
                service.addCharacteristic(new BluetoothGattCharacteristic(uuid, properties, 0));
                values.put(uuid, new byte[0]);
            }
        }

        /** Sets a value as the device holds it, given in its plain form ("1000", "3.1", "1A2F"). */
        public Transmitter set(String name, String value) {
            String[] row = row(name);
            byte[] bytes;
            switch (row[2]) {
                case "i": bytes = ByteBuffer.allocate(4).putInt(Integer.parseInt(value)).array(); break;
                case "b": bytes = new byte[] {(byte) Integer.parseInt(value)}; break;
                case "f": bytes = ByteBuffer.allocate(4).putFloat(Float.parseFloat(value)).array(); break;
                case "h": bytes = ByteBuffer.allocate(2).putShort((short) Integer.parseInt(value, 16)).array(); break;
                default: bytes = (value + "\0").getBytes(StandardCharsets.UTF_8);
            }
            put(uuid(row), bytes);
            return this;
        }

        /** Leaves a characteristic out of the service, as a model that lacks it. */
        public Transmitter without(String name) {
            service.getCharacteristics().remove(service.getCharacteristic(uuid(row(name))));
            return this;
        }

        /** A value the device holds, in its plain form. */
        public String get(String name) {
            return decode(row(name), value(uuid(row(name))));
        }

        void put(UUID uuid, byte[] bytes) {
            if (name(uuid).equals("Coefficient (@Index)")) {
                coefficients.put(get("Index"), bytes);
            } else {
                values.put(uuid, bytes);
            }
        }

        byte[] value(UUID uuid) {
            if (name(uuid).equals("Coefficient (@Index)")) {
                byte[] bytes = coefficients.get(get("Index"));
                return bytes == null ? new byte[0] : bytes;
            }
            return values.get(uuid);
        }

        public List<String> writes() {
            return writes;
        }

        int write(UUID uuid, byte[] bytes, boolean unlocked) {
            String name = name(uuid);
            if (!unlocked && !name.equals("Configuration PIN")) {
                return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
            }
            if (READ_ONLY.contains(name)) {
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
            }
            if (unlocked) {
                put(uuid, bytes);
                writes.add(name + "=" + decode(row(name), bytes));
            }
            return BluetoothGatt.GATT_SUCCESS;
        }

        String name(UUID uuid) {
            for (String[] row : TABLE) {
                if (uuid(row).equals(uuid)) {
                    return row[0];
                }
            }
            return "";
        }

        static String decode(String[] row, byte[] bytes) {
            if (bytes.length == 0) {
                return "";
            }
            switch (row[2]) {
                case "i": return String.valueOf(ByteBuffer.wrap(bytes).getInt());
                case "b": return String.valueOf(bytes[0] & 0xFF);
                case "f": return String.valueOf(ByteBuffer.wrap(bytes).getFloat());
                case "h": return String.format("%04X", ByteBuffer.wrap(bytes).getShort() & 0xFFFF);
                default: return new String(bytes, StandardCharsets.UTF_8).replace("\0", "");
            }
        }

        static String[] row(String name) {
            for (String[] row : TABLE) {
                if (row[0].equals(name)) {
                    return row;
                }
            }
            throw new IllegalArgumentException(name);
        }

        static UUID uuid(String[] row) {
            return UUID.fromString(row[1] + "-A0E8-11E6-BDF4-0800200C9A66");
        }
    }
}
