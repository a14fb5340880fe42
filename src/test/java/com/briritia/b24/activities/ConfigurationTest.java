/*
 * Drives the transmitter configuration screens end to end under Robolectric, with StandInGatt
 * registered as the shadow for the Bluetooth GATT link. A test declares a transmitter's
 * characteristic values by name and reaches ConfigurationActivity through the PIN screen. It then
 * types, taps and saves while the main looper is stepped. The assertions read back what the tabs
 * show and the ordered list of Name=value writes the transmitter received, which fixes both the
 * validation rules and the order of the writes. Every action must be followed by idling, because
 * the transmitter's answers come from its own thread and are only handled between looper steps.
 */
package com.briritia.b24.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.model.BleCharacteristicInfo;
import com.briritia.b24.stubs.StandInGatt;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import io.objectbox.BoxStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInGatt.class)
public class ConfigurationTest {
    /**
     * The device address the PIN screen connects to and that transmitter() offers its values on.
     */
    private static final String ADDRESS = "B2:4B:00:00:1A:2F";
    private final BriritiaApp app = (BriritiaApp) RuntimeEnvironment.getApplication();

    @After
    public void closeStore() {
        // The transmitter is settled before the store closes. Deleting the files gives the next
        // test a fresh, newly seeded database.
        StandInGatt.settle();
        BoxStore boxStore = app.getUnitBox().getStore();
        boxStore.close();
        boxStore.deleteAllFiles();
    }

    private StandInGatt.Transmitter transmitter() {
        // Offers every characteristic the screens read, by name. set returns the transmitter, so
        // tests chain further set or without calls onto the result to change single values.
        return StandInGatt.offer(ADDRESS).set("Data Rate", "1000").set("Resolution", "16")
                .set("Battery Threshold", "2.5").set("View PIN", "5678").set("Serial Number", "1001")
                .set("Data Tag", "1A2F").set("Battery Value", "3.1").set("System Zero", "1.5")
                .set("Configuration PIN", "1234").set("Model Name", "T24-SA").set("Firmware Version", "1.05")
                .set("Status", "0").set("Data (Engineering Units)", "2.25").set("Units", "0")
                .set("Sensitivity Range", "1").set("Index", "0").set("Linearisation Repeat", "3")
                .set("Linearisation Points", "0").set("Raw Out", "0.5").set("Raw Unit", "0")
                .set("Display Gain", "1").set("Display Offset", "0").set("Calibration PIN", "4321")
                .set("Linearisation Units", "0");
    }

    /** Runs the main looper in 5 ms steps; the transmitter answers between them, from its own thread. */
    private static void idle(long ms) {
        // idle(1000) runs 200 steps and idle(5) runs one. Each step settles the transmitter after
        // moving the clock on.
        for (long step = 0; step < ms; step += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            StandInGatt.settle();
        }
    }

    /** The PIN screen as the linked transmitters list starts it for a heard transmitter. */
    private ConfigurationPinActivity pinScreen() {
        // Bluetooth must be on, and the app must hold the remote device before the PIN screen
        // starts. The connection the disconnect test reaches is the one on
        // app.getBluetoothDevice().
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        app.setBluetoothDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        // Extra id 7 comes back in every intent that returns to the list.
        Intent intent = new Intent(app, ConfigurationPinActivity.class).putExtra("id", 7L)
                .putExtra("request", "LinkedTransmittersActivity").putExtra("tag", "1A2F");
        return Robolectric.buildActivity(ConfigurationPinActivity.class, intent).setup().get();
    }

    private ConfigurationActivity connect(String pin) {
        ConfigurationPinActivity pinScreen = pinScreen();
        ((EditText) pinScreen.findViewById(R.id.configuration_pin)).setText(pin);
        // A valid PIN makes the PIN screen start ConfigurationActivity. Robolectric launches
        // nothing by itself, so the test takes that intent from the shadow and builds the activity
        // by hand.
        pinScreen.findViewById(R.id.configuration_proceed).performClick();
        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        ConfigurationActivity activity = Robolectric.buildActivity(ConfigurationActivity.class, next).setup().get();
        // One second of idling lets the connection and the read pass of every tab finish before
        // any field is inspected.
        idle(1000);
        return activity;
    }

