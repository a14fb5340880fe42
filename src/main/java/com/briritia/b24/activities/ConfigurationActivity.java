/*
 * Connects to a transmitter over Bluetooth LE, reads its GATT characteristics into the static
 * characteristics list, and lets three tabs view and edit those values by name. The GATT callback
 * chains the requests: the PIN write after discovery starts a full read pass, and each read
 * completion then writes pending changes, steps through a calibration or polls the next value.
 * Edits only mark list entries changed; Save validates them and sets writing, so the next read
 * completion writes them in list order. A backup thread writes Index values and reads
 * coefficients, waiting on flags the callbacks clear.
 */
package com.briritia.b24.activities;

import androidx.fragment.app.FragmentPagerAdapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.briritia.b24.Brand;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.TransmitterUtils;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.entities.UnitEntityInfo;
import com.briritia.b24.model.BleCharacteristicInfo;

import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class ConfigurationActivity extends AppCompatActivity {

    /**
     * The PIN is written to the characteristic these two UUIDs select as soon as services are
     * discovered; if the service or characteristic is absent, that step fails and the screen
     * connects again.
     */
    public static final UUID serviceUuid = UUID.fromString("A970FD30-A0E8-11E6-BDF4-0800200C9A66");
    public static final UUID characteristicUuid = UUID.fromString("A970FD39-A0E8-11E6-BDF4-0800200C9A66");

    /**
     * Chooses the auto or table calibration layout in setupCalibrationMode. Being static it
     * outlives the activity, so onCreate sets it back to true.
     */
    private static boolean autoMode = true;

    /**
     * Static so that the static helpers and the backup thread can issue requests. It is null once
     * the connection is closed on purpose, and the callbacks return early on null, so late events
     * after closing change nothing; backupDevice compares against it to notice that a new client
     * has replaced the one it started with.
     */
    private static BluetoothGatt bluetoothGatt;
    /**
     * Filled from the first service discovery after onCreate, in service then characteristic
     * order. readIndex and writeIndex are positions in it, and the tabs read and change values by
     * name through getValueByName and setValueByName.
     */
    private static List<BleCharacteristicInfo> characteristics = new ArrayList<>();
    /**
     * Status line above the tabs, reused for the reading, writing, calibrating and retry messages.
     */
    private TextView notificationText;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The device handed over by an earlier screen through the application object.
     */
    private BluetoothDevice device;
    /**
     * Created when the first full read pass ends and kept afterwards, so validateAndSave reaches
     * the same fragments the pager shows.
     */
    private ConfigurationPagerAdapter pagerAdapter;
    /**
     * Passed back to the calling screen by exitWithError; -1 when the intent carried no id.
     */
    private long projectId;
    /**
     * Text from the intent, parsed to an int and written as four big-endian bytes after discovery;
     * a missing or non-numeric PIN makes that step fail, and the screen connects again.
     */
    private String pin;
    /**
     * Passed to connectGatt as its autoConnect argument.
     */
    private boolean forced = false;
    /**
     * Set by every service discovery. The completion of the PIN write sees it, clears it and
     * starts the first read at index 0, instead of treating that write as part of a save.
     */
    private boolean readPending = false;
    /**
     * Set before a deliberate disconnect, so onConnectionStateChange does not start reconnecting.
     */
    private boolean closing = false;
    /**
     * Position of the entry whose read is in flight. Zero or more is an index in characteristics;
     * -2 stands for the Raw Out read and -1 for the Data (Engineering Units) read of the polling
     * cycle, and -5 for a coefficient read made by backupDevice.
     */
    private static int readIndex;
    /**
     * For a save pass, the index of the entry being written, starting at 0 and ending at
     * characteristics.size(). A negative value encodes one single write of entry i as -i-1, so
     * entry 0 is -1 and entry 7 is -8; onCharacteristicRead and onCharacteristicWrite decode it
     * the same way.
     */
    private static int writeIndex;
    /**
     * Only the first discovery after onCreate fills the list; a discovery after a reconnect keeps
     * the values already in it, edits included.
     */
    private static boolean firstDiscovery = true;
    /**
     * Position in calibrationFields of the calibration write in flight, from 0 to 14.
     */
    private static int calibrationStep;
    /**
     * Shared with CalibrationFragment: true after the right PIN is entered, or at once when the
     * stored PIN is 0000. onCreate resets it, so each new screen starts locked.
     */
    private static boolean calibrationUnlocked;
    /**
     * True when no tab edit is waiting to be saved; back, home and Save check it. The end of a
     * save pass sets it, and any field watcher or spinner change clears it.
     */
    private static boolean configurationSaved;
    /**
     * True while calibration inputs hold values that no calibration has used yet; when nothing
     * else is unsaved, leaving the screen then asks before discarding them.
     */
    private static boolean calibrationDirty = false;
    /**
     * Set just before code puts a written system zero into its field, so that setText does not
     * clear configurationSaved; the field's watcher lowers it again once the value is stored.
     */
    private static boolean suppressSystemZeroWatch = false;
    /**
     * True while a save pass or a single write is under way; the next read completion begins the
     * writes, and the write completions carry them on.
     */
    private static boolean writing;
    /**
     * True from the Calibrate button until the last of the fifteen calibration writes completes.
     */
    private static boolean calibrating = false;
    /**
     * Computed by the Calibrate button and written as coefficients at calibration steps 9 and 11,
     * with six decimals each.
     */
    private static double calibrationSlope;
    private static double calibrationOffset;
    /**
     * The activity last created, used by static code such as backupDevice and shareFile that needs
     * a context or the activity's views.
     */
    private static ConfigurationActivity instance;
    /**
     * Decimal unit code, taken from the Units entry or the unit spinner; it is written at
     * calibration steps 0 and 1 and chooses the spinner's initial unit.
     */
    private static int unitsCode;
    /**
     * One characteristic per calibrationFields entry, looked up by name each time a calibration
     * starts.
     */
    private List<BluetoothGattCharacteristic> calibrationCharacteristics;
    /**
     * Connection failures in a row. The buttons act only while it is 0, which a successful connect
     * or disconnect restores; at 10 the screen exits with an error.
     */
    private static int retryCount;
    /**
     * True while backupDevice runs; readNextCharacteristic then starts no reads and Save is
     * ignored, so the backup's own requests are the only ones sent.
     */
    private static boolean backingUp = false;
    /**
     * Raised by backupDevice just before each coefficient read and cleared by the read completion
     * that stores the value.
     */
    private static boolean awaitingCoefficient = false;
    /**
     * Raised by backupDevice just before each Index write and cleared when that write ends its
     * pass in onCharacteristicWrite.
     */
    private static boolean awaitingWrite = false;
    /**
     * Set whenever Sensitivity Range is read; the next calibration tab build takes that value as
     * its baseline and lowers the flag.
     */
    private static boolean sensitivityRead = true;


    /**
     * Names of the calibration writes in the order they are made; a position here is a
     * calibrationStep, and onCharacteristicWrite picks each step's value by the same position.
     * findByName returns the first match, so the four Index names resolve to one characteristic
     * and the four coefficient names to another: steps 6, 8, 10 and 12 set the index and steps 7,
     * 9, 11 and 13 write the coefficient at it.
     */
    public static final String calibrationFields[] = new String[] {
            "Linearisation Units",
            "Units",
            "Display Gain",
            "Display Offset",
            "Linearisation Repeat",
            "Linearisation Points",
            "Index",
            "Coefficient (@Index)",
            "Index",
            "Coefficient (@Index)",
            "Index",
            "Coefficient (@Index)",
            "Index",
            "Coefficient (@Index)",
            "System Zero"};

    /**
     * Returns whichever activity onCreate stored last; it is null before any has been created.
     */
    public static ConfigurationActivity getInstance() {
        return instance;
    }


    /**
     * Opens a fresh GATT client for the stored device. Any previous client is closed first so only
     * one is open at a time, and every later event then comes from the new one.
     */
    private void connectDevice() {
        if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            exitWithError(-1);
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }

        // The second argument is autoConnect, taken from the forced extra. Every event goes to
        // gattCallback, which calls this method again after disconnects and failures.
        bluetoothGatt = device.connectGatt(this, forced, gattCallback);

        //invoke the hidden refresh method to clear the cached services
        try {
            // getMethod throws NoSuchMethodException when the method does not exist rather than
            // returning null; each of the three reflection failures is only printed, and the
            // connection goes on with whatever services the stack has cached.
            Method refreshMethod = bluetoothGatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                refreshMethod.invoke(bluetoothGatt);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows model and firmware version read-only and edits Data Tag, Configuration PIN and View
     * PIN. Each watcher stores the text into the shared list straight away, so the list, not the
     * view, holds the value that Save validates and writes; the backup button starts backupDevice.
     */
    public static class IdentificationFragment extends androidx.fragment.app.Fragment {
        private TextInputEditText tagInput;
        private TextInputEditText configPinInput;
        private TextInputEditText viewPinInput;
        private TextView modelView;
        private TextView versionView;
        private Button backupButton;
        /**
         * True from view creation until the end of onResume(), so the first setText calls do not mark the
         * configuration unsaved.
         */
        private boolean suppressEdits;


        /**
         * Changed entries are checked again so their errors reappear whenever the tab's views are
         * rebuilt. This runs after onCreateView, so the fields exist and their first text is
         * already set when edits start to count.
         */
        @Override
        public void onResume() {
            super.onResume();

            //re-validate every changed value
            for (BleCharacteristicInfo info : characteristics) {
                if (!info.isChanged()) {
                    continue;
                }

                validate(info);
            }

            suppressEdits = false;
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //inflate UI
            View rootView = inflater.inflate(R.layout.fragment_configuration_identification, container, false);

            // Raised before any setText below; without it the first setText of each field would
            // reach beforeTextChanged and mark the configuration unsaved.
            suppressEdits = true;

            //model
            modelView = rootView.findViewById(R.id.identification_model);

            //version
            versionView = rootView.findViewById(R.id.identification_version);

            //transmitter tag
            tagInput = rootView.findViewById(R.id.identification_transmitter_tag);

            //configuration pin
            configPinInput = rootView.findViewById(R.id.identification_configuration_pin);

            //view pin
            viewPinInput = rootView.findViewById(R.id.identification_view_pin);

            //backup UI
            backupButton = rootView.findViewById(R.id.backup_device);

            //set model
            modelView.setText(getValueByName("Model Name"));

            //set version
            versionView.setText(getValueByName("Firmware Version"));

            //set backup listener
            backupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The backup waits on the device, so it runs off the UI thread; a tap while
                    // one runs is ignored. As while writing, the tabs are hidden until it ends.
                    if (!backingUp) {
                        // The notice and the tab container belong to the activity, so they are
                        // found through the hosting activity; the last step of backupDevice, on
                        // the UI thread, hides the notice and shows the tabs again.
                        TextView notice = Objects.requireNonNull(getActivity()).findViewById(R.id.configuration_notification);

                        notice.setText(R.string.ble_reading);
                        notice.setVisibility(View.VISIBLE);
                        getActivity().findViewById(R.id.tab_container).setVisibility(View.INVISIBLE);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // backupDevice sleeps and waits for GATT callbacks, so on the UI
                                // thread it would freeze the screen; it posts its last step back
                                // to the UI thread itself.
                                ConfigurationActivity.backupDevice();
                            }
                        }).start();
                    }
                }
            });

            //set tag without fear of watchers being triggered
            tagInput.setText(getValueByName("Data Tag"));

            //set change listener
            tagInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (suppressEdits) {
                        return;
                    }

                    // Any real keystroke marks the configuration unsaved, even one that the
                    // watcher below rejects and undoes.
                    configurationSaved = false;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty tag, or one Integer.parseInt reads as hexadecimal, is stored;
                    // anything else puts back the stored value. Typing G after 1 gives 1G, which
                    // fails, so the field is reset to 1, and that setText runs this watcher again
                    // with 1, which is valid and stored unchanged. Hex text beyond int range, such
                    // as 80000000, fails too.
                    boolean valid = true;

                    if (s.length() > 0) {
                        try {
                            Integer.parseInt(s.toString(), 16);
                        } catch (NumberFormatException e) {
                            valid = false;
                        }
                    }

                    if (valid) {
                        //only a non-empty tag clears the error
                        if (s.length() > 0) {
                            tagInput.setError(null);
                        }

                        // A negative return means the value was not stored (setValueByName gives
                        // -2 for a read-only entry), so the field goes back to the list's value
                        // with the cursor at its end.
                        if (setValueByName("Data Tag", s.toString()) < 0) {
                            //protected?
                            String value = getValueByName("Data Tag");

                            tagInput.setText(value);

                            //move cursor to end
                            tagInput.setSelection(value.length());
                        }
                    } else {
                        String value = getValueByName("Data Tag");

                        tagInput.setText(value);

                        //move cursor to end
                        tagInput.setSelection(value.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            //set config pin without fear of watchers being triggered
            configPinInput.setText(getValueByName("Configuration PIN"));

            //set change listener
            configPinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (suppressEdits) {
                        return;
                    }

                    configurationSaved = false;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An error from validate is cleared on each keystroke; validate runs again on
                    // resume and on Save.
                    configPinInput.setError(null);

                    // Any text is stored here, digits or not; only validate checks the length and
                    // that it is a number.
                    if (setValueByName("Configuration PIN", s.toString()) < 0) {
                        //protected?
                        String value = getValueByName("Configuration PIN");

                        configPinInput.setText(value);

                        //move cursor to end
                        configPinInput.setSelection(value.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            //set view pin without fear of watchers being triggered
            viewPinInput.setText(getValueByName("View PIN"));

            //set change listener
            viewPinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (suppressEdits) {
                        return;
                    }

                    configurationSaved = false;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    viewPinInput.setError(null);

                    // As with the configuration PIN, any text is stored and left for validate to
                    // judge.
                    if (setValueByName("View PIN", s.toString()) < 0) {
                        //protected?
                        String value = getValueByName("View PIN");

                        viewPinInput.setText(value);

                        //move cursor to end
                        viewPinInput.setSelection(value.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            return rootView;
        }


        /**
         * Checks one changed entry against the rules for this tab's fields and marks the matching
         * field with an error; entries of other tabs pass. Data Tag needs exactly four characters;
         * each PIN needs four characters that Integer.parseInt accepts, so 0042 passes and 12a4
         * fails. Both PIN checks run, and either sets the same error.
         */
        public boolean validate(BleCharacteristicInfo listEntry) {
            boolean valid = true;

            switch (listEntry.getName()) {
                case "Data Tag": {
                    if (listEntry.getValue().length() != 4) {
                        tagInput.setError(getString(R.string.validation_bad_data_tag));

                        valid = false;
                    }

                    break;
                }
                case "Configuration PIN": {
                    if (listEntry.getValue().length() != 4) {
                        configPinInput.setError(getString(R.string.validation_bad_pin));

                        valid = false;
                    }

                    try {
                        Integer.parseInt(listEntry.getValue());
                    } catch (Exception ex) {
                        configPinInput.setError(getString(R.string.validation_bad_pin));

                        valid = false;
                    }

                    break;
                }
                case "View PIN": {
                    if (listEntry.getValue().length() != 4) {
                        viewPinInput.setError(getString(R.string.validation_bad_pin));

                        valid = false;
                    }

                    try {
                        Integer.parseInt(listEntry.getValue());
                    } catch (Exception ex) {
                        viewPinInput.setError(getString(R.string.validation_bad_pin));

                        valid = false;
                    }

                    break;
                }
            }

            return valid;
        }
    }

    /**
     * Shows the live engineering value with its unit and the battery voltage, and edits Battery
     * Threshold, System Zero, Data Rate and Resolution in the shared list. Zero now starts a
     * single write of a new system zero, and refreshTask re-reads the list on a timer tied to the
     * data rate.
     */
    public static class MeasurementFragment extends androidx.fragment.app.Fragment {
        private Button zeroNowButton;
        private TextInputEditText systemZeroInput;
        private TextInputEditText lowBatteryInput ;
        private TextView batteryView;
        private TextView valueView;
        private TextView unitView;
        private Spinner rateSpinner;
        private Spinner resolutionSpinner;
        /**
         * Reposts itself through handler until onDestroy removes it.
         */
        Runnable refreshTask;
        Handler handler = new Handler();
        /**
         * The Data Rate text as read, or 1000 when the entry is missing; it also sets
         * refreshIntervalMs.
         */
        String dataRate;
        /**
         * Milliseconds taken from the data rate; the refresh runs at half this interval.
         */
        int refreshIntervalMs;
        /**
         * Unit table from the application object, queried to turn a unit code into its symbol.
         */
        private io.objectbox.Box<Unit> unitBox;
        boolean suppressRate;
        boolean suppressResolution;
        /**
         * Each suppress flag swallows the first event after setup. The rate and resolution flags
         * drop the first spinner callback, and suppressEdits covers the text set before onResume() runs.
         */
        boolean suppressEdits;


        /**
         * Maps the decimal Units value to the unit table's hexValue form, 0x and at least two
         * lowercase hex digits, and returns that unit's symbol: 5 becomes 0x05 and 171 becomes
         * 0xab. A missing or non-numeric Units value, or no matching unit, gives an empty symbol.
         */
        private String getUnitName() {
            Unit unit = null;

            try {
                String hexRep;
                int unitNumber = Integer.parseInt(getValueByName("Units"));

                if (Integer.toHexString(unitNumber).length() == 1) {
                    hexRep = "0x0" + Integer.toHexString(unitNumber);
                } else {
                    hexRep = "0x" + Integer.toHexString(unitNumber);
                }

                QueryBuilder<Unit> unitQuery = unitBox.query();
                unitQuery.equal(UnitEntityInfo.hexValueProperty, hexRep);
                unit = unitQuery.build().findFirst();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return unit == null ? "" : unit.getSymbol();
        }


        /**
         * Without removing the callbacks, the runnable would keep reposting itself and writing to
         * views of a destroyed fragment.
         */
        @Override
        public void onDestroy() {
            //stop updater
            handler.removeCallbacks(refreshTask);

            super.onDestroy();
        }


        /**
         * Changed entries are checked again so errors come back when the pager rebuilds this tab;
         * after that the text watchers count edits.
         */
        @Override
        public void onResume() {
            super.onResume();

            //re-validate every changed value
            for (BleCharacteristicInfo info : characteristics) {
                if (!info.isChanged()) {
                    continue;
                }

                validate(info);
            }

            suppressEdits = false;
        }


        /**
         * unitBox is set first because getUnitName, called near the end of this method and by
         * refreshTask, queries it.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //database access
            unitBox = ((BriritiaApp) Objects.requireNonNull(getActivity()).getApplication()).getUnitBox();

            //inflate UI
            View rootView = inflater.inflate(R.layout.fragment_configuration_measurement, container, false);

            // Each suppress flag is raised before its view is filled, because setSelection and
            // setText here would otherwise be taken for user edits.
            suppressRate = true;
            suppressResolution = true;
            suppressEdits = true;

            //fetch UI
            valueView = rootView.findViewById(R.id.measurement_value);
            unitView = rootView.findViewById(R.id.measurement_value_unit);
            batteryView = rootView.findViewById(R.id.measurement_battery_level);
            lowBatteryInput = rootView.findViewById(R.id.measurement_low_battery_level);

            //low battery level
            lowBatteryInput.setText(getValueByName("Battery Threshold"));

            //set change listener
            lowBatteryInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (suppressEdits) {
                        return;
                    }

                    configurationSaved = false;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    lowBatteryInput.setError(null);

                    // Stored as typed; the 2.3 to 3.5 volt range is checked only in validate.
                    if (setValueByName("Battery Threshold", s.toString()) < 0) {
                        //protected?
                        String value = getValueByName("Battery Threshold");

                        lowBatteryInput.setText(value);

                        //move cursor to end
                        lowBatteryInput.setSelection(value.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            //system zero
            systemZeroInput = rootView.findViewById(R.id.measurement_system_zero);

            // Shown with six decimals through TransmitterUtils.formatDecimal; text that is not a
            // number shows 0.0 instead.
            String systemZero = getValueByName("System Zero");

            try {
                systemZeroInput.setText(TransmitterUtils.formatDecimal(Double.parseDouble(systemZero), 6));
            } catch (NumberFormatException nfe) {
                systemZeroInput.setText("0.0");
            }

            systemZeroInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (suppressEdits) {
                        return;
                    }

                    // A change made by code after a System Zero write leaves configurationSaved
                    // alone, since that value is already on the device.
                    if (!suppressSystemZeroWatch) {
                        configurationSaved = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    systemZeroInput.setError(null);

                    if (setValueByName("System Zero", s.toString()) < 0) {
                        //protected?
                        String value = getValueByName("System Zero");

                        systemZeroInput.setText(value);

                        //move cursor to end
                        systemZeroInput.setSelection(value.length());
                    } else {
                        //done suppressing the systemzero watcher?
                        if (suppressSystemZeroWatch) {
                            // The flag covers only the one setText that follows the write, so it
                            // is lowered as soon as that text is stored.
                            suppressSystemZeroWatch = false;
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });


            //zero now
            zeroNowButton = rootView.findViewById(R.id.measurement_zero_now);

            zeroNowButton.setOnClickListener(new View.OnClickListener() {
                // Adds the displayed engineering value to the stored system zero and writes that
                // sum on its own, so the current reading becomes the new zero point. A stored zero
                // of 1.5 and a display of 10.25 give 11.75. A value that fails to parse counts as
                // 0.
                @Override
                public void onClick(View v) {
                    //connection fine?
                    if (retryCount == 0) {
                        //set system value to negate current engineering value
                        float zero = 0.0f;
                        float display = 0.0f;

                        try {
                            zero = Float.parseFloat(getValueByName("System Zero"));
                        } catch (Exception ex) {
                            //don't care
                        }

                        try {
                            display = Float.parseFloat(valueView.getText().toString());
                        } catch (Exception e) {
                            //don't care
                        }

                        // setValueByName stores the sum and marks it changed; a negative result,
                        // for a missing or read-only entry, starts no write.
                        int entryIndex = setValueByName("System Zero", TransmitterUtils.formatDecimal(zero + display, 6));

                        if (entryIndex >= 0) {
                            // Encodes a single write of this entry, so list position 7 becomes -8.
                            // With writing set, the next read completion writes it, and its
                            // completion re-activates this button and puts the value into the
                            // System Zero field.
                            writeIndex = -entryIndex - 1;

                            writing = true;
                            // The button stays deactivated until that write completes.
                            v.setActivated(false);
                        }
                    } else {
                        // While retries are pending the link is down, so nothing is written and a
                        // notice is shown instead.
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();
                    }
                }
            });


            //rate
            rateSpinner = rootView.findViewById(R.id.measurement_transmit_rate);

            // The positions used in both switches below assume the array order 10000, 5000, 2000,
            // 1000, 333, 200, 100, 0.
            ArrayAdapter<CharSequence> rateAdapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.data_rate_array, android.R.layout.simple_spinner_item);

            rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            rateSpinner.setAdapter(rateAdapter);

            //init spinner selection
            dataRate = getValueByName("Data Rate");

            //use default if not there
            if (dataRate == null) {
                // A missing Data Rate entry is treated as 1000, which also decides the refresh
                // timing below.
                dataRate = "1000";
            }

            //select appropriate entry
            switch (dataRate) {
                // A stored value not listed here leaves the spinner on its default first entry.
                case "10000":
                    rateSpinner.setSelection(0);
                    break;
                case "5000":
                    rateSpinner.setSelection(1);
                    break;
                case "2000":
                    rateSpinner.setSelection(2);
                    break;
                case "1000":
                    rateSpinner.setSelection(3);
                    break;
                case "333":
                    rateSpinner.setSelection(4);
                    break;
                case "200":
                    rateSpinner.setSelection(5);
                    break;
                case "100":
                    rateSpinner.setSelection(6);
                    break;
                case "0":
                    rateSpinner.setSelection(7);
                    break;
            }

            rateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first callback comes from setting up the spinner, not from the user, so
                    // it is dropped and nothing is marked unsaved.
                    if (suppressRate) {
                        suppressRate = false;
                        return;
                    }

                    // Position back to the stored text, the inverse of the mapping above; position
                    // 4 stores 333.
                    switch (position) {
                        case 0:
                            setValueByName("Data Rate", "10000");
                            break;
                        case 1:
                            setValueByName("Data Rate", "5000");
                            break;
                        case 2:
                            setValueByName("Data Rate", "2000");
                            break;
                        case 3:
                            setValueByName("Data Rate", "1000");
                            break;
                        case 4:
                            setValueByName("Data Rate", "333");
                            break;
                        case 5:
                            setValueByName("Data Rate", "200");
                            break;
                        case 6:
                            setValueByName("Data Rate", "100");
                            break;
                        case 7:
                            setValueByName("Data Rate", "0");
                            break;
                        default:
                            break;
                    }

                    // Marked unsaved even when the same rate is picked again, as no comparison
                    // with the stored value is made.
                    configurationSaved = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //nowt
                }
            });


            //resolution
            resolutionSpinner = rootView.findViewById(R.id.measurement_resolution);

            ArrayAdapter<CharSequence> resolutionAdapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.resolution_array, android.R.layout.simple_spinner_item);

            resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            resolutionSpinner.setAdapter(resolutionAdapter);

            //init spinner selection
            String resolution = getValueByName("Resolution");

            //use default if not there
            if (resolution == null) {
                resolution = "8";
            }

            // Positions run 8, 16, 32, 48, 64 from 0 to 4; an unlisted value leaves the first
            // entry selected.
            switch (resolution) {
                case "48":
                    resolutionSpinner.setSelection(3);
                    break;
                case "32":
                    resolutionSpinner.setSelection(2);
                    break;
                case "16":
                    resolutionSpinner.setSelection(1);
                    break;
                case "64":
                    resolutionSpinner.setSelection(4);
                    break;
                case "8":
                    resolutionSpinner.setSelection(0);
                    break;
            }

            resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (suppressResolution) {
                        suppressResolution = false;
                        return;
                    }

                    switch (position) {
                        case 0:
                            setValueByName("Resolution", "8");
                            break;
                        case 1:
                            setValueByName("Resolution", "16");
                            break;
                        case 2:
                            setValueByName("Resolution", "32");
                            break;
                        case 3:
                            setValueByName("Resolution", "48");
                            break;
                        case 4:
                            setValueByName("Resolution", "64");
                            break;
                        default:
                            break;
                    }

                    configurationSaved = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //nowt
                }
            });


            //battery level
            try {
                // Rounded to two decimals for display: 3.456 becomes 345.6, rounds to 346 and
                // shows as 3.46 V. Text that is not a number leaves the view as the layout set it.
                batteryView.setText(String.format(Locale.UK, "%.2f V", Math.round(100.0 * Double.parseDouble(getValueByName("Battery Value"))) / 100.0f));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }


            // The first value shows the raw text; the refresh task below replaces it at once with
            // the formatted one.
            valueView.setText(getValueByName("Data (Engineering Units)"));
            unitView.setText(getUnitName());

            //refresh interval follows the data rate
            try {
                // A rate of 1000 gives an interval of 1000 ms and so a refresh every 500 ms; a
                // rate that is not a number falls back to 1000.
                refreshIntervalMs = Integer.parseInt(dataRate);
            } catch (NumberFormatException nfe) {
                refreshIntervalMs = 1000;
            }

            // Copies the polled engineering value from the list to the view; the GATT read chain
            // updates the list, and this only displays it.
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        String value = getValueByName("Data (Engineering Units)");

                        if (value != null) {
                            valueView.setText(TransmitterUtils.formatDecimal(Double.parseDouble(value), 6));

                            //store for zeroing checks
                            BriritiaApp.lastEngValue = value;

                            unitView.setText(getUnitName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Reposted in finally, so a parse error in one run does not stop later
                        // refreshes.
                        handler.postDelayed(refreshTask, refreshIntervalMs / 2);
                    }
                }
            };

            // Runs once now to fill the view at once and start the repeat.
            refreshTask.run();


            //return view
            return rootView;
        }


        /**
         * Battery Threshold must parse and lie from 2.3 to 3.5; the lower bound of 2.299999 lets
         * 2.3 pass, since Float.parseFloat gives 2.2999999523 once widened to double, while 3.6 or
         * any text fails. System Zero only has to parse as a float. Other names pass.
         */
        public boolean validate(BleCharacteristicInfo listEntry) {
            boolean valid = true;

            switch (listEntry.getName()) {
                case "Battery Threshold": {
                    boolean badValue = false;

                    try {
                        double batteryLevel = Float.parseFloat(listEntry.getValue());

                        if ((batteryLevel < 2.299999) || (batteryLevel > 3.5)) {
                            badValue = true;
                        }
                    } catch (Exception ex) {
                        badValue = true;
                    }

                    if (badValue) {
                        lowBatteryInput.setError(getString(R.string.validation_bad_battery));

                        valid = false;
                    }

                    break;
                }
                case "System Zero": {
                    try {
                        Float.parseFloat(listEntry.getValue());
                    } catch (Exception ex) {
                        systemZeroInput.setError(getString(R.string.validation_bad_float));

                        valid = false;
                    }

                    break;
                }
            }

            return valid;
        }
    }

    /**
     * Gated by the calibration PIN. Once unlocked it offers a two-point calibration in an auto or
     * table layout, a sensitivity range, a new calibration PIN and removal of the calibration.
     * Each point needs a raw value and a reference; raw values come from the polled Raw Out entry
     * or are typed, and Calibrate is enabled only once all four are valid.
     */
    public static class CalibrationFragment extends androidx.fragment.app.Fragment {
        private TextInputEditText pinInput;
        private TextInputEditText pinUpdateInput;
        private TextInputEditText lowInput;
        private TextInputEditText highInput;
        private TextInputEditText lowValueInput;
        private TextInputEditText highValueInput;
        private Spinner sensitivitySpinner;
        private Spinner unitSpinner;
        private RadioButton autoRadio;
        private RadioButton tableRadio;
        private ConstraintLayout authLayout;
        private ConstraintLayout notAuthLayout;
        private ConstraintLayout autoLayout;
        private ConstraintLayout tableLayout;
        private ImageView proceedButton;
        private Button autoCalibrateButton;
        private Button removeButton;
        private TextView valueView;
        private TextView acquireLowLabel;
        private Button acquireLowButton;
        private TextView acquireLowValue;
        private ImageView reacquireLowImage;
        private TextView acquireHighLabel;
        private Button acquireHighButton;
        private TextView acquireHighValue;
        private ImageView reacquireHighImage;
        /**
         * Wraps unitLabels, so rebuilding that list in setupCalibrationMode changes what the
         * spinner shows.
         */
        private ArrayAdapter<String> unitAdapter;
        /**
         * All four flags must be true before the Calibrate button is enabled; every watcher and
         * acquire button checks them after changing one.
         */
        private boolean lowValueValid;
        private boolean lowRawAcquired;
        private boolean highValueValid;
        private boolean highRawAcquired;
        /**
         * Raw readings and their reference values for the two points, used by the Calibrate button
         * to derive slope and offset.
         */
        private double highRaw;
        private double lowRaw;
        private double highReference;
        private double lowReference;
        private io.objectbox.Box<Unit> unitBox;
        /**
         * Spinner labels: each group header is written as a dash and a space before the group
         * name, followed by the names of its units.
         */
        private List<String> unitLabels;
        Handler handler;
        Runnable refreshTask;
        /**
         * suppressSensitivity and suppressUnitSelection each swallow one spinner callback;
         * suppressTextEvents keeps the text watchers from marking changes until onResume and
         * during a layout switch.
         */
        private boolean suppressSensitivity;
        private boolean suppressUnitSelection;
        private boolean suppressTextEvents;
        /**
         * The inflated layout, kept so setupCalibrationMode can look up the views of either mode.
         */
        private View view;


        /**
         * The same lookup as in MeasurementFragment but from the Raw Unit entry; its symbol is
         * shown after each acquired raw value.
         */
        private String getUnitName() {
            Unit unit = null;

            try {
                String hexRep;
                String unitHex = Integer.toHexString(Integer.parseInt(getValueByName("Raw Unit")));

                if (unitHex.length() == 1) {
                    hexRep = "0x0" + unitHex;
                } else {
                    hexRep = "0x" + unitHex;
                }

                QueryBuilder<Unit> unitQuery = unitBox.query();
                unitQuery.equal(UnitEntityInfo.hexValueProperty, hexRep);
                unit = unitQuery.build().findFirst();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return unit == null ? "" : unit.getSymbol();
        }


        /**
         * Clears the four text inputs and shows the acquire buttons again with their results
         * hidden; it runs after each layout switch and when a calibration starts.
         */
        private void resetForm() {
            lowInput.setText("");
            highInput.setText("");
            lowValueInput.setText("");
            highValueInput.setText("");
            acquireLowButton.setVisibility(View.VISIBLE);
            acquireLowLabel.setVisibility(View.INVISIBLE);
            acquireLowValue.setVisibility(View.INVISIBLE);
            reacquireLowImage.setVisibility(View.INVISIBLE);
            acquireHighButton.setVisibility(View.VISIBLE);
            acquireHighLabel.setVisibility(View.INVISIBLE);
            acquireHighValue.setVisibility(View.INVISIBLE);
            reacquireHighImage.setVisibility(View.INVISIBLE);

            // Clearing the inputs is not a user edit, so the form counts as unchanged afterwards.
            calibrationDirty = false;
        }
        
        /**
         * Attaches listeners to whichever unit spinner, reference inputs and Calibrate button
         * setupCalibrationMode looked up last, so it must run after those lookups.
         */
        private void setupListeners() {
            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    //skip the selection made while the adapter is being set up
                    if (suppressUnitSelection) {
                        suppressUnitSelection = false;
                        return;
                    }

                    // Labels are unit names, so the first unit with that name is the selection;
                    // header rows are disabled in unitAdapter and cannot be picked.
                    QueryBuilder<Unit> unitQuery = unitBox.query();
                    unitQuery.equal(UnitEntityInfo.nameProperty, unitLabels.get(position));
                    Unit unit = unitQuery.build().findFirst();

                    // hexValue holds 0x followed by hex digits, so 0x05 gives 5 and 0xab gives
                    // 171.
                    unitsCode = Integer.parseInt(Objects.requireNonNull(unit).getHexValue().substring(2), 16);

                    //only write here if changed!
                    if (Integer.parseInt(Objects.requireNonNull(getValueByName("Units"))) != unitsCode) {
                        // Units and Linearisation Units get the same decimal code and are both
                        // marked changed, so the next save writes both.
                        setValueByName("Units", String.format(Locale.UK, "%d", unitsCode));

                        //update linearisation units in model
                        setValueByName("Linearisation Units", String.format(Locale.UK, "%d", unitsCode));

                        configurationSaved = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //nowt
                }
            });

            autoCalibrateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a sensitivity range choice is still unsaved, calibration is refused
                    // and a notice shown; Save clears the pending flag.
                    if(BriritiaApp.sensitivityPending) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.sensitivity_range_title));
                        alert.setMessage(getString(R.string.sensitivity_range_changed_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();

                        return;
                    }

                    //connection fine?
                    if (retryCount == 0) {
                        //attempt linear calibration
                        calibrationSlope = (highReference - lowReference) / (highRaw - lowRaw);
                        // With the slope from the line above, the offset is set so that slope
                        // times raw minus offset gives the reference. Raw values 1.0 and 3.0 for
                        // references 0 and 10 give a slope of 5 and an offset of 5 times 1 minus
                        // 0, which is 5, so 5 times 3 minus 5 gives 10.
                        calibrationOffset = calibrationSlope * lowRaw - lowReference;

                        //at this point start doing writes
                        resetForm();

                        //ignore the next unit selection event
                        suppressUnitSelection = true;

                        // Nothing is written here: the next read completion sees calibrating and
                        // writes step 0, and each write completion then writes the next step.
                        calibrating = true;
                        calibrationStep = 0;
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();
                    }
                }
            });

            highValueInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // A real change marks the calibration dirty; the form's own setText calls run
                    // while this flag is raised.
                    if (!suppressTextEvents) {
                        calibrationDirty = true;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (suppressTextEvents) {
                        return;
                    }

                    try {
                        // The button is enabled only when both points have a raw value and a
                        // reference; a value that fails to parse disables it.
                        highReference = Double.parseDouble(highValueInput.getText().toString());
                        highValueValid = true;

                        if (highRawAcquired && lowRawAcquired && highValueValid && lowValueValid) {
                            autoCalibrateButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        //ignore unparseable values
                        highValueValid = false;

                        autoCalibrateButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    highValueInput.setError(null);
                }
            });

            lowValueInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (!suppressTextEvents) {
                        calibrationDirty = true;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (suppressTextEvents) {
                        return;
                    }

                    try {
                        lowReference = Double.parseDouble(lowValueInput.getText().toString());
                        lowValueValid = true;

                        if (highRawAcquired && lowRawAcquired && highValueValid && lowValueValid) {
                            autoCalibrateButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        //ignore unparseable values
                        lowValueInput.setError(getString(R.string.validation_invalid_number));
                        lowValueValid = false;

                        autoCalibrateButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    lowValueInput.setError(null);
                }
            });
        }


        /**
         * Shows the layout for the current mode and points the shared field references at its
         * views, since each layout has its own spinner, inputs, button and value. It then rebuilds
         * the unit labels, selects the unit matching unitsCode, attaches listeners to the new
         * views and clears the form.
         */
        private void setupCalibrationMode() {
            suppressUnitSelection = true;

            if (autoMode) {
                //set visible UI elements
                autoRadio.setChecked(true);
                tableRadio.setChecked(false);
                autoLayout.setVisibility(View.VISIBLE);
                tableLayout.setVisibility(View.GONE);

                //init user interface
                unitSpinner = view.findViewById(R.id.calibration_unit);
                highValueInput = view.findViewById(R.id.calibration_high_value);
                lowValueInput = view.findViewById(R.id.calibration_low_value);
                autoCalibrateButton = view.findViewById(R.id.calibration_auto_calibrate);
                valueView = view.findViewById(R.id.calibration_value);
            } else {
                //set visible UI elements
                autoRadio.setChecked(false);
                tableRadio.setChecked(true);
                autoLayout.setVisibility(View.GONE);
                tableLayout.setVisibility(View.VISIBLE);

                //init user interface
                unitSpinner = view.findViewById(R.id.calibration_table_unit);
                highValueInput = view.findViewById(R.id.calibration_table_high_value);
                lowValueInput = view.findViewById(R.id.calibration_table_low_value);
                autoCalibrateButton = view.findViewById(R.id.calibration_table_calibrate);
                valueView = view.findViewById(R.id.calibration_table_value);
            }

            //unit list with a header entry per group, built afresh on each switch
            unitLabels.clear();
            int unitPosition = -1;
            String group = "";

            // A header is added whenever the group differs from the previous unit's, so units of
            // one group must come together from getAll to share one header. Units A and B in group
            // g1 and C in g2 give the labels - g1, A, B, - g2, C, and a match on C gives position
            // 4.
            for (Unit unit : unitBox.getAll()) {
                if (group.equals("")) {
                    group = unit.getGroup();

                    unitLabels.add("- " + group);
                } else {
                    if (!group.equals(unit.getGroup())) {
                        group = unit.getGroup();

                        unitLabels.add("- " + group);
                    }
                }

                unitLabels.add(unit.getName());

                //is this the unit from the attached transmitter?
                if (unitPosition == -1) {
                    // List positions include the header rows, so unitPosition is a spinner position,
                    // not a unit count.
                    int testCode = Integer.parseInt(unit.getHexValue().substring(2), 16);

                    // Only the first unit with the transmitter's code is chosen; the -1 check
                    // skips any later match.
                    if (testCode == unitsCode) {
                        unitPosition = unitLabels.size() - 1;
                    }
                }
            }

            //fall back to the first entry
            unitPosition = Math.max(unitPosition, 0);

            unitSpinner.setAdapter(unitAdapter);

            //set default unit to the one live!
            suppressUnitSelection = true;
            // Setting the selection fires one callback, which the flag raised just above swallows,
            // so no unit change is stored.
            unitSpinner.setSelection(unitPosition);

            // Listeners go onto the views chosen above; views of the other layout keep any
            // listeners attached to them earlier.
            setupListeners();
            resetForm();
        }

        /**
         * Stops the 250 ms refresh so it no longer writes to this fragment's views.
         */
        @Override
        public void onDestroy() {
            //stop updater
            handler.removeCallbacks(refreshTask);

            super.onDestroy();
        }

        /**
         * Changed entries are checked again so their errors reappear when the tab is rebuilt;
         * after that the text watchers count edits.
         */
        @Override
        public void onResume() {
            super.onResume();

            //re-validate every changed value
            for (BleCharacteristicInfo info : characteristics) {
                if (!info.isChanged()) {
                    continue;
                }

                validate(info);
            }

            suppressTextEvents = false;
        }


        /**
         * Builds the calibration tab, wires every control, and starts a refresh of the live value;
         * the PIN gate decides which half of the layout is visible.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //inflate UI
            view = inflater.inflate(R.layout.fragment_configuration_calibration, container, false);

            //a default PIN needs no unlocking
            if (Objects.requireNonNull(getValueByName("Calibration PIN")).equals("0000")) {
                calibrationUnlocked = true;
            }

            // A new list for each view; unitAdapter, created below, wraps this same list, and
            // setupCalibrationMode refills it.
            unitLabels = new ArrayList<>();

            //updater code
            handler = new Handler();

            // All three suppress flags start raised, because the first sensitivity and unit
            // callbacks and the text set before onResume are not user edits.
            suppressSensitivity = true;
            suppressUnitSelection = true;
            suppressTextEvents = true;

            // A new view starts with no point acquired, so Calibrate cannot be enabled by values
            // from an earlier view.
            lowValueValid = false;
            lowRawAcquired = false;
            highValueValid = false;
            highRawAcquired = false;

            //fetch UI
            authLayout = view.findViewById(R.id.calibration_auth);
            notAuthLayout = view.findViewById(R.id.calibration_not_auth);
            autoLayout = view.findViewById(R.id.calibration_auto_layout);
            tableLayout = view.findViewById(R.id.calibration_table_layout);
            proceedButton = view.findViewById(R.id.calibration_proceed);
            pinInput = view.findViewById(R.id.calibration_pin);
            sensitivitySpinner = view.findViewById(R.id.calibration_input_sensitivity);
            autoRadio = view.findViewById(R.id.calibration_auto);
            tableRadio = view.findViewById(R.id.calibration_table);
            unitSpinner = view.findViewById(R.id.calibration_unit);
            autoCalibrateButton = view.findViewById(R.id.calibration_auto_calibrate);
            acquireHighButton = view.findViewById(R.id.calibration_acquire_high);
            acquireLowButton = view.findViewById(R.id.calibration_acquire_low);
            highInput = view.findViewById(R.id.calibration_high_input);
            lowInput = view.findViewById(R.id.calibration_low_input);
            highValueInput = view.findViewById(R.id.calibration_high_value);
            lowValueInput = view.findViewById(R.id.calibration_low_value);
            pinUpdateInput = view.findViewById(R.id.calibration_pin_update);
            valueView = view.findViewById(R.id.calibration_value);
            acquireLowLabel = view.findViewById(R.id.calibration_acquire_low_label);
            acquireLowValue = view.findViewById(R.id.calibration_acquire_low_value);
            acquireHighLabel = view.findViewById(R.id.calibration_acquire_high_label);
            acquireHighValue = view.findViewById(R.id.calibration_acquire_high_value);
            reacquireLowImage = view.findViewById(R.id.calibration_reacquire_low_value);
            reacquireHighImage = view.findViewById(R.id.calibration_reacquire_high_value);
            removeButton = view.findViewById(R.id.calibration_remove);

            // Being static, an unlock stays in force when the tab is rebuilt.
            if (calibrationUnlocked) {
                authLayout.setVisibility(View.VISIBLE);
                notAuthLayout.setVisibility(View.GONE);
            } else {
                notAuthLayout.setVisibility(View.VISIBLE);
                authLayout.setVisibility(View.GONE);
            }

            //clear any old errors
            pinInput.setError(null);

            //add PIN change watcher
            pinInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Any typing clears a wrong PIN error.
                    pinInput.setError(null);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            //unlock code
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored PIN is normalised to four digits, so the entry must match that
                    // form, such as 0042 for 42.
                    if (pinInput.getText().toString().equals(getValueByName("Calibration PIN"))) {
                        calibrationUnlocked = true;

                        //focus low value for good UX
                        lowValueInput.requestFocus();

                        // The keyboard is hidden after a correct PIN; focus has already moved to
                        // the low reference above.
                        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);

                        authLayout.setVisibility(View.VISIBLE);
                        notAuthLayout.setVisibility(View.GONE);
                    } else {
                        pinInput.setError(getString(R.string.calibration_pin_error));
                    }
                }
            });

            //only show remove calibration if points aren't zero
            String points = getValueByName("Linearisation Points");

            // Shown unless the entry is missing or holds 0.
            if (!((points == null) || (points.equals("0")))) {
                removeButton.setVisibility(View.VISIBLE);
            } else {
                removeButton.setVisibility(View.GONE);
            }

            //remove calibration
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert;

                    //connection fine?
                    if (retryCount == 0) {
                        alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.reset_calibration));
                        alert.setMessage(getString(R.string.confirm_reset_calibration));
                        alert.setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //clear linearisation points and write
                                int entryIndex = setValueByName("Linearisation Points", "0");

                                if (entryIndex >= 0) {
                                    // The same single-write encoding as for Zero now; a missing or
                                    // read-only entry starts no write.
                                    writeIndex = -entryIndex - 1;

                                    writing = true;
                                }
                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel), null);
                    } else {
                        alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);
                    }

                    alert.show();
                }
            });


            //sensitivity
            ArrayAdapter<CharSequence> sensitivityAdapter = ArrayAdapter.createFromResource(Objects.requireNonNull(getContext()),
                    R.array.sensitivity_array, android.R.layout.simple_spinner_item);

            sensitivityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sensitivitySpinner.setAdapter(sensitivityAdapter);

            // The stored range is used directly as a spinner position; a value that does not
            // parse, a missing one included, selects the first entry.
            String sensitivity = getValueByName("Sensitivity Range");

            try {
                sensitivitySpinner.setSelection(Integer.parseInt(sensitivity));

                // sensitivityRead is set each time the range is read from the device. The first
                // tab build after that takes the read value as the baseline and clears any pending
                // change.
                if(sensitivityRead) {
                    BriritiaApp.sensitivityRange = Integer.parseInt(sensitivity);
                    BriritiaApp.sensitivityPending = false;

                    sensitivityRead = false;
                }
            } catch (NumberFormatException nfe) {
                //to be expected
                sensitivitySpinner.setSelection(0);
            }

            //alter BLE tree
            sensitivitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (suppressSensitivity) {
                        suppressSensitivity = false;
                        return;
                    }

                    // The position is stored as the range, so position 2 stores 2, and marked
                    // changed for the next save.
                    setValueByName("Sensitivity Range", String.format(Locale.UK, "%d", position));

                    // Pending while the choice differs from the range last read from the device;
                    // picking that range again clears it.
                    if(BriritiaApp.sensitivityRange != position) {
                        BriritiaApp.sensitivityPending = true;
                    } else {
                        BriritiaApp.sensitivityPending = false;
                    }

                    configurationSaved = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    //nowt
                }
            });


            //set pin without fear of watchers being triggered
            pinUpdateInput.setText(getValueByName("Calibration PIN"));

            //set change listener
            pinUpdateInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (suppressTextEvents) {
                        return;
                    }

                    configurationSaved = false;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    pinUpdateInput.setError(null);

                    // As with the other PINs, any text is stored and only validate checks it.
                    if (setValueByName("Calibration PIN", s.toString()) < 0) {
                        //protected?
                        String value = getValueByName("Calibration PIN");

                        pinUpdateInput.setText(value);

                        //move cursor to end
                        pinUpdateInput.setSelection(value.length());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            //database access
            unitBox = ((BriritiaApp) Objects.requireNonNull(getActivity()).getApplication()).getUnitBox();

            //attempt to use live units first
            String units = getValueByName("Units");

            // Reset on each view build, so a missing or non-numeric Units entry leaves code 0,
            // which setupCalibrationMode then matches against the unit table.
            unitsCode = 0;

            if (units != null) {
                try {
                    unitsCode = Integer.parseInt(units);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            unitAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, unitLabels) {
                //group headers can't be selected
                @Override
                public boolean isEnabled(int position) {
                    // A label longer than two characters that starts with a dash and a space is a
                    // header and cannot be selected; every other label is enabled.
                    return !(unitLabels.get(position).length() > 2) || !unitLabels.get(position).substring(0, 2).equals("- ");
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView textView = (TextView) super.getDropDownView(position, convertView, parent);

                    // Headers show the group name without its prefix, in upper case and bold on a
                    // dark background, so - g1 shows as G1.
                    if (unitLabels.get(position).length() > 2 && unitLabels.get(position).substring(0, 2).equals("- ")) {
                        textView.setText(unitLabels.get(position).substring(2).toUpperCase());
                        textView.setTypeface(null, Typeface.BOLD);
                        textView.setTextColor(Color.LTGRAY);
                        textView.setBackgroundColor(Color.DKGRAY);
                    } else {
                        // Dropdown rows are recycled, so an ordinary row must reset every style
                        // that a header row may have set on the same view.
                        textView.setTypeface(null, Typeface.NORMAL);
                        textView.setTextColor(Color.BLACK);
                        textView.setBackgroundColor(Color.WHITE);
                    }

                    return textView;
                }
            };

            unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


            // Runs after unitBox and unitAdapter exist, since it fills the adapter's list from the
            // unit table.
            setupCalibrationMode();

            //auto button listener
            autoRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //connection fine?
                    if (retryCount == 0) {
                        //initialise UI for auto mode
                        autoMode = true;
                        // Raised around the rebuild so clearing the inputs is not taken for an
                        // edit, and lowered straight after, as onResume will not run again for
                        // this switch.
                        suppressTextEvents = true;
                        setupCalibrationMode();
                        suppressTextEvents = false;
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();
                    }
                }
            });

            //table button listener
            tableRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //connection fine?
                    if (retryCount == 0) {
                        //initialise UI for table mode
                        autoMode = false;
                        suppressTextEvents = true;
                        setupCalibrationMode();
                        suppressTextEvents = false;
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();
                    }
                }
            });

            //high acquire stays disabled until the low value is acquired
            acquireHighButton.setEnabled(false);

            //set up acquire low button
            acquireLowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //connection fine?
                    if (retryCount == 0) {
                        String lowValue = null;
                        calibrationDirty = true;

                        //check reference value
                        try {
                            // The reference must parse first; if it does not, no raw value is
                            // taken and Calibrate is disabled.
                            lowReference = Double.parseDouble(lowValueInput.getText().toString());
                            lowValueValid = true;
                        } catch (Exception e) {
                            //ignore unparseable values
                            lowValueInput.setError(getString(R.string.validation_invalid_number));
                            lowValueValid = false;

                            autoCalibrateButton.setEnabled(false);

                            return;
                        }

                        //re-check low value
                        lowValue = getValueByName("Raw Out");

                        // The raw value is the last polled Raw Out text; with no Raw Out entry
                        // nothing is acquired and the high point stays disabled.
                        if (lowValue != null) {
                            //parse raw into low
                            lowRaw = Double.parseDouble(lowValue);
                            lowRawAcquired = true;

                            acquireLowButton.setVisibility(View.INVISIBLE);
                            acquireLowLabel.setVisibility(View.VISIBLE);
                            acquireLowValue.setText(String.format(Locale.UK, "%6f %s", lowRaw, getUnitName()));
                            acquireLowValue.setVisibility(View.VISIBLE);
                            reacquireLowImage.setVisibility(View.VISIBLE);

                            //enable high button
                            acquireHighButton.setEnabled(true);
                        }

                        // Calibrate is enabled only once both points have a raw value and a
                        // reference.
                        if (highRawAcquired && lowRawAcquired && highValueValid && lowValueValid) {
                            autoCalibrateButton.setEnabled(true);
                        }

                        // Focus moves on to the high reference, the next input the high point
                        // needs.
                        highValueInput.requestFocus();
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();
                    }
                }
            });

            //repeat handlers
            reacquireLowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //connection fine?
                    if (retryCount == 0) {
                        // Takes a fresh Raw Out value without checking the reference again.
                        String value = getValueByName("Raw Out");

                        calibrationDirty = true;

                        if (value != null) {
                            //update display
                            lowRaw = Double.parseDouble(value);
                            acquireLowValue.setText(String.format(Locale.UK, "%6f %s", lowRaw, getUnitName()));
                            lowRawAcquired = true;
                        }

                        if (highRawAcquired && lowRawAcquired && highValueValid && lowValueValid) {
                            autoCalibrateButton.setEnabled(true);
                        }
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();
                    }
                }
            });

            acquireHighButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //connection fine?
                    if (retryCount == 0) {
                        String highValue = null;
                        calibrationDirty = true;

                        //check reference value
                        try {
                            highReference = Double.parseDouble(highValueInput.getText().toString());
                            highValueValid = true;
                        } catch (Exception e) {
                            //ignore unparseable values
                            highValueInput.setError(getString(R.string.validation_invalid_number));
                            highValueValid = false;

                            autoCalibrateButton.setEnabled(false);

                            return;
                        }

                        //re-check high value
                        highValue = getValueByName("Raw Out");

                        // Unlike the low point, nothing else is enabled here, as the high point is
                        // the second one taken.
                        if (highValue != null) {
                            //update high value
                            highRaw = Double.parseDouble(highValue);
                            highRawAcquired = true;

                            acquireHighButton.setVisibility(View.INVISIBLE);
                            acquireHighLabel.setVisibility(View.VISIBLE);
                            acquireHighValue.setText(String.format(Locale.UK, "%6f %s", highRaw, getUnitName()));
                            acquireHighValue.setVisibility(View.VISIBLE);
                            reacquireHighImage.setVisibility(View.VISIBLE);
                        }

                        if (highRawAcquired && lowRawAcquired && highValueValid && lowValueValid) {
                            autoCalibrateButton.setEnabled(true);
                        }
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();
                    }
                }
            });

            reacquireHighImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //connection fine?
                    if (retryCount == 0) {
                        String value = getValueByName("Raw Out");

                        calibrationDirty = true;

                        if (value != null) {
                            //update display
                            highRaw = Double.parseDouble(value);
                            acquireHighValue.setText(String.format(Locale.UK, "%6f %s", highRaw, getUnitName()));
                            highRawAcquired = true;
                        }

                        if (highRawAcquired && lowRawAcquired && highValueValid && lowValueValid) {
                            autoCalibrateButton.setEnabled(true);
                        }
                    } else {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_calibration_message));
                        alert.setPositiveButton(R.string.ok, null);

                        alert.show();
                    }
                }
            });


            //manual entry watchers
            highInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (!suppressTextEvents) {
                        calibrationDirty = true;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (suppressTextEvents) {
                        return;
                    }

                    try {
                        // A typed raw value counts as acquired just like a polled one; text that
                        // does not parse withdraws it and disables Calibrate.
                        highRaw = Double.parseDouble(highInput.getText().toString());
                        highRawAcquired = true;

                        if (highRawAcquired && lowRawAcquired && highValueValid && lowValueValid) {
                            autoCalibrateButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        //ignore unparseable values
                        highRawAcquired = false;

                        autoCalibrateButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    highInput.setError(null);
                }
            });

            lowInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (!suppressTextEvents) {
                        calibrationDirty = true;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (suppressTextEvents) {
                        return;
                    }

                    try {
                        // The same rule for the low point: typed text that parses is the raw
                        // value, anything else withdraws it.
                        lowRaw = Double.parseDouble(lowInput.getText().toString());
                        lowRawAcquired = true;

                        if (highRawAcquired && lowRawAcquired && highValueValid && lowValueValid) {
                            autoCalibrateButton.setEnabled(true);
                        }
                    } catch (Exception e) {
                        //ignore unparseable values
                        lowRawAcquired = false;

                        autoCalibrateButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    lowInput.setError(null);
                }
            });


            //updater
            refreshTask = new Runnable() {
                // Refreshes the live value every 250 ms, whatever the data rate; it only reads the
                // list, which the GATT polling keeps current.
                @Override
                public void run() {
                    try {
                        String value = getValueByName("Data (Engineering Units)");

                        if (value != null) {
                            valueView.setText(TransmitterUtils.formatDecimal(Double.parseDouble(value), 6));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        handler.postDelayed(refreshTask, 250);
                    }
                }
            };

            refreshTask.run();

            return view;
        }

        /**
         * Only Calibration PIN is checked here: four characters that Integer.parseInt accepts, so
         * 0042 passes and abcd fails.
         */
        public boolean validate(BleCharacteristicInfo listEntry) {
            boolean valid = true;

            switch (listEntry.getName()) {
                case "Calibration PIN": {
                    if (listEntry.getValue().length() != 4) {
                        pinUpdateInput.setError(getString(R.string.validation_bad_pin));

                        valid = false;
                    }

                    try {
                        Integer.parseInt(listEntry.getValue());
                    } catch (Exception ex) {
                        pinUpdateInput.setError(getString(R.string.validation_bad_pin));

                        valid = false;
                    }

                    break;
                }
            }

            return valid;
        }
    }

    /**
     * Creates each tab once and returns the same instance on later calls, so validateAndSave
     * reaches the live tabs through getItem(). Positions outside 0 to 2 return null.
     */
    public class ConfigurationPagerAdapter extends FragmentPagerAdapter {
        private IdentificationFragment identificationFragment = null;
        private MeasurementFragment measurementFragment = null;
        private CalibrationFragment calibrationFragment = null;


        public ConfigurationPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (identificationFragment == null) {
                        identificationFragment = new IdentificationFragment();
                    }

                    return identificationFragment;
                case 1:
                    if (measurementFragment == null) {
                        measurementFragment = new MeasurementFragment();
                    }

                    return measurementFragment;
                case 2:
                    if (calibrationFragment == null) {
                        calibrationFragment = new CalibrationFragment();
                    }

                    return calibrationFragment;
            }

            return null;
        }

        @Override
        public int getCount() {
            // Three tabs, in the order validateAndSave casts them: identification, measurement,
            // calibration.
            return 3;
        }
    }

    /**
     * The callbacks arrive on a Bluetooth thread rather than the UI thread, so every view change
     * is posted with runOnUiThread.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A null client means the screen closed the connection on purpose, so late events are
            // ignored.
            if (bluetoothGatt == null) {
                return;
            }

            if (!closing) {
                // A successful connect resets the failure count and discovers services; the return
                // skips the retry notice.
                if ((status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_CONNECTED)) {
                    retryCount = 0;

                    //discover services
                    gatt.discoverServices();

                    return;
                } else if ((status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_DISCONNECTED)) {
                    // A successful disconnect that this screen did not ask for is answered by
                    // reconnecting, without counting it as a failure.
                    retryCount = 0;

                    //reconnect
                    connectDevice();
                } else if (status != BluetoothGatt.GATT_SUCCESS) {
                    //recover
                    bluetoothGatt.disconnect();
                    // Every failed status counts; connectDevice then closes the old client and
                    // opens a new one.
                    retryCount++;

                    connectDevice();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tenth failure in a row ends the screen; otherwise the notice names
                        // the next attempt, so after one failure it is given 2 and 10.
                        if (retryCount == 10) {
                            exitWithError(R.string.ble_config_fail);
                        } else if (retryCount != 0) {
                            notificationText.setText(String.format(Locale.UK, getString(R.string.ble_retrying), retryCount + 1, 10));
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (bluetoothGatt == null) {
                return;
            }

            // The PIN write below completes with this set, and that completion starts the first
            // full read pass.
            readPending = true;

            if (firstDiscovery) {
                firstDiscovery = false;

                //setup reads
                characteristics.clear();

                // Characteristics of every service are kept in the order the stack reports them;
                // positions in this list are the indices used by all read and write code.
                for (BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic gattCharacteristic : service.getCharacteristics()) {
                        characteristics.add(new BleCharacteristicInfo(gattCharacteristic));
                    }
                }
            }

            //send the PIN
            try {
                // The PIN is sent as four big-endian bytes, so 42 becomes 00 00 00 2A. Any failure
                // here, such as a missing service or a PIN that is not a number, closes the
                // client, shows a notice and connects again.
                BluetoothGattCharacteristic characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid);
                characteristic.setValue(ByteBuffer.allocate(4).putInt(Integer.parseInt(pin)).array());
                bluetoothGatt.setCharacteristicNotification(characteristic, true);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                bluetoothGatt.writeCharacteristic(characteristic);
            } catch (Exception e) {
                e.printStackTrace();

                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                    bluetoothGatt.close();
                    bluetoothGatt = null;
                }

                final Snackbar snackbar = Snackbar.make(viewPager, R.string.ble_service_failure, Snackbar.LENGTH_LONG);

                snackbar.setAction("Action", null);
                snackbar.show();

                // No PIN write is in flight any more, so the read pass it would have started is no
                // longer expected.
                readPending = false;

                //reconnect
                connectDevice();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationText.setText(R.string.ble_reading);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            final BleCharacteristicInfo listEntry;

            // readIndex says which entry this read was for: -5 a backup coefficient, -2 Raw Out,
            // -1 the engineering value, anything else a list position.
            if (readIndex == -5) {
                listEntry = findByName("Coefficient (@Index)");
            } else if (readIndex == -2) {
                listEntry = findByName("Raw Out");
            } else if (readIndex != -1) {
                listEntry = characteristics.get(readIndex);
            } else {
                listEntry = findByName("Data (Engineering Units)");
            }

            // With no entry to store the read into, the screen exits with the null characteristic
            // error.
            if (listEntry == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        exitWithError(R.string.null_characteristic);
                    }
                });
            } else {
                listEntry.setBeingRead(false);

                // A failed read is only logged, and the value that comes back is handled below as
                // for a success.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.e("onCharacteristicRead", "----- FAILED reading " + characteristic.getUuid().toString());
                }

                // A read that returns no value at all is taken for a wrong configuration PIN, and
                // the screen exits with that error.
                if (characteristic.getValue() == null) {
                    Log.e("onCharacteristicRead", "Returned null");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            exitWithError(R.string.wrong_config_pin);
                        }
                    });
                } else {
                    // Decoded by UUID, then brought into the form the tabs check, the same as
                    // after a write.
                    String value = decodeCharacteristic(characteristic.getUuid().toString(), characteristic.getValue());

                    value = normaliseValue(listEntry.getName(), value);

                    listEntry.setValue(value);
                    listEntry.setRead(true);

                    // Lets the next calibration tab build take this range as the baseline for
                    // sensitivityPending.
                    if(listEntry.getName().equalsIgnoreCase("Sensitivity Range")) {
                        sensitivityRead = true;
                    }

                    // Ends one backup coefficient wait; readIndex -1 makes the next poll after the
                    // backup begin with Raw Out.
                    if (readIndex == -5) {
                        awaitingCoefficient = false;
                        readIndex = -1;
                    }

                    runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          // True once the last entry of a full pass has been read.
                                          // The pager and tabs are built here, so the tabs never
                                          // see an unread list. They are built again after every
                                          // full pass, such as the one that follows a reconnect.
                                          // The adapter is kept, as the fragment manager
                                          // attaches its tabs again, not a new adapter's.
                                          if (readIndex == characteristics.size() - 1) {
                                              notificationText.setVisibility(View.GONE);

                                              //set tabbed layout now all service characteristics are discovered
                                              viewPager.setVisibility(View.VISIBLE);

                                              pagerAdapter = pagerAdapter != null ? pagerAdapter : new ConfigurationPagerAdapter(getSupportFragmentManager());
                                              viewPager.setAdapter(pagerAdapter);

                                              viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

                                              tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
                                          }

                                          //safety net in case errors happen with BLE
                                          if (bluetoothGatt == null) {
                                              return;
                                          }

                                          // A save or single write starts from here rather than
                                          // from the button, so it follows a completed read; the
                                          // write completions then chain the rest.
                                          if (writing) {
                                              // A negative writeIndex is a single write of entry
                                              // -writeIndex-1, so -8 writes entry 7.
                                              if (writeIndex < 0) {
                                                  BleCharacteristicInfo info = characteristics.get(-writeIndex - 1);

                                                  //need to write this out now
                                                  info.setBeingWritten(true);

                                                  writeCharacteristicValue(info.getCharacteristic(), info.getValue());
                                              } else {
                                                  // A save pass: the tabs are hidden and the first
                                                  // changed, writable entry from writeIndex onward is
                                                  // written.
                                                  notificationText.setText(R.string.ble_writing);
                                                  notificationText.setVisibility(View.VISIBLE);

                                                  //hide tabs while writing
                                                  viewPager.setVisibility(View.INVISIBLE);

                                                  //look for next writable value
                                                  while ((writeIndex < characteristics.size()) &&
                                                          !(characteristics.get(writeIndex).isChanged() &&
                                                                  characteristics.get(writeIndex).isWritable())) {
                                                      writeIndex++;
                                                  }

                                                  // If no changed, writable entry remains, nothing is
                                                  // written, and the pass ends here as at the end of
                                                  // the list (a backup's Index writes end their own).
                                                  if (writeIndex < characteristics.size()) {
                                                      writeCharacteristicValue(characteristics.get(writeIndex).getCharacteristic(),
                                                              characteristics.get(writeIndex).getValue());
                                                  } else if (!backingUp) {
                                                      configurationSaved = true;
                                                      writing = false;
                                                      notificationText.setVisibility(View.GONE);
                                                      viewPager.setVisibility(View.VISIBLE);
                                                  }
                                              }
                                          }

                                          // The characteristic for every step is collected first,
                                          // so a name that no entry has aborts the calibration
                                          // before anything is written.
                                          if (calibrating) {
                                              boolean missingField = false;
                                              calibrationCharacteristics = new ArrayList<>();

                                              for (int i = 0; i < calibrationFields.length; i++) {
                                                  BleCharacteristicInfo info = findByName(calibrationFields[i]);

                                                  if (info == null) {
                                                      missingField = true;
                                                      break;
                                                  }

                                                  calibrationCharacteristics.add(info.getCharacteristic());
                                              }

                                              if (missingField) {
                                                  //show error
                                                  final Snackbar snackbar = Snackbar.make(viewPager, R.string.ble_calibration_failed, Snackbar.LENGTH_LONG);

                                                  snackbar.setAction("Action", null);
                                                  snackbar.show();

                                                  // Calibration is dropped and polling goes on, since
                                                  // nothing has been written yet.
                                                  calibrating = false;

                                                  readNextCharacteristic();

                                                  return;
                                              }

                                              // Step 0 writes the unit code to Linearisation
                                              // Units; each write completion then writes the next
                                              // step.
                                              notificationText.setText(R.string.ble_calibrating);
                                              notificationText.setVisibility(View.VISIBLE);

                                              //hide tabs while calibrating
                                              viewPager.setVisibility(View.INVISIBLE);

                                              //start calibration by setting calibration units
                                              writeCharacteristicValue(calibrationCharacteristics.get(calibrationStep), String.format(Locale.UK, "%d", unitsCode));
                                          } else {
                                              // With no calibration running, the next poll read
                                              // follows.
                                              readNextCharacteristic();
                                          }
                                      }
                                  }
                    );
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed write is only logged. On success the bytes that were sent are decoded back
            // and stored as a read of them stores them, so a PIN keeps four digits. setValueByUuid
            // leaves the changed flag alone, so this does not queue another write.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e("onCharacteristicWrite", "----- FAILED writing " + characteristic.getUuid().toString());
            } else {
                //update polled value with set value that's actually set in ble
                setValueByUuid(characteristic.getUuid().toString(), normaliseValue(new BleCharacteristicInfo(characteristic).getName(),
                        decodeCharacteristic(characteristic.getUuid().toString(), characteristic.getValue())));
            }

            if (readPending) {
                // The first write after discovery is the PIN, so its completion starts the full
                // read pass at the first readable entry.
                readPending = false;

                //fetch first readable value, the last one is read regardless
                readIndex = 0;

                while (!characteristics.get(readIndex).isReadable() && readIndex < characteristics.size() - 1) {
                    readIndex++;
                }

                characteristics.get(readIndex).setBeingRead(true);

                // The completion of this read leads to readNextCharacteristic, which walks the
                // rest of the list.
                bluetoothGatt.readCharacteristic(characteristics.get(readIndex).getCharacteristic());
            } else if (writing || calibrating) {
                //we are writing
                if (writing) {
                    // Save pass: move past the entry just written to the next one that is both
                    // changed and writable.
                    if (writeIndex >= 0) {
                        //increment and look for next writable value
                        while (true) {
                            if (++writeIndex < characteristics.size()) {
                                if (characteristics.get(writeIndex).isChanged() && characteristics.get(writeIndex).isWritable()) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }

                        if (writeIndex < characteristics.size()) {
                            writeCharacteristicValue(characteristics.get(writeIndex).getCharacteristic(),
                                    characteristics.get(writeIndex).getValue());
                        } else {
                            //we've at the end of the list, switch back to reading
                            // A backup's Index writes end here too, and they save no edit.
                            configurationSaved = configurationSaved || !backingUp;

                            // Writing ends before the UI step runs, and the next poll read follows
                            // below.
                            writing = false;

                            runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  // During a backup the notice stays and the tabs stay
                                                  // hidden, since backupDevice restores both when it
                                                  // ends.
                                                  notificationText.setVisibility(backingUp ? View.VISIBLE : View.GONE);

                                                  //show tabs again, unless a backup goes on
                                                  viewPager.setVisibility(backingUp ? View.INVISIBLE : View.VISIBLE);

                                                  if (!backingUp) {
                                                      final Snackbar snackbar = Snackbar.make(viewPager, R.string.ble_save_complete, Snackbar.LENGTH_LONG);

                                                      snackbar.setAction("Action", null);
                                                      snackbar.show();
                                                  }
                                              }
                                          }

                            );
                            // Releases backupDevice from its wait for an Index write.
                            awaitingWrite = false;

                            // Polling resumes; during a backup readNextCharacteristic returns
                            // without reading.
                            readNextCharacteristic();
                        }
                    } else {
                        // Single write: the entry is found at -writeIndex-1, decoded the same way
                        // as in onCharacteristicRead.
                        BleCharacteristicInfo info = characteristics.get(-writeIndex - 1);

                        //write done
                        info.setBeingWritten(false);

                        //the write must have happened so set now out of dirty state
                        info.setChanged(false);

                        //special case set button visibility and system zero if we were changed by a button
                        final String value = info.getValue();
                        final String name = info.getName();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Zero now's button is re-activated and its field shows the
                                // written value, with suppressSystemZeroWatch keeping that setText
                                // from marking the configuration unsaved. The remove button
                                // follows the new point count.
                                switch (name) {
                                    case "System Zero":
                                        ((Button) findViewById(R.id.measurement_zero_now)).setActivated(true);
                                        suppressSystemZeroWatch = true;
                                        ((TextInputEditText) findViewById(R.id.measurement_system_zero)).setText(value);

                                        break;
                                    case "Linearisation Points":
                                        if (value.equals("0")) {
                                            findViewById(R.id.calibration_remove).setVisibility(View.GONE);
                                        } else {
                                            findViewById(R.id.calibration_remove).setVisibility(View.VISIBLE);
                                        }

                                        break;
                                }
                            }
                        });


                        //removing the calibration also clears the system zero
                        if (name.equals("Linearisation Points")) {
                            BleCharacteristicInfo zeroEntry = findByName("System Zero");

                            if (zeroEntry != null) {
                                // setValueByName returns the entry's position i, so writeIndex
                                // becomes -(i+1), another single write; its completion comes back
                                // here as System Zero and ends writing.
                                writeIndex = -(setValueByName(zeroEntry.getName(), "0.0") + 1);

                                writeCharacteristicValue(zeroEntry.getCharacteristic(), zeroEntry.getValue());
                            } else {
                                //back to reading
                                writing = false;

                                readNextCharacteristic();
                            }
                        } else {
                            //back to reading
                            writing = false;

                            readNextCharacteristic();
                        }
                    }
                }

                //we are calibrating
                if (calibrating) {
                    // Step 14 is the System Zero write of 0, so the field is reset to 0.0 without
                    // marking the configuration unsaved.
                    if (calibrationStep == (calibrationFields.length - 1)) {
                        //the system zero has been cleared
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                suppressSystemZeroWatch = true;

                                ((TextInputEditText) findViewById(R.id.measurement_system_zero)).setText("0.0");
                            }
                        });
                    }

                    // Moves on to the value for the next entry of calibrationFields.
                    calibrationStep++;

                    if (calibrationStep < calibrationFields.length) {
                        // Steps 1 to 14 in order: Units gets the unit code, Display Gain 1,
                        // Display Offset 0, Linearisation Repeat 3, Linearisation Points 1, then
                        // Index 0 with a coefficient from the range, Index 1 with the slope, Index
                        // 2 with the offset, Index 3 with the range as a positive number, and
                        // System Zero 0.
                        String value;

                        //value for the matching entry of calibrationFields
                        switch (calibrationStep) {
                            case 1:
                                value = String.format(Locale.UK, "%d", unitsCode);

                                break;
                            case 2:
                            case 5:
                            case 8:
                                value = "1";

                                break;
                            case 3:
                            case 6:
                            case 14:
                                value = "0";

                                break;
                            case 4:
                            case 12:
                                value = "3";

                                break;
                            case 7:
                                // Range 0 to 3 becomes -6, -12, -24 or -48, so range 2 gives -24;
                                // other text is written as it stands.
                                value = getValueByName("Sensitivity Range");

                                if (value != null) {
                                    switch (value) {
                                        case "0":
                                            value = "-6";
                                            break;
                                        case "1":
                                            value = "-12";
                                            break;
                                        case "2":
                                            value = "-24";
                                            break;
                                        case "3":
                                            value = "-48";
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                break;
                            case 9:
                                // Locale.UK with %f gives six decimals and a dot, so a slope of 5
                                // is sent as 5.000000.
                                value = String.format(Locale.UK, "%f", calibrationSlope);

                                break;
                            case 10:
                                value = "2";

                                break;
                            case 11:
                                value = String.format(Locale.UK, "%f", calibrationOffset);

                                break;
                            case 13:
                                // The same range as a positive number: range 2 gives 24.
                                value = getValueByName("Sensitivity Range");

                                if (value != null) {
                                    switch (value) {
                                        case "0":
                                            value = "6";
                                            break;
                                        case "1":
                                            value = "12";
                                            break;
                                        case "2":
                                            value = "24";
                                            break;
                                        case "3":
                                            value = "48";
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                break;
                            default:
                                value = "";

                                break;
                        }

                        //write above value to step index
                        writeCharacteristicValue(calibrationCharacteristics.get(calibrationStep), value);
                    } else {
                        // All fifteen writes are done: the inputs are no longer pending, the
                        // remove button is shown as points are now 1, and a Raw Out read is issued
                        // so the read callbacks resume polling.
                        calibrationDirty = false;
                        calibrating = false;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.calibration_remove).setVisibility(View.VISIBLE);

                                notificationText.setVisibility(View.GONE);

                                //show tabs again
                                viewPager.setVisibility(View.VISIBLE);
                                final Snackbar snackbar = Snackbar.make(viewPager, R.string.ble_calibration_complete, Snackbar.LENGTH_LONG);

                                snackbar.setAction("Action", null);
                                snackbar.show();

                                readIndex = -1;

                                for (BleCharacteristicInfo info : characteristics) {
                                    if (info.getName().equalsIgnoreCase("Raw Out")) {
                                        bluetoothGatt.readCharacteristic(info.getCharacteristic());

                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }

        // The overrides from here to the end only call the base class; this screen acts on
        // connection, discovery, read and write events only.
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
        }
    };
    /**
     * The default adapter, whose state connectDevice checks before connecting.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Stores a decoded value in the form the tabs check, the same after a read and after a write.
     */
    private static String normaliseValue(String name, String value) {
        // Both PINs come back as four digits: 42 becomes 0042, and text that is not a number
        // becomes 0000, so validate then sees four characters.
        if (name.equalsIgnoreCase("Configuration PIN")) {
            try {
                value = String.format(Locale.UK, "%04d", Integer.parseInt(value));
            } catch (Exception ex) {
                value = "0000";
            }
        } else if (name.equalsIgnoreCase("Calibration PIN")) {
            try {
                value = String.format(Locale.UK, "%04d", Integer.parseInt(value));
            } catch (Exception ex) {
                value = "0000";
            }
        } else if (name.equalsIgnoreCase("View PIN")) {
            if (value.length() > 4) {
                //search for the first digit
                int index;

                for (index = 0; index < (value.length() - 3); index++) {
                    if (Character.isDigit(value.charAt(index))) {
                        break;
                    }
                }

                try {
                    value = String.format(Locale.UK, "%04d", Integer.parseInt(value.substring(0, 4)));
                } catch (Exception ex) {
                    value = "0000";
                }
            }
        } else if (name.equalsIgnoreCase("Data Tag")) {
            // Drops the separator at position 2 and the trailing space of bytesToHex,
            // so "1A 2F " becomes "1A2F" (a kept space would make the tag watcher re-enter itself).
            if (value.length() > 3) {
                value = value.substring(0, 2) + value.substring(3).trim();
            }
        }

        return value;
    }

    /**
     * Starts the next poll read; each read completion calls it again, which keeps one poll read in
     * flight. A full pass walks the list once; after the last entry it alternates between Raw Out
     * (readIndex -2) and Data (Engineering Units) (readIndex -1) for as long as the screen is
     * open. Other negative values, such as -5 from a backup, start nothing.
     */
    public static void readNextCharacteristic() {
        //no polling while a backup is running
        if (backingUp) {
            return;
        }

        // Trace after a pass over 20 entries: readIndex 19 reads Raw Out and becomes -2; -2 reads
        // the engineering value and becomes -1; -1 reads Raw Out again and becomes -2.
        if ((readIndex < 0) || (readIndex >= characteristics.size() - 1)) {
            if ((readIndex == characteristics.size() - 1) || (readIndex == -1)) {
                BleCharacteristicInfo listEntry = findByName("Raw Out");

                if (listEntry != null) {
                    listEntry.setBeingRead(true);
                    bluetoothGatt.readCharacteristic(listEntry.getCharacteristic());

                    readIndex = -2;
                }

                return;
            }

            if (readIndex == -2) {
                BleCharacteristicInfo listEntry = findByName("Data (Engineering Units)");

                if (listEntry != null) {
                    listEntry.setBeingRead(true);
                    bluetoothGatt.readCharacteristic(listEntry.getCharacteristic());

                    readIndex = -1;
                }

                return;
            }

            return;
        }

        //look for next readable value, the last one is read regardless
        do {
            readIndex++;
        } while (!characteristics.get(readIndex).isReadable() && readIndex < characteristics.size() - 1);

        // The entry is flagged as being read before the request, and the read completion clears
        // the flag.
        characteristics.get(readIndex).setBeingRead(true);

        bluetoothGatt.readCharacteristic(characteristics.get(readIndex).getCharacteristic());
    }

    /**
     * Writes the backup text to a file named after the Data Tag and the current time, then offers
     * it through the system share chooser, started from the current activity.
     */
    private static void shareFile(String content) {
        // Local time in year, month, day, underscore, hour, minute, second order, so the names of
        // one tag's backups sort by time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateTimeString = simpleDateFormat.format(new Date());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        String filePath = writeBackupFile(getValueByName("Data Tag") + "_" + currentDateTimeString, content);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, " Backup for " + getValueByName("Data Tag"));
        sendIntent.setType("text/plain");
        sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        // Started from the stored activity, since this static method has no context of its own.
        getInstance().startActivity(shareIntent);
    }

    /**
     * Turns edited text into the byte layout the UUID calls for, then starts a write. It returns
     * the result of writeCharacteristic, or false when the text does not parse or anything else
     * throws; then no write starts and no completion arrives. Multi-byte numbers go out
     * big-endian, ByteBuffer's default.
     */
    public static boolean writeCharacteristicValue(BluetoothGattCharacteristic characteristic, String decodedValue) {

        try {
            String uuidString = characteristic.getUuid().toString();
            if (uuidString.equalsIgnoreCase("a970fd31-A0E8-11E6-BDF4-0800200C9A66")) {
                // A four-byte int: 42 becomes 00 00 00 2A and -1 becomes FF FF FF FF.
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putInt(Integer.parseInt(decodedValue))
                        .array());
            } else if (uuidString.equalsIgnoreCase("a970fd32-A0E8-11E6-BDF4-0800200C9A66")) {
                // One byte: the value is put into a two-byte short and only the low byte is sent,
                // so 200 goes out as C8. Text outside the short range fails to parse and the
                // method returns false.
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a970fd33-A0E8-11E6-BDF4-0800200C9A66")) { //float
                // A four-byte IEEE 754 float: 1.5 becomes 3F C0 00 00.
                float number = Float.parseFloat(decodedValue);
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(number)
                        .array());
            } else if (uuidString.equalsIgnoreCase("a970fd34-A0E8-11E6-BDF4-0800200C9A66")) {
                if (decodedValue.equalsIgnoreCase("")) //an empty string clears the field
                    characteristic.setValue(new byte[]{}); //zero length array
                else
                    characteristic.setValue(decodedValue.getBytes(Charset.forName("UTF-8")));
            } else if (uuidString.equalsIgnoreCase("a970fd35-A0E8-11E6-BDF4-0800200C9A66")) {
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putInt(Integer.parseInt(decodedValue))
                        .array());
            } else if (uuidString.equalsIgnoreCase("a970fd36-A0E8-11E6-BDF4-0800200C9A66")) {
                // Hex text as two bytes: 1A2F becomes 1A 2F, and FFFF becomes FF FF, since the
                // cast to short keeps the low sixteen bits.
                characteristic.setValue(ByteBuffer
                        .allocate(2)
                        .putShort((short) Integer.parseInt(decodedValue, 16))
                        .array());
            } else if (uuidString.equalsIgnoreCase("a970fd37-A0E8-11E6-BDF4-0800200C9A66")) {
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putInt(Integer.parseInt(decodedValue))
                        .array());
            } else if (uuidString.equalsIgnoreCase("a970fd38-A0E8-11E6-BDF4-0800200C9A66")) {
                float number = Float.parseFloat(decodedValue);
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(number)
                        .array());
            } else if (uuidString.equalsIgnoreCase("a970fd39-A0E8-11E6-BDF4-0800200C9A66")) {
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putInt(Integer.parseInt(decodedValue))
                        .array());
            } else if (uuidString.equalsIgnoreCase("a970fd3a-A0E8-11E6-BDF4-0800200C9A66")) {
                // UTF-8 text sent as it stands, with no terminating zero added.
                characteristic.setValue(decodedValue.getBytes(Charset.forName("UTF-8")));
            } else if (uuidString.equalsIgnoreCase("a970fd3b-A0E8-11E6-BDF4-0800200C9A66")) {
                float number = Float.parseFloat(decodedValue);
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(number)
                        .array());
            } else if (uuidString.equalsIgnoreCase("a9712441-A0E8-11E6-BDF4-0800200C9A66")) {
                // One byte, the low byte of a short, as for the other single-byte fields.
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a9712442-A0E8-11E6-BDF4-0800200C9A66")) {
                float number = Float.parseFloat(decodedValue);
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(number)
                        .array());
            } else if (uuidString.equalsIgnoreCase("a9712443-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a9717261-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a9717262-A0E8-11E6-BDF4-0800200C9A66")) {
                float number = Float.parseFloat(decodedValue);
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(number)
                        .array());
            } else if (uuidString.equalsIgnoreCase("a9717263-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a9717264-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a9717265-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a9717266-A0E8-11E6-BDF4-0800200C9A66")) {
                float number = Float.parseFloat(decodedValue);
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(number)
                        .array());
            } else if (uuidString.equalsIgnoreCase("a9717267-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a9717268-A0E8-11E6-BDF4-0800200C9A66")) {
                float number = Float.parseFloat(decodedValue);
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(number)
                        .array());
            } else if (uuidString.equalsIgnoreCase("a9717269-A0E8-11E6-BDF4-0800200C9A66")) {
                float number = Float.parseFloat(decodedValue);
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(number)
                        .array());
            } else if (uuidString.equalsIgnoreCase("a971726a-A0E8-11E6-BDF4-0800200C9A66")) {
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putInt(Integer.parseInt(decodedValue))
                        .array());
            } else if (uuidString.equalsIgnoreCase("a971726b-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a971726c-A0E8-11E6-BDF4-0800200C9A66")) {
                ByteBuffer b = ByteBuffer.allocate(2);
                b.clear();
                b.putShort(Short.parseShort(decodedValue));
                b.order(ByteOrder.BIG_ENDIAN);

                byte[] result = b.array();
                characteristic.setValue(Arrays.copyOfRange(result, 1, result.length));
            } else if (uuidString.equalsIgnoreCase("a971726d-A0E8-11E6-BDF4-0800200C9A66")) {
                // A float, as decodeCharacteristic reads it, like the coefficient at Index.
                characteristic.setValue(ByteBuffer
                        .allocate(4)
                        .putFloat(Float.parseFloat(decodedValue))
                        .array());
            } else if (uuidString.equalsIgnoreCase("00002a00-0000-1000-8000-00805f9b34fb")) {
                // Encoded as US-ASCII; characters outside it become the charset's replacement
                // byte.
                characteristic.setValue(decodedValue.getBytes(StandardCharsets.US_ASCII));
            } else {
                // Any UUID not listed here is sent as UTF-8 text.
                characteristic.setValue(decodedValue.getBytes(Charset.forName("UTF-8")));
            }

            bluetoothGatt.setCharacteristicNotification(characteristic, true);
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

            // Returns whether the stack accepted the request; the outcome arrives later in
            // onCharacteristicWrite.
            return bluetoothGatt.writeCharacteristic(characteristic);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unsaved edits are checked first, then unused calibration inputs; with neither, the screen
     * closes at once through exitWithError with no error.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert;

        if (!configurationSaved) {
            alert = new AlertDialog.Builder(this);

            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(getString(R.string.discard_changes_title));
            alert.setMessage(getString(R.string.discard_changes_message));
            alert.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    exitWithError(-1);
                }
            });
            alert.setNegativeButton(R.string.stay, null);
        } else if (!calibrationDirty) {
            exitWithError(-1);

            return;
        } else {
            alert = new AlertDialog.Builder(this);

            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(getString(R.string.discard_calibration_title));
            alert.setMessage(getString(R.string.discard_calibration_message));
            alert.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    exitWithError(-1);
                }
            });
            alert.setNegativeButton(R.string.stay, null);
        }

        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //orientation support
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Locking to the current orientation keeps a rotation from recreating the activity,
            // whose onDestroy would close the connection.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //manually inflate UI
        setContentView(R.layout.activity_configuration);

        //set caption
        setTitle(getString(R.string.configuration));

        //gather parameters
        projectId = getIntent().getLongExtra("id", -1);
        // Values from the starting screen: the project id to return, the PIN to send and the
        // autoConnect flag.
        pin = getIntent().getStringExtra("pin");
        forced = getIntent().getBooleanExtra("forced", false);

        // The device is chosen by an earlier screen and handed over through the application
        // object.
        device = ((BriritiaApp) getApplication()).getBluetoothDevice();

        // These fields are static and outlive any one activity, so each new screen starts fresh:
        // no retries, a locked calibration, nothing unsaved or in progress, auto mode, and a list
        // to be filled by the next discovery.
        retryCount = 0;
        calibrationUnlocked = false;
        configurationSaved = true;
        writing = false;
        calibrating = false;
        calibrationDirty = false;
        suppressSystemZeroWatch = false;
        readPending = false;
        autoMode = true;
        firstDiscovery = true;

        //toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        final androidx.appcompat.app.ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        notificationText = findViewById(R.id.configuration_notification);

        //set up tabs
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.tab_container);

        // Set before connecting, since the callbacks and static helpers reach the activity through
        // it.
        instance = this;

        //create GATT object
        connectDevice();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        if (bluetoothGatt != null) {
            // Raised first so the disconnect event does not start a reconnect.
            closing = true;

            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder alert;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home follows the same three cases as the back button.
                if (!configurationSaved) {
                    alert = new AlertDialog.Builder(this);

                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setTitle(getString(R.string.discard_changes_title));
                    alert.setMessage(getString(R.string.discard_changes_message));
                    alert.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitWithError(-1);
                        }
                    });
                    alert.setNegativeButton(R.string.stay, null);

                    alert.show();
                } else if (!calibrationDirty) {
                    exitWithError(-1);
                } else {
                    alert = new AlertDialog.Builder(this);

                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setTitle(getString(R.string.discard_calibration_title));
                    alert.setMessage(getString(R.string.discard_calibration_message));
                    alert.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitWithError(-1);
                        }
                    });
                    alert.setNegativeButton(R.string.stay, null);

                    alert.show();
                }

                break;
            case R.id.action_save:
                // Saving does nothing when there are no unsaved changes, and it needs a live
                // connection. A tap while a backup, which uses the same writes, runs is ignored.
                if (!configurationSaved && !backingUp) {
                    if (retryCount == 0) {
                        validateAndSave();
                    } else {
                        // With retries pending nothing can be written; the user may stay or
                        // discard the edits.
                        alert = new AlertDialog.Builder(this);

                        alert.setIcon(android.R.drawable.ic_dialog_alert);
                        alert.setTitle(getString(R.string.connection_lost_title));
                        alert.setMessage(getString(R.string.connection_lost_message));
                        alert.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                exitWithError(-1);
                            }
                        });
                        alert.setNegativeButton(R.string.stay, null);

                        alert.show();
                    }
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the optional zero check, then validates every changed entry through all three tabs;
     * only if all pass does it start a save by setting writeIndex to 0 and writing, which the next
     * read completion acts on.
     */
    private void validateAndSave() {
        //zero criteria
        if (Brand.productName.equalsIgnoreCase("broadweigh toolkit")) {
            // For one product name only, a system zero more than 100 away from the last shown
            // engineering value blocks the save unless that value is 0: a last value of 150 and a
            // zero of 20 differ by 130, so a notice is shown and nothing is written.
            float systemZero = Float.parseFloat(getValueByName("System Zero"));
            float lastValue = Float.parseFloat(BriritiaApp.lastEngValue);

            if (Math.abs(lastValue - systemZero) > 100 && lastValue != 0) {
                final AlertDialog.Builder alert = new AlertDialog.Builder(Objects.requireNonNull(getInstance()));

                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(getString(R.string.validation_bad_system_zero));
                alert.setMessage(getString(R.string.broadweigh_over_100kg));
                alert.setPositiveButton(R.string.ok, null);

                alert.show();

                return;
            }
        }

        boolean allValid = true;

        //validate every changed value on each page
        for (final BleCharacteristicInfo info : characteristics) {
            if (!info.isChanged()) {
                continue;
            }

            //do convenient field by field validation here
            if (allValid) {
                // getItem returns the same fragments the pager shows, so their validate calls set
                // errors on the live views. After the first failure no further entry is checked.
                if (!((IdentificationFragment) pagerAdapter.getItem(0)).validate(info)) {
                    allValid = false;
                }

                if (allValid) {
                    if (!((MeasurementFragment) pagerAdapter.getItem(1)).validate(info)) {
                        allValid = false;
                    }
                }

                if (allValid) {
                    if (!((CalibrationFragment) pagerAdapter.getItem(2)).validate(info)) {
                        allValid = false;
                    }
                }
            }
        }

        if (allValid) {
            //start writing
            writeIndex = 0;
            // Nothing is written yet; the next read completion writes from entry 0 onward.
            writing = true;

            //sensitivity gets saved here
            BriritiaApp.sensitivityPending = false;
        } else {
            //highlight problem
            final Snackbar snackbar = Snackbar.make(viewPager, R.string.config_validation_failure, Snackbar.LENGTH_LONG);

            snackbar.setAction("Action", null);
            snackbar.show();
        }
    }

    /**
     * Turns raw bytes into display text, choosing the layout by UUID to match what
     * writeCharacteristicValue sends for the same UUID.
     */
    private String decodeCharacteristic(String uuidString, byte[] bytes) {
        if (uuidString.equalsIgnoreCase("a970fd32-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9712441-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9712443-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717261-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717263-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717264-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717265-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717267-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a971726b-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a971726c-A0E8-11E6-BDF4-0800200C9A66")) {
            // One unsigned byte: C8 gives 200.
            return decodeBytes(bytes, 8);
        } else if (uuidString.equalsIgnoreCase("a970fd31-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a970fd35-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a970fd39-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a971726a-A0E8-11E6-BDF4-0800200C9A66")) {
            // Read as a signed big-endian int, the four bytes writeCharacteristicValue sends. So
            // 00 00 04 D2 gives "1234", FF FF FF FF gives "-1", and 00 BC 61 4E gives
            // "12345678".
            return decodeBytes(bytes, 32);
        } else if (uuidString.equalsIgnoreCase("a970fd33-A0E8-11E6-BDF4-0800200C9A66") ||                                 //float
                uuidString.equalsIgnoreCase("a970fd37-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a970fd38-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9712442-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717262-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717266-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717268-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a9717269-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a971726d-A0E8-11E6-BDF4-0800200C9A66")) {
            // A big-endian float as Java prints it: 3F C0 00 00 gives 1.5.
            return String.valueOf(decodeFloat(bytes));
        } else if (uuidString.equalsIgnoreCase("a970fd34-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("a970fd3a-A0E8-11E6-BDF4-0800200C9A66") ||
                uuidString.equalsIgnoreCase("00002a00-0000-1000-8000-00805f9b34fb")) {
            int index;

            for (index = 0; index < bytes.length; index++) {
                if (bytes[index] == 0) {
                    break;
                }
            }

            return bytesToUtf8(Arrays.copyOfRange(bytes, 0, index + 1));
        } else if (uuidString.equalsIgnoreCase("a970fd3b-A0E8-11E6-BDF4-0800200C9A66")) {
            float number = decodeFloat(bytes);

            // Shown as whole part and hundredths, each at least two digits: 1.05 gives 01.05. The
            // float 1.05 is about 1.0499999, so its fraction times 100 is 4.99999, and adding
            // 0.0001 lifts it to 5 before truncation. Digits follow the device locale.
            return String.format(getResources().getConfiguration().locale, "%02d", ((int) number)) + "." +
                    String.format(getResources().getConfiguration().locale, "%02d", ((int) ((number - ((int) number)) * 100 + 1E-4)));
        } else if (uuidString.equalsIgnoreCase("a970fd36-A0E8-11E6-BDF4-0800200C9A66")) {
            // Hex bytes each followed by a space, such as 1A 2F with a trailing space;
            // normaliseValue strips the spaces for Data Tag.
            return bytesToHex(bytes);
        } else {
            // Any other UUID is read as UTF-8 text.
            return bytesToUtf8(bytes);
        }
    }

    /**
     * Size 8 returns the first byte as 0 to 255. Sizes other than 8 and 16 read all the bytes as
     * a signed int. Any failure, such as an empty array, returns "".
     */
    private String decodeBytes(byte[] bytes, int size) {
        String result = "";
        int intVal;

        try {
            if (size == 16) {
                result = new BigInteger(bytes).toString(16);

                //make hex representation
                if (result.length() % 2 != 0) {
                    result = "0" + result;
                }

                result = result.substring(2, result.length());
            } else if (size == 8) {
                // Masking turns the signed byte into 0 to 255, so byte -56 gives 200; only the
                // first byte is used.
                result = (bytes[0] & 0xFF) + "";
            } else {
                // All four bytes of the value, so the sign comes from the first byte.
                intVal = new BigInteger(bytes).intValue();

                result = intVal + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads four big-endian bytes as a float; fewer than four throw, and the result is then 0.0.
     */
    private float decodeFloat(byte[] bytes) {
        float result = 0.0f;

        try {
            result = ByteBuffer.wrap(bytes).getFloat();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Three characters per byte, two upper-case hex digits and a space, so the bytes 1A and 2F
     * give 1A 2F with a trailing space. A null array gives an empty string.
     */
    private String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 3];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
        }

        return new String(hexChars);
    }

    /**
     * Malformed UTF-8 becomes replacement characters rather than an exception, so the empty result
     * comes only from a failed charset lookup.
     */
    private String bytesToUtf8(byte[] bytes) {
        String temp = "";

        try {
            temp = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp;
    }


    /**
     * Stores a value in the first entry whose name matches ignoring case and marks it changed, so
     * the next save pass writes it. Returns the entry's list position, -2 for a read-only entry,
     * which is left alone, or -1 when no name matches. An entry at position 7 returns 7, which a
     * single write turns into writeIndex -8.
     */
    private static int setValueByName(String name, String value) {
        int index = -1;

        for (BleCharacteristicInfo info : characteristics) {
            //spin the index to conform with write conventions
            index += 1;

            if (info.getName().equalsIgnoreCase(name)) {
                //do nothing to read only values
                if (!info.isWritable()) {
                    return -2;
                }

                //reflect change in BLE tree
                info.setValue(value);

                //force write
                info.setChanged(true);

                return index;
            }
        }

        return -1;
    }

    /**
     * The first entry whose name matches ignoring case, or null when none does.
     */
    private static BleCharacteristicInfo findByName(String name) {
        for (BleCharacteristicInfo info : characteristics) {
            if (info.getName().equalsIgnoreCase(name)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Like setValueByName but matched by UUID and without marking the entry changed, so storing
     * what was just written does not queue it for another write.
     */
    private static int setValueByUuid(String uuid, String value) {
        int index = -1;

        for (BleCharacteristicInfo info : characteristics) {
            //spin the index to conform with write conventions
            index += 1;

            if (info.getUuid().equalsIgnoreCase(uuid)) {
                //do nothing to read only values
                if (!info.isWritable()) {
                    return -2;
                }

                //reflect change in BLE tree
                info.setValue(value);

                return index;
            }
        }

        return -1;
    }

    /**
     * The value of the first entry whose name matches ignoring case, or null when there is none;
     * callers compare with null or catch the parse error.
     */
    private static String getValueByName(String name) {
        for (BleCharacteristicInfo info : characteristics) {
            if (info.getName().equalsIgnoreCase(name)) {
                return info.getValue();
            }
        }

        return null;
    }

    /**
     * An errorId of -1 means no error. Closes the connection first, with closing set so the state
     * callback does not reconnect. Then returns to the screen named by the "request" extra,
     * passing back the project id and the error.
     */
    private void exitWithError(int errorId) {
        //tidy up
        if (bluetoothGatt != null) {
            closing = true;

            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }

        Intent intent;

        switch (getIntent().getStringExtra("request")) {
            case "LinkedTransmittersActivity":
                intent = new Intent(this, LinkedTransmittersActivity.class);
                break;
            case "FindTransmittersActivity":
                intent = new Intent(this, FindTransmittersActivity.class);
                break;
            default:
                intent = new Intent(this, FindTransmittersActivity.class);
                break;
        }

        //back to the calling screen
        intent.putExtra("id", projectId);
        intent.putExtra("error", errorId);
        startActivity(intent);

        finish();
    }

    /**
     * Builds a text backup of selected values and of the calibration coefficients, then shares it.
     * This blocks the calling thread. Each Index write and each coefficient read is issued here
     * and then waited for by polling flags that the GATT callbacks clear. Each flag is raised
     * before its call, so an answer that comes back at once still releases the wait. The backup
     * button runs it on a thread of its own; the file is shared from the UI thread.
     */
    private static void backupDevice() {
        String content = "";
        List<String> lines = new ArrayList<>();
        // Leaving the screen, or a reconnect, replaces bluetoothGatt: the waits below then end.
        final BluetoothGatt gatt = bluetoothGatt;

        backingUp = true;

        try {
            // backingUp is already set, so a poll read that completes during this pause starts no
            // new one, and polling stops before the backup's first request.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only the listed names are copied, as name=value with surrounding spaces trimmed, in list
        // order.
        for (BleCharacteristicInfo info : characteristics) {
            switch (info.getName().toLowerCase()) {
                case "device name":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "status":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;

                case "data (engineering units)":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "data rate":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "resolution":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "battery threshold":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "serial number":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "data tag":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "battery value":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "system zero":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "model name":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "firmware version":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "sensitivity range":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "linearisation repeat":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "linearisation points":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "raw out":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "display gain":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "display offset":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "units":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
                case "linearisation units":
                    lines.add(info.getName() + "=" + info.getValue().trim());

                    break;
            }
        }

        // Each point has three coefficients, so 2 points cover indices 0 to 5.
        int points = Integer.parseInt(getValueByName("Linearisation Points"));

        //header
        lines.add("");
        lines.add("Calibration");
        lines.add("");

        //content
        // Past the end of the list, each Index write completes through the branch that clears
        // awaitingWrite, even after a single write such as Zero now left writeIndex negative.
        writeIndex = characteristics.size();
        // Each pass sets Index to i, i+1 and i+2 in turn and reads the coefficient after each
        // setting.
        for (int i = 0; i < (points * 3); i += 3) {
            //set the index to read calibration data
            writing = true;
            awaitingWrite = true;
            // With writing set and writeIndex past the end, the completion goes through the
            // save-pass branch, finds no further entry and clears awaitingWrite.
            writeCharacteristicValue(findByName("Index").getCharacteristic(), String.valueOf(i));

            // Checked every 20 ms; the wait ends once the write completion clears the flag or
            // bluetoothGatt is no longer the client this backup started with.
            while (bluetoothGatt == gatt) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!awaitingWrite) {
                    break;
                }
            }

            // Tells onCharacteristicRead to store the value in the Coefficient (@Index) entry and
            // clear awaitingCoefficient.
            readIndex = -5;

            for (BleCharacteristicInfo info : characteristics) {
                if (info.getName().equalsIgnoreCase("Coefficient (@Index)")) {
                    awaitingCoefficient = true;
                    // Sent through the captured client; if bluetoothGatt has been replaced, the
                    // wait below ends through the client check.
                    gatt.readCharacteristic(info.getCharacteristic());

                    break;
                }
            }

            while (bluetoothGatt == gatt) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!awaitingCoefficient) {
                    break;
                }
            }

            // The value read for index i; if the wait ended through a new client, this is whatever
            // the entry last held.
            lines.add("Linearisation Index " + i + "=" + getValueByName("Coefficient (@Index)"));

            //set the index to read calibration data
            writing = true;
            awaitingWrite = true;
            writeCharacteristicValue(findByName("Index").getCharacteristic(), String.valueOf(i + 1));

            while (bluetoothGatt == gatt) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!awaitingWrite) {
                    break;
                }
            }

            readIndex = -5;

            for (BleCharacteristicInfo info : characteristics) {
                if (info.getName().equalsIgnoreCase("Coefficient (@Index)")) {
                    awaitingCoefficient = true;
                    gatt.readCharacteristic(info.getCharacteristic());

                    break;
                }
            }

            while (bluetoothGatt == gatt) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!awaitingCoefficient) {
                    break;
                }
            }

            lines.add("Linearisation Index " + (i + 1) + "=" + getValueByName("Coefficient (@Index)"));

            //set the index to read calibration data
            writing = true;
            awaitingWrite = true;
            writeCharacteristicValue(findByName("Index").getCharacteristic(), String.valueOf(i + 2));

            while (bluetoothGatt == gatt) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!awaitingWrite) {
                    break;
                }
            }

            readIndex = -5;

            for (BleCharacteristicInfo info : characteristics) {
                if (info.getName().equalsIgnoreCase("Coefficient (@Index)")) {
                    awaitingCoefficient = true;
                    gatt.readCharacteristic(info.getCharacteristic());

                    break;
                }
            }

            while (bluetoothGatt == gatt) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (!awaitingCoefficient) {
                    break;
                }
            }

            lines.add("Linearisation Index " + (i + 2) + "=" + getValueByName("Coefficient (@Index)"));
        }

        for (String line : lines) {
            // Every line ends with a newline, the last one included.
            content += line + "\n";
        }

        final String backup = content;

        getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared on the UI thread before polling restarts, so readNextCharacteristic
                // reads again.
                backingUp = false;

                getInstance().notificationText.setVisibility(View.GONE);
                getInstance().viewPager.setVisibility(View.VISIBLE);

                // The reads that ended during the backup issued no poll, so polling starts again.
                if (bluetoothGatt == gatt) {
                    // Only while the client the backup used is still current are polling restarted
                    // and the file shared; otherwise the backup ends without sharing.
                    readNextCharacteristic();

                    shareFile(backup);
                }
            }
        });
    }

    /**
     * Writes the text as a .txt file in the root of external storage, replacing a file of the same
     * name, and returns its path either way; a failed write only prints the error.
     */
    private static String writeBackupFile(String fileName, String data) {
        //write the backup into the root of external storage, replacing any old file
        File backupFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile(), fileName + ".txt");
        if (backupFile.exists()) {
            backupFile.delete();
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(backupFile);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fileOutputStream);

            myOutWriter.write(data);

            myOutWriter.flush();
            // sync forces the bytes to storage before the file is offered to another app.
            fileOutputStream.getFD().sync();
            myOutWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + fileName + ".txt";
    }
}
