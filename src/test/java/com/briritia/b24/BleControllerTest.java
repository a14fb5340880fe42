/*
 * Checks how BleController turns advertisements into SearchModel readings and how LiveTransmitter
 * reacts to them. One scan is opened with a PIN, StandInTransmitter advertisements are fed in, and
 * the list filled by the callback is read by index in the order the advertisements were sent.
 */
package com.briritia.b24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.model.LiveTransmitter;
import com.briritia.b24.model.SearchModel;
import com.briritia.b24.stubs.StandInTransmitter;

import io.objectbox.BoxStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleControllerTest {
    private final BriritiaApp app = (BriritiaApp) RuntimeEnvironment.getApplication();

    @After
    public void closeStore() {
        // The scanner is stopped before the store closes. The store's files are then deleted so
        // the next test starts from a freshly seeded database.
        BleController.stop();
        BoxStore boxStore = app.getUnitBox().getStore();
        boxStore.close();
        boxStore.deleteAllFiles();
    }

    @Test
    public void decodingRules() {
        StandInTransmitter.switchOnHost(app);
        List<SearchModel> readings = new ArrayList<>();
        // The assertions read the list straight after each advertise, with no looper idle, so each
        // reading has reached the callback before advertise returns.
        assertEquals(0, BleController.scan(app, app, "1234", readings::add));
        new StandInTransmitter("1a2b", "1234").advertise(0x20, 0x02, -3.25f, -70);
        new StandInTransmitter("3c4d", "4321").advertise(0x20, 0x02, 8f, -70);
        new StandInTransmitter("5e6f", "1234").advertise(0x20, 0x00, Float.NaN, -70);

        assertEquals("1a2b", readings.get(0).getDataTag());
        assertEquals("degrees", readings.get(0).getUnit());
        assertEquals("-3.25", readings.get(0).getData());
        // Status 0x20 is bit 5 on its own, so element 5 of the status flags is set.
        assertTrue(readings.get(0).getStatus()[5]);
        assertEquals("3c4d", readings.get(1).getDataTag());
        // A transmitter that advertises under a different PIN from the scan's still produces a
        // reading, shown as locked and with no unit.
        assertTrue(readings.get(1).getData().startsWith("Locked"));
        assertEquals("", readings.get(1).getUnit());

        LiveTransmitter live = new LiveTransmitter(new Transmitter("5e6f"), "Tank");
        // The NaN reading marks the transmitter as sleeping without locking it. The locked reading
        // that follows then locks it.
        live.updateFrom(readings.get(2));
        assertTrue(live.isSleeping());
        assertFalse(live.isLocked());
        live.updateFrom(readings.get(1));
        assertTrue(live.isLocked());

        live.setRssi(-60);
        // The timeout is strict. With a 5 s limit, exactly 5000 ms after the latest update keeps
        // the signal strength, while 5001 ms drops it to -200.
        assertFalse(live.checkTimeout(live.getLatestUpdate() + 5000, 5));
        assertEquals(-60, live.getRssi());
        assertTrue(live.checkTimeout(live.getLatestUpdate() + 5001, 5));
        assertEquals(-200, live.getRssi());

        // A PIN longer than the ten key bytes: its first ten bytes make the key
        assertEquals(0, BleController.scan(app, app, "12345678901", readings::add));
        new StandInTransmitter("7a8b", "12345678901").advertise(0x20, 0x02, 1.5f, -70);
        assertEquals("1.5", readings.get(3).getData());
    }
}