    private static String text(ConfigurationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String snackbar(ConfigurationActivity activity) {
        // Reads the latest snackbar message through the Material library's own view id.
        return text(activity, com.google.android.material.R.id.snackbar_text);
    }

    private static void type(ConfigurationActivity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        // Replacing through the Editable runs the field's input filters and text watchers as
        // typing would, which the refused "1A2G" below depends on.
        field.getText().replace(0, field.length(), value);
    }

    private static void save(ConfigurationActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // Save is a menu action. One second lets its writes finish before the assertions run.
        idle(1000);
    }

    @Test
    public void pinScreenStartsConfigurationOrGoesBack() {
        ConfigurationPinActivity pinScreen = pinScreen();
        EditText pin = pinScreen.findViewById(R.id.configuration_pin);
        pin.setText("123");
        pinScreen.findViewById(R.id.configuration_proceed).performClick();
        // Three digits are rejected on the field itself and start nothing.
        assertEquals(app.getString(R.string.validation_bad_pin), pin.getError().toString());

        pin.setText("1234");
        pinScreen.findViewById(R.id.configuration_proceed).performClick();
        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(ConfigurationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1234", next.getStringExtra("pin"));
        // The default of true in getBooleanExtra shows that the extra is really present and false,
        // not just missing.
        assertEquals(false, next.getBooleanExtra("forced", true));

        // Back from the PIN screen starts the list explicitly, with the id it was given.
        pinScreen.onBackPressed();
        Intent back = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(LinkedTransmittersActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(7L, back.getLongExtra("id", -1));
    }

    @Test
    public void connectReadsEveryTabOrReportsWrongPin() {
        transmitter();
        ConfigurationActivity activity = connect("1234");
        assertEquals("T24-SA", text(activity, R.id.identification_model).trim());
        // Firmware 1.05 is shown with two digits on each side of the point: 01.05.
        assertEquals("01.05", text(activity, R.id.identification_version));
        assertEquals("1A2F", text(activity, R.id.identification_transmitter_tag));
        type(activity, R.id.identification_transmitter_tag, "1A2G");
        // G is not a hex digit, so the field refuses it and the tag that was read stays.
        assertEquals("1A2F", text(activity, R.id.identification_transmitter_tag));
        assertEquals("1234", text(activity, R.id.identification_configuration_pin));
        assertEquals("5678", text(activity, R.id.identification_view_pin));
        // The battery value 3.1 is shown with two decimals and a volt suffix.
        assertEquals("3.10 V", text(activity, R.id.measurement_battery_level));
        assertEquals("2.25", text(activity, R.id.measurement_value));
        // Units value 0 is shown as mV/V.
        assertEquals("mV/V", text(activity, R.id.measurement_value_unit));
        assertEquals("1.5", text(activity, R.id.measurement_system_zero));
        // Data Rate 1000 selects spinner position 3, and Resolution 16 selects position 1.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.measurement_transmit_rate)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) activity.findViewById(R.id.measurement_resolution)).getSelectedItemPosition());
        ((ViewPager) activity.findViewById(R.id.tab_container)).setCurrentItem(2);
        idle(100);
        // The configuration PIN does not unlock calibration; the third tab asks for its own PIN.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calibration_not_auth).getVisibility());

        // A wrong configuration PIN sends the user back to the list, with the error string's
        // resource id as an int extra.
        Intent back = shadowOf(connect("9999")).getNextStartedActivity();
        assertEquals(LinkedTransmittersActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(R.string.wrong_config_pin, back.getIntExtra("error", 0));
    }

    @Test
    public void saveWritesEachChangedValue() {
        StandInGatt.Transmitter transmitter = transmitter();
        ConfigurationActivity activity = connect("1234");
        type(activity, R.id.identification_transmitter_tag, "2B3C");
        type(activity, R.id.identification_view_pin, "9876");
        // 3.6 is above the accepted threshold range, which eachEditableFieldHasItsRule fixes at
        // 2.3 to 3.5.
        type(activity, R.id.measurement_low_battery_level, "3.6");
        ((Spinner) activity.findViewById(R.id.measurement_transmit_rate)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.measurement_resolution)).setSelection(2);
        // Spinner selection callbacks are posted, so idling lets them run before Save reads the
        // choices.
        idle(100);
        save(activity);
        assertEquals(app.getString(R.string.validation_bad_battery),
                ((EditText) activity.findViewById(R.id.measurement_low_battery_level)).getError().toString());
        assertEquals(app.getString(R.string.config_validation_failure), snackbar(activity));
        // One invalid field blocks the whole save, so none of the other four valid edits is
        // written.
        assertTrue(transmitter.writes().isEmpty());

        type(activity, R.id.measurement_low_battery_level, "3.0");
        save(activity);
        // The writes go out in this fixed order, not the order in which the edits were made. Rate
        // position 1 writes 5000 and resolution position 2 writes 32.
        assertEquals(Arrays.asList("Data Rate=5000", "Resolution=32", "Battery Threshold=3.0",
                "View PIN=9876", "Data Tag=2B3C"), transmitter.writes());

        transmitter.writes().clear();
        type(activity, R.id.measurement_low_battery_level, "3.2");
        save(activity);
        // The second save writes all five values again, not only the edited threshold.
        assertEquals(Arrays.asList("Data Rate=5000", "Resolution=32", "Battery Threshold=3.2",
                "View PIN=9876", "Data Tag=2B3C"), transmitter.writes());

        // The device drops the connection, behind the queued poll; after the reconnect's read pass
        // Save still checks the tabs shown.
        List<BluetoothGatt> gatts = shadowOf(app.getBluetoothDevice()).getBluetoothGatts();
        // Posting places the disconnect behind work already queued on the main looper. idle(1000)
        // then gives the reconnect time to finish.
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatts.get(0)).getGattCallback()
                .onConnectionStateChange(gatts.get(0), BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED));
        idle(1000);
        type(activity, R.id.identification_transmitter_tag, "2B3");
        save(activity);
        // A tag needs four characters, so "2B3" fails just as "1A2" does in
        // eachEditableFieldHasItsRule.
        assertEquals(app.getString(R.string.validation_bad_data_tag),
                ((EditText) activity.findViewById(R.id.identification_transmitter_tag)).getError().toString());
    }

    @Test
    public void zeroNowAddsTheShownValue() {
        StandInGatt.Transmitter transmitter = transmitter();
        ConfigurationActivity activity = connect("1234");
        activity.findViewById(R.id.measurement_zero_now).performClick();
        idle(500);
        // Zero now adds the shown reading to the current zero: 1.5 + 2.25 = 3.75. That value is
        // written once and then shown in the field.
        assertEquals(Arrays.asList("System Zero=3.75"), transmitter.writes());
        assertEquals("3.75", text(activity, R.id.measurement_system_zero));
    }

    @Test
    public void calibrateInAutoAndTableModeThenRemove() {
        StandInGatt.Transmitter transmitter = transmitter();
        ConfigurationActivity activity = connect("1234");
        ((ViewPager) activity.findViewById(R.id.tab_container)).setCurrentItem(2);
        idle(100);
        type(activity, R.id.calibration_pin, "1111");
        activity.findViewById(R.id.calibration_proceed).performClick();
        assertEquals(app.getString(R.string.calibration_pin_error),
                ((EditText) activity.findViewById(R.id.calibration_pin)).getError().toString());
        // Calibration has its own PIN, offered as 4321; 1111 only marked the field with an error.
        type(activity, R.id.calibration_pin, "4321");
        activity.findViewById(R.id.calibration_proceed).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calibration_auth).getVisibility());

