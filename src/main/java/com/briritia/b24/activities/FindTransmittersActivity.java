/*
 * Lists nearby transmitters found by a BLE scan and lets the user pick one to add to a project or
 * to configure. onCreate loads the project named by the "id" extra, or builds a placeholder with
 * id -1, and then starts the scan. Each reading from BleController is merged into foundDevices,
 * keyed by device address. A one-second runnable drops entries older than the project's timeout
 * and redraws the list. A receiver reacts to Bluetooth and location changes by asking the user to
 * turn them back on, and onDestroy stops the scan, the runnable and the receiver.
 */
package com.briritia.b24.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.snackbar.Snackbar;
import com.briritia.b24.BleController;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.adapters.FoundTransmitterAdapter;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.model.SearchModel;
import com.briritia.b24.repository.TransmitterStore;

import java.util.ArrayList;
import java.util.Date;

public class FindTransmittersActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Live scan results in display order. The list adapter is built on this same list, so changes
     * made here appear after notifyDataSetChanged.
     */
    private ArrayList<SearchModel> foundDevices;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Time the current scan was started; it is handed to the adapter when the adapter is first
     * created.
     */
    private Date lastScanTime;
    private Project project;

    /**
     * Set while the location dialog is up, so the receiver does not open a second dialog on each
     * provider change.
     */
    private boolean locationAlertShown;

    private TextView emptyView;
    private ListView listView;

    private Handler handler;
    private Runnable expiryRunnable;

    /**
     * Row whose popup menu is open; onMenuItemClick reads it.
     */
    private SearchModel selectedTransmitter;

    /**
     * True until the first onResume, which skips the location check because onCreate has just run
     * it.
     */
    private boolean firstResume;

    private TransmitterStore transmitterDao;

    /**
     * Builds a menu label with the icon drawn over the first of four leading spaces, so the
     * remaining spaces form a gap before the text. The bounds must be set first because the span
     * draws the drawable within its bounds, which would otherwise be empty.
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

        // A provider that throws is treated as disabled.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ignored) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ignored) {}

        // The dialog appears only when both providers are off; cancelling leaves the screen
        // through onBackPressed.
        if (!gps_enabled && !network_enabled) {
            locationAlertShown = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.location_not_enabled);
            builder.setPositiveButton(R.string.open_location_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FindTransmittersActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FindTransmittersActivity.this.onBackPressed();
                }
            });
            builder.show();
        }
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            // Whenever Bluetooth reaches STATE_OFF, enabling is requested again under request code
            // 1, whose result onActivityResult handles.
            if (action.matches(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTIntent, 1);
                }
            }

            if (action.matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                // Skipped while a location dialog is already showing.
                if (!locationAlertShown) {
                    checkLocationEnabled();
                }
            }
        }
    };

    /**
     * Shows the empty view when nothing is listed and the list otherwise. The adapter is created
     * once. The flag it receives is false only for a project whose view PIN is "XXXX", as with the
     * placeholder made in onCreate.
     */
    private void updateTransmitterList() {
        if (!foundDevices.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (listView.getAdapter() == null) {
                listView.setAdapter(new FoundTransmitterAdapter(this, foundDevices, this, !project.getViewPin().equals("XXXX"), lastScanTime));
            } else {
                ((FoundTransmitterAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the scan start and starts BleController with the project's view PIN. Readings arrive
     * through onReading and only change foundDevices, which the expiry runnable redraws each
     * second.
     */
    private void startScan() {
        lastScanTime = new Date();
        int error = BleController.scan(this, (BriritiaApp) getApplication(), project.getViewPin(), new BleController.ReadingListener() {
            @Override
            public void onReading(SearchModel transmitter) {

                // Stays true when the device is not in the list yet
                boolean found = true;
                // Iterates a copy because matching entries are replaced in foundDevices during the
                // loop. Devices match on Bluetooth address, ignoring case.
                for (SearchModel device : new ArrayList<>(foundDevices)) {
                    if (device.getDevice().getAddress().equalsIgnoreCase(transmitter.getDevice().getAddress())) {
                        found = false;
                        // The new reading replaces the old one at the same position and carries
                        // over the packet count plus one, so an entry seen 4 times becomes 5.
                        transmitter.setPackets(foundDevices.get(foundDevices.indexOf(device)).getPackets() + 1L);
                        transmitter.setLowbatt(((BriritiaApp) getApplicationContext()).enabled);
                        foundDevices.set(foundDevices.indexOf(device), transmitter);

                        // The stored transmitter is looked up by the old entry's data tag. If none
                        // exists the callback returns here, so the reordering below is skipped for
                        // this reading.
                        Transmitter trans = transmitterDao.findTransmitterByName(device.getDataTag());
                        if (trans == null) return;
                        // Writes to the store only when the reported unit has changed.
                        if (!trans.getUnit().equals(transmitter.getUnit())) {
                            trans.setUnit(transmitter.getUnit());
                            transmitterDao.saveTransmitter(trans);
                        }
                        break;
                    }
                }

                if (found) {
                    // A device seen for the first time is registered in the store, starts at one
                    // packet and is appended.
                    transmitterDao.registerTransmitter(transmitter);
                    transmitter.setPackets(1L);
                    transmitter.setLowbatt(((BriritiaApp) getApplicationContext()).enabled);
                    foundDevices.add(transmitter);
                }

                // Move locked transmitters to the end of the list
                for (SearchModel device : new ArrayList<>(foundDevices)) {
                    // The length check keeps substring(0, 6) in range. Walking a copy in order and
                    // appending each locked entry keeps locked entries in their earlier relative
                    // order: [A locked, B, C locked] becomes [B, A, C].
                    if (device.getData().length() > 5) {
                        if (device.getData().substring(0, 6).equalsIgnoreCase("Locked")) {
                            foundDevices.remove(device);
                            foundDevices.add(device);
                        }
                    }
                }
            }
        });

        // -2: no BLE support, -1: Bluetooth is switched off
        if (error == -2) Snackbar.make(emptyView, getString(R.string.no_ble), Snackbar.LENGTH_INDEFINITE).show();

        // Request code 1 ties the answer to onActivityResult, which starts scanning once Bluetooth
        // is on.
        if (error == -1) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 1);
        }
    }

    /**
     * Remembers the row and shows a menu with a single item, id 1, which onMenuItemClick handles.
     */
    public void showPopupMenu(View view, SearchModel transmitter) {
        selectedTransmitter = transmitter;
        PopupMenu popup = new PopupMenu(this, view);
        Resources resources = this.getResources();
        popup.getMenu().add(1, 1, 1, createIconLabel(resources.getDrawable(R.drawable.ic_settings_black_24dp), resources.getString(R.string.popup_configure)));
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refusal asks again, so the screen keeps requesting Bluetooth until the user turns it
        // on or leaves.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            startScan();
        } else if (requestCode == 1) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, 1);
        }
    }

    /**
     * Returns to the project's add-transmitter screen, or to the project list when the placeholder
     * project is in use, and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (project.getId() != -1) {
            intent = new Intent(this, AddTransmitterActivity.class);
            intent.putExtra("id", project.getId());
        } else {
            intent = new Intent(this, ProjectsActivity.class);
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstResume = true;
        setContentView(R.layout.activity_find_transmitters);
        setTitle(getString(R.string.find_transmitters));

        // Without an "id" extra a placeholder project is used: a 30-second timeout, view PIN
        // "XXXX" and id -1. Navigation code tests that id to choose where to go.
        long id = getIntent().getLongExtra("id", -1L);
        if (id == -1L) {
            project = new Project();
            project.setTimeout(30);
            project.setViewPin("XXXX");
            project.setId(-1L);
        } else {
            project = ((BriritiaApp) getApplication()).getProjectBox().get(id);
        }

        foundDevices = new ArrayList<>();
        transmitterDao = new TransmitterStore((BriritiaApp) getApplication());

        locationAlertShown = false;
        // The same receiver is registered for both actions and unregistered in onDestroy.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(stateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        emptyView = (TextView) findViewById(R.id.no_transmitters);
        // The "error" extra is used as a string resource id for the snackbar text.
        int error = getIntent().getIntExtra("error", -1);
        if (error != -1) {
            Snackbar snackbar = Snackbar.make(emptyView, error, Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();
        }
        listView = (ListView) findViewById(R.id.transmitters_list);

        // Tapping a row to add it is offered only inside a real project; the chosen row's data tag
        // goes to the add screen.
        if (id != -1L) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent(FindTransmittersActivity.this, AddTransmitterActivity.class);
                    intent.putExtra("tag", foundDevices.get(position).getDataTag());
                    intent.putExtra("id", project.getId());
                    startActivity(intent);
                    finish();
                }
            });
        }
        checkLocationEnabled();
        startScan();

        handler = new Handler();
        // Reschedules itself before doing its work, so it runs about once per second until
        // onDestroy removes it. With a 30-second timeout, a device whose last reading is more than
        // 30000 ms old is dropped.
        expiryRunnable = new Runnable() {
            public void run() {
                handler.postDelayed(expiryRunnable, 1000);

                long currentTime = new Date().getTime();
                // Iterates a copy because entries are removed from foundDevices during the loop.
                for (SearchModel device : new ArrayList<>(foundDevices)) {
                    if ((currentTime - device.getTime()) > (project.getTimeout() * 1000)) {
                        foundDevices.remove(device);
                    }
                }

                updateTransmitterList();
            }
        };
        handler.post(expiryRunnable);

        updateTransmitterList();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate started: the expiry runnable, the scan and the receiver.
        handler.removeCallbacks(expiryRunnable);
        BleController.stop();
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /**
     * Opens PIN entry to configure the chosen device, passing the project id, this screen's name
     * as the requester and the device's data tag. The BluetoothDevice itself is handed over
     * through the application object. Returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == 1) {
            Intent intent;

            intent = new Intent(this, ConfigurationPinActivity.class);
            intent.putExtra("id", project.getId());
            intent.putExtra("request", "FindTransmittersActivity");
            ((BriritiaApp) getApplication()).setBluetoothDevice(selectedTransmitter.getDevice());
            intent.putExtra("tag", selectedTransmitter.getDataTag());
            startActivity(intent);
            finish();

        }
        return false;
    }

    /**
     * The action-bar up button navigates the same way as onBackPressed.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent;
                if (project.getId() != -1) {
                    intent = new Intent(this, AddTransmitterActivity.class);
                    intent.putExtra("id", project.getId());
                } else {
                    intent = new Intent(this, ProjectsActivity.class);
                }
                startActivity(intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the flag on return, so a dialog dismissed by visiting settings does not block
        // later checks.
        if (locationAlertShown) locationAlertShown = false;
        // Later resumes, for example after returning from location settings, check the providers
        // again.
        if (!firstResume) {
            checkLocationEnabled();
        } else {
            firstResume = false;
        }
    }
}
