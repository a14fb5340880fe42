/*
 * Shows the transmitters linked to one project and updates each row from live BLE readings while
 * the screen is in front. onCreate loads the project by its "id" extra, wraps each linked
 * Transmitter and its project description in a LiveTransmitter row, and asks for location
 * permission and services. onResume starts the scan and a refresh runnable, and onPause stops
 * both. Readings are matched to rows by data tag and also collected in scannedDevices, which
 * decides whether a row may be configured. A popup menu edits, configures or deletes a row.
 */
package com.briritia.b24.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.briritia.b24.BleController;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.adapters.LinkedTransmitterAdapter;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.model.LiveTransmitter;
import com.briritia.b24.model.SearchModel;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LinkedTransmittersActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    private TextView emptyView;
    private ListView listView;

    private Project project;
    /**
     * Stored transmitters linked to the project; used to map a selected row back to its
     * Transmitter.
     */
    private List<Transmitter> linkedTransmitters;
    /**
     * One row per linked transmitter, shown by the adapter. Locked rows are moved to the end after
     * each reading.
     */
    private  List<LiveTransmitter> transmitterRows;
    /**
     * Readings from linked transmitters seen while scanning, at most one per data tag. Only these
     * rows can be configured, because their BluetoothDevice is needed.
     */
    private List<SearchModel> scannedDevices;
    private TransmitterStore transmitterDao;
    private ProjectContentStore repository;
    private Handler handler;
    /**
     * Recreated on every onResume and removed in onPause.
     */
    private Runnable refreshRunnable;
    private boolean locationAlertShown;
    private boolean firstResume;

    /**
     * Row whose popup menu is open; onMenuItemClick reads it.
     */
    private LiveTransmitter selectedRow;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Menu label with the icon drawn over the first of four leading spaces, leaving the other
     * three as a gap before the text. The bounds are set first because the span draws the drawable
     * within its bounds.
     */
    private CharSequence createIconLabel(Drawable icon, String label) {
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        Spannable spanString = new SpannableString("    " + label);
        ImageSpan imageSpan = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        spanString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private void checkLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        // A provider that throws counts as disabled. The dialog appears only when both providers
        // are off, and cancelling leaves through onBackPressed.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ignored) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ignored) {}

        if (!gps_enabled && !network_enabled) {
            locationAlertShown = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.location_not_enabled);
            builder.setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LinkedTransmittersActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LinkedTransmittersActivity.this.onBackPressed();
                }
            });
            builder.show();
        }
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            // Whenever Bluetooth turns off, enabling is requested again under request code 1,
            // which onActivityResult handles.
            if (action.matches(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTIntent, 1);
                }
            }

            if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // Not rechecked while a location dialog is already up.
                if (!locationAlertShown) {
                    checkLocationEnabled();
                }
            }
        }
    };

    /**
     * Switches between the empty view and the list. The adapter is built once on transmitterRows,
     * so later changes to that list need only notifyDataSetChanged.
     */
    private void updateTransmitterList() {
        if (transmitterRows.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (listView.getAdapter() == null) {
                listView.setAdapter(new LinkedTransmitterAdapter(this, transmitterRows, this));
            } else {
                ((LinkedTransmitterAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * When the system says a rationale should be shown, an indefinite snackbar explains the
     * request and its Ok action asks; otherwise the request is made at once. Both paths use
     * request code 1.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.linked_transmitters_list), getString( R.string.allow_location), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(LinkedTransmittersActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
                }
            });
            snackbar.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},1);
        }
    }

    /**
     * Starts BleController with the project's view PIN. A reading only updates rows whose data tag
     * matches it, ignoring case; readings from other devices change no row. The list is redrawn
     * after the reordering at the end.
     */
    private void startScan() {
        int error = BleController.scan(this, (BriritiaApp) getApplication(), project.getViewPin(), new BleController.ReadingListener() {
            @Override
            public void onReading(SearchModel transmitter) {

                for (LiveTransmitter liveTransmitter : transmitterRows) {

                    if (transmitter.getDataTag().equalsIgnoreCase(liveTransmitter.getDataTag())) {
                        // Keeps one reading per tag in scannedDevices, the first one seen.
                        boolean found = false;
                        for (SearchModel device : scannedDevices) {
                            if (device.getDataTag().equalsIgnoreCase(transmitter.getDataTag())) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) scannedDevices.add(transmitter);

                        // On a unit change the stored transmitter is updated. If it cannot be
                        // found, the callback returns here and skips the reordering and redraw for
                        // this reading.
                        if (!transmitter.getUnit().equals(liveTransmitter.getUnit())) {
                            Transmitter trans = transmitterDao.findTransmitterByName(liveTransmitter.getDataTag());
                            if (trans == null) return;
                            trans.setUnit(transmitter.getUnit());
                            transmitterDao.saveTransmitter(trans);
                        }
                        transmitter.setLowbatt(((BriritiaApp) getApplicationContext()).enabled);
                        // The row takes its values from the reading. The lowbatt value comes from
                        // the application's flag, which onCreate resets to false.
                        liveTransmitter.updateFrom(transmitter);
                    }
                }

                // Move locked transmitters to the end of the list
                for (LiveTransmitter liveTransmitter : new ArrayList<>(transmitterRows)) {
                    if (liveTransmitter.isLocked()) {
                        transmitterRows.remove(liveTransmitter);
                        transmitterRows.add(liveTransmitter);
                    }
                }

                updateTransmitterList();
            }
        });

        // -2: no BLE support, -1: Bluetooth is switched off
        if (error == -2) Snackbar.make(emptyView, getString(R.string.no_ble), Snackbar.LENGTH_INDEFINITE).show();

        // Request code 1 links the answer to onActivityResult, which starts scanning once
        // Bluetooth is on.
        if (error == -1) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 1);
        }
    }

    /**
     * Remembers the row and offers edit (id 1), configure (id 2) and, in a separate group, delete
     * (id 3).
     */
    public void showPopupMenu(View view, LiveTransmitter liveTransmitter) {
        selectedRow = liveTransmitter;
        PopupMenu popup = new PopupMenu(this, view);
        Resources resources = this.getResources();
        popup.getMenu().add(1, 1, 1, createIconLabel(resources.getDrawable(R.drawable.ic_edit_black_24dp), resources.getString(R.string.popup_edit)));
        popup.getMenu().add(1, 2, 2, createIconLabel(resources.getDrawable(R.drawable.ic_settings_black_24dp), resources.getString(R.string.popup_configure)));
        popup.getMenu().add(2, 3, 3, createIconLabel(resources.getDrawable(R.drawable.ic_delete_black_24dp), resources.getString(R.string.popup_delete)));
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refusal repeats the request, so the screen keeps asking until Bluetooth is enabled or
        // the user leaves.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startScan();
        } else if (requestCode == 1) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 1);
        }
    }

    /**
     * Returns to editing this project and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, EditProjectActivity.class);
        intent.putExtra("id", project.getId());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        setContentView(R.layout.activity_linked_transmitters);
        setTitle(getString(R.string.linked_transmitters));
        ((BriritiaApp) getApplication()).enabled = false;

        // The project id comes from the "id" extra; 0 means none was given, and the activity is
        // finished.
        long id = getIntent().getLongExtra("id", 0L);
        if (id == 0L) finish();
        transmitterDao = new TransmitterStore((BriritiaApp) getApplication());
        repository = new ProjectContentStore((BriritiaApp) getApplication());
        project = ((BriritiaApp) getApplication()).getProjectBox().get(id);

        locationAlertShown = false;
        // One receiver handles both actions; onDestroy unregisters it.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(stateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // Location permission is requested here if it is missing; the location-services check
        // follows at the end of onCreate.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        }

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        emptyView = (TextView) findViewById(R.id.linked_no_transmitters);
        listView = (ListView) findViewById(R.id.linked_transmitters_list);

        // The "error" extra is used as a string resource id for the snackbar text.
        int error = getIntent().getIntExtra("error", -1);
        if (error != -1) {
            Snackbar snackbar = Snackbar.make(emptyView, error, Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }

        linkedTransmitters = repository.listTransmitters(id);

        transmitterRows = new ArrayList<>();
        scannedDevices  = new ArrayList<>();

        // Each row pairs a linked transmitter with the description stored for it in this project.
        for (Transmitter transmitter: linkedTransmitters) {
            transmitterRows.add(new LiveTransmitter(transmitter, transmitterDao.findDescription(project.getId(), transmitter.getId()).getDescription()));
        }

        FloatingActionButton fab = findViewById(R.id.add_transmitter_fab);
        // Opens the add screen for this project and finishes this one.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LinkedTransmittersActivity.this, AddTransmitterActivity.class);
                intent.putExtra("id", project.getId());

                startActivity(intent);
                finish();
            }
        });

        // The first onResume skips this check because it has just run here.
        checkLocationEnabled();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /**
     * Maps the selected row back to its Transmitter by exact data tag; with no match nothing
     * happens. Returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        Transmitter selectedTransmitter = null;

        for (Transmitter transmitter: linkedTransmitters) {
            if (selectedRow.getDataTag().equals(transmitter.getDataTag())) {
                selectedTransmitter = transmitter;
                break;
            }
        }

        if (selectedTransmitter == null) return false;

        switch (item.getItemId()) {
            case 1:
                intent = new Intent(this, EditTransmitterActivity.class);
                intent.putExtra("id", project.getId());
                intent.putExtra("tag", selectedTransmitter.getDataTag());
                startActivity(intent);
                finish();

                return false;

            // Configuring needs the device from a reading seen during this session, and that
            // device is passed on through the application object. Without such a reading a
            // snackbar says the transmitter cannot be configured.
            case 2:
                intent = new Intent(this, ConfigurationPinActivity.class);
                intent.putExtra("id", project.getId());
                intent.putExtra("request", "LinkedTransmittersActivity");
                intent.putExtra("tag", selectedTransmitter.getDataTag());

                boolean canConfigure = false;

                if (scannedDevices != null) {
                    for (SearchModel device: scannedDevices) {
                        if (device.getDataTag().equalsIgnoreCase(selectedTransmitter.getDataTag())) {
                            canConfigure = true;
                            ((BriritiaApp) getApplication()).setBluetoothDevice(device.getDevice());
                            break;
                        }
                    }
                }

                if (!canConfigure) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.linked_transmitters_list), getString(R.string.cannot_configure), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                    return false;
                }

                startActivity(intent);
                finish();

                return false;

            // Deletes the description stored for this transmitter in the project. On success the
            // row leaves both lists and the list is redrawn; otherwise a snackbar reports the
            // failure.
            case 3:
                boolean deleted = transmitterDao.removeDescription(project.getId(), selectedTransmitter.getId());

                if (deleted) {
                    linkedTransmitters.remove(selectedTransmitter);
                    transmitterRows.remove(selectedRow);
                    updateTransmitterList();
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.linked_transmitters_list), getString(R.string.cannot_delete), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                }

                return false;

            default:
                return false;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, EditProjectActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stops the refresh runnable and the scan; onResume restarts both.
        handler.removeCallbacks(refreshRunnable);
        BleController.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag on return, so later provider changes can show the dialog again.
        if (locationAlertShown) locationAlertShown = false;
        // After the first resume, returning to the screen (for example from location settings)
        // checks the providers again.
        if (!firstResume) {
            checkLocationEnabled();
        } else {
            firstResume = false;
        }
        // Scanning and refreshing run only while the activity is resumed, with a new Handler and
        // runnable made on each resume.
        startScan();

        handler = new Handler();
        refreshRunnable = new Runnable() {
            public void run() {
                // Reschedules itself first, at a tenth of the timeout in milliseconds: a 30-second
                // timeout gives a 3000 ms period. The list is redrawn only when checkTimeout
                // returns true for some row.
                handler.postDelayed(refreshRunnable, (project.getTimeout() * 1000) / 10);

                long currentTime = new Date().getTime();
                boolean doUpdate = false;

                for (LiveTransmitter transmitter: transmitterRows) {

                    if (transmitter.getRssi() != -200) {
                        if (transmitter.checkTimeout(currentTime, project.getTimeout())) {
                            doUpdate = true;
                        }
                    }
                }

                if (doUpdate) updateTransmitterList();
            }
        };
        handler.post(refreshRunnable);

        updateTransmitterList();
    }
}