        type(activity, R.id.calibration_low_value, "0");
        activity.findViewById(R.id.calibration_acquire_low).performClick();
        transmitter.set("Raw Out", "2.5");
        // During this half second the screen picks up the new Raw Out of 2.5, which the high
        // acquire then takes. The low acquire already took 0.5.
        idle(500);
        type(activity, R.id.calibration_high_value, "100");
        activity.findViewById(R.id.calibration_acquire_high).performClick();
        activity.findViewById(R.id.calibration_auto_calibrate).performClick();
        idle(1000);
        // An auto calibration rewrites the whole linearisation block in this order and ends by
        // resetting the zero. Coefficients 1 and 2 agree with 100 / (2.5 − 0.5) = 50 and 50 × 0.5
        // − 0 = 25.
        assertEquals(Arrays.asList("Linearisation Units=0", "Units=0", "Display Gain=1.0", "Display Offset=0.0",
                "Linearisation Repeat=3", "Linearisation Points=1", "Index=0", "Coefficient (@Index)=-12.0",
                "Index=1", "Coefficient (@Index)=50.0", "Index=2", "Coefficient (@Index)=25.0",
                "Index=3", "Coefficient (@Index)=12.0", "System Zero=0.0"), transmitter.writes());
        assertEquals(app.getString(R.string.ble_calibration_complete), snackbar(activity));

        transmitter.writes().clear();
        // Both calibration modes must offer the same list of units.
        int units = ((Spinner) activity.findViewById(R.id.calibration_unit)).getAdapter().getCount();
        activity.findViewById(R.id.calibration_table).performClick();
        assertEquals(units, ((Spinner) activity.findViewById(R.id.calibration_table_unit)).getAdapter().getCount());
        type(activity, R.id.calibration_low_input, "1");
        type(activity, R.id.calibration_table_low_value, "10");
        type(activity, R.id.calibration_high_input, "3");
        type(activity, R.id.calibration_table_high_value, "50");
        // Table mode uses typed input/value pairs instead of acquired readings. The expected
        // coefficients agree with (50 − 10) / (3 − 1) = 20 and 20 × 1 − 10 = 10.
        activity.findViewById(R.id.calibration_table_calibrate).performClick();
        idle(1000);
        // Writes 9 and 11 are the second and third coefficient writes, the same positions they
        // hold in the auto list above.
        assertEquals(Arrays.asList("Coefficient (@Index)=20.0", "Coefficient (@Index)=10.0"),
                Arrays.asList(transmitter.writes().get(9), transmitter.writes().get(11)));

        transmitter.writes().clear();
        // Remove asks first. Confirming writes only zero points and a zero reset.
        activity.findViewById(R.id.calibration_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(Arrays.asList("Linearisation Points=0", "System Zero=0.0"), transmitter.writes());
    }

    @Test
    public void aModelWithoutSomeFieldsSavesAndCalibratesToTheTabs() {
        // Without Data Rate or Linearisation Units: a rate pick saves nothing and calibrating
        // fails, each with the tabs shown again.
        transmitter().without("Data Rate").without("Linearisation Units").set("Calibration PIN", "0");
        ConfigurationActivity activity = connect("1234");
        ((Spinner) activity.findViewById(R.id.measurement_transmit_rate)).setSelection(1);
        idle(100);
        save(activity);
        // A save that finds no Data Rate to write still brings the tab pager back into view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_container).getVisibility());
        ((ViewPager) activity.findViewById(R.id.tab_container)).setCurrentItem(2);
        idle(100);
        type(activity, R.id.calibration_low_value, "0");
        activity.findViewById(R.id.calibration_acquire_low).performClick();
        type(activity, R.id.calibration_high_value, "100");
        activity.findViewById(R.id.calibration_acquire_high).performClick();
        activity.findViewById(R.id.calibration_auto_calibrate).performClick();
        idle(500);
        // Without Linearisation Units the calibration fails with a message, and the tabs are shown
        // again.
        assertEquals(app.getString(R.string.ble_calibration_failed), snackbar(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_container).getVisibility());
    }

    @Test
    public void backupWritesTheFileAndSharesIt() throws Exception {
        // Each Coefficient (@Index) set follows an Index set, so -12, 50 and 25 end up at indexes
        // 0, 1 and 2, as the backup text below lists them.
        StandInGatt.Transmitter transmitter = transmitter().set("Linearisation Points", "1")
                .set("Coefficient (@Index)", "-12").set("Index", "1").set("Coefficient (@Index)", "50")
                .set("Index", "2").set("Coefficient (@Index)", "25").set("Serial Number", "12345678");
        ConfigurationActivity activity = connect("1234");
        activity.findViewById(R.id.measurement_zero_now).performClick();
        idle(500);
        type(activity, R.id.identification_view_pin, "9876");
        // The View PIN is edited but not saved before the backup starts.
        activity.findViewById(R.id.backup_device).performClick();
        // The tap returns at once: the backup goes on off the UI thread, and shares when done.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(null, chooser);
        // Waits up to 2000 rounds, each a real 10 ms sleep plus one 5 ms looper step, for the
        // share chooser to appear.
        for (int wait = 0; chooser == null && wait < 2000; wait++) {
            Thread.sleep(10);
            idle(5);
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // The tabs are visible again once the backup has finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_container).getVisibility());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().substring(7));
        // The name is the data tag followed by groups of eight and six digits.
        assertTrue(file.getName().matches("1A2F_\\d{8}_\\d{6}\\.txt"));
        String content = new String(Files.readAllBytes(file.toPath()));
        assertTrue(content.contains("Model Name=T24-SA\n"));
        // The 3.75 set by Zero now above appears in the backup, not the 1.5 offered at the start.
        assertTrue(content.contains("System Zero=3.75\n"));
        assertTrue(content.contains("Serial Number=12345678\n"));
        assertTrue(content.contains("Calibration\n\nLinearisation Index 0=-12.0\n"
                + "Linearisation Index 1=50.0\nLinearisation Index 2=25.0\n"));

        // The backup saved none of the edits: Save still writes the View PIN typed before it.
        save(activity);
        assertTrue(transmitter.writes().contains("View PIN=9876"));
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        transmitter();
        ConfigurationActivity activity = connect("1234");
        type(activity, R.id.identification_view_pin, "9876");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel keeps the screen open and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // Confirming leaves without saving and returns to the list with id 7.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkedTransmittersActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(7L, back.getLongExtra("id", -1));
    }

    private static BleCharacteristicInfo info(String uuid, String value) {
        // The UUID is the given eight hex digits plus a fixed suffix. A bare writable
        // characteristic with only a UUID and a value is all the tabs' validate methods receive.
        BleCharacteristicInfo info = new BleCharacteristicInfo(new BluetoothGattCharacteristic(
                UUID.fromString(uuid + "-A0E8-11E6-BDF4-0800200C9A66"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        info.setValue(value);
        return info;
    }

    @Test
    public void eachEditableFieldHasItsRule() {
        transmitter();
        ConfigurationActivity activity = connect("1234");
        ((ViewPager) activity.findViewById(R.id.tab_container)).setCurrentItem(2);
        idle(100);
        // The third tab was opened first, so the fragment list is read by position for all three
        // tabs.
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        ConfigurationActivity.IdentificationFragment identification = (ConfigurationActivity.IdentificationFragment) tabs.get(0);
        ConfigurationActivity.MeasurementFragment measurement = (ConfigurationActivity.MeasurementFragment) tabs.get(1);
        ConfigurationActivity.CalibrationFragment calibration = (ConfigurationActivity.CalibrationFragment) tabs.get(2);
        assertTrue(identification.validate(info("a970fd36", "1A2F")));
        // A three-character tag fails and puts the error on the tag field.
        assertFalse(identification.validate(info("a970fd36", "1A2")));
        assertEquals(app.getString(R.string.validation_bad_data_tag),
                ((EditText) activity.findViewById(R.id.identification_transmitter_tag)).getError().toString());
        // Both fields take exactly four decimal digits: "0042" passes, while hex letters and three
        // digits fail.
        for (String uuid : new String[] {"a970fd39", "a970fd34"}) {
            assertTrue(identification.validate(info(uuid, "0042")));
            assertFalse(identification.validate(info(uuid, "12a4")));
            assertFalse(identification.validate(info(uuid, "123")));
        }
        // The threshold bounds are inclusive. 2.3 and 3.5 pass, while 2.29 and 3.51, just outside,
        // fail, as does text.
        for (String good : new String[] {"2.3", "3.5"}) {
            assertTrue(measurement.validate(info("a970fd33", good)));
        }
        for (String bad : new String[] {"2.29", "3.51", "x"}) {
            assertFalse(measurement.validate(info("a970fd33", bad)));
        }
        // This field accepts any decimal number, negative ones included.
        assertTrue(measurement.validate(info("a970fd38", "-1.5")));
        assertFalse(measurement.validate(info("a970fd38", "x")));
        // Four digits pass and three fail.
        assertTrue(calibration.validate(info("a971726a", "4321")));
        assertFalse(calibration.validate(info("a971726a", "432")));
    }

    @Test
    public void valuesDecodePerFormat() {
        // Each value here tests one formatting rule of the read pass.
        transmitter().set("Configuration PIN", "42").set("View PIN", "123456").set("Firmware Version", "2.5")
                .set("Data Tag", "00FF").set("Battery Value", "3.14159").set("Data Rate", "333").set("Resolution", "64");
        ConfigurationActivity activity = connect("0042");
        // Configuration PIN 42 is padded to four digits, and "0042" typed on the PIN screen
        // matches it.
        assertEquals("0042", text(activity, R.id.identification_configuration_pin));
        // A six-digit view PIN shows only its first four digits.
        assertEquals("1234", text(activity, R.id.identification_view_pin));
        // Firmware 2.5 is shown as 02.50.
        assertEquals("02.50", text(activity, R.id.identification_version));
        assertEquals("00FF", text(activity, R.id.identification_transmitter_tag));
        // A battery value of 3.14159 is rounded to two decimals.
        assertEquals("3.14 V", text(activity, R.id.measurement_battery_level));
        // Data Rate 333 and Resolution 64 both select position 4.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.measurement_transmit_rate)).getSelectedItemPosition());
        assertEquals(4, ((Spinner) activity.findViewById(R.id.measurement_resolution)).getSelectedItemPosition());
    }
}
