package com.briritia.b24.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritia.b24.R;
import com.briritia.b24.activities.FindTransmittersActivity;
import com.briritia.b24.model.SearchModel;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An adapter for connecting up {@link SearchModel}s
 * from the data set to a view for displaying to the user.
 */
public class FoundTransmitterAdapter extends BaseAdapter {
    private Context context;
    private List<SearchModel> transmitters;
    private WeakReference<Activity> activity;
    private boolean showLocked;
    private Date scanStart;

    /**
     * Creates a new instance of FoundTransmitterAdapter.
     * @param context The context used to inflate the view.
     * @param transmitters A list of {@link SearchModel} to adapt.
     * @param activity The activity in which the method was called.
     * @param showLocked Whether or not to display the lock icon.
     * @param scanStart The scan start time used to calculate the pps.
     */
    public FoundTransmitterAdapter(Context context, List<SearchModel> transmitters, Activity activity, boolean showLocked, Date scanStart) {
        this.context = context;
        this.transmitters = transmitters;
        // Held weakly so the adapter does not keep the activity alive.
        this.activity = new WeakReference<>(activity);
        this.showLocked = showLocked;
        this.scanStart = scanStart;
    }

    @Override
    public int getCount() {
        return transmitters.size();
    }

    @Override
    public Object getItem(int position) {
        return transmitters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.found_transmitter_adapter, parent, false);
        }

        TextView tag = view.findViewById(R.id.found_transmitter_tag);
        TextView info = view.findViewById(R.id.found_transmitter_info);

        ImageView lowBatt = view.findViewById(R.id.found_transmitter_low_battery);
        ImageView locked = view.findViewById(R.id.found_transmitter_locked);
        ImageView rssi = view.findViewById(R.id.found_transmitter_strength);

        // Final so the anonymous click listener below can capture it.
        final SearchModel transmitter = transmitters.get(index);

        //The lock text is given when the transmitter is locked.
        if (showLocked && transmitter.getData().length() > 5 && transmitter.getData().substring(0, 6).equalsIgnoreCase("Locked")) {
            // Locked data in any letter case, such as "LOCKED", shows the lock and hides the
            // battery icon. The length check keeps substring(0, 6) from throwing on shorter
            // data.
            locked.setVisibility(View.VISIBLE);
            lowBatt.setVisibility(View.GONE);
        } else {
            locked.setVisibility(View.GONE);

            // The battery status is an array of bools with true being good
            if (transmitter.getStatus()[5])
                lowBatt.setVisibility(View.GONE);
            else
                lowBatt.setVisibility(View.VISIBLE);

            // isLowbatt has the last word. The battery icon shows only when status bit 5 is false
            // and isLowbatt is true.
            if (!transmitter.isLowbatt())
                lowBatt.setVisibility(View.GONE);
        }

        // Bars by RSSI: above -70 gives four, above -80 three, above -85 two, anything else one.
        // For example, -75 gives three bars.
        rssi.setImageResource(
                transmitter.getRssi() > -70
                ? R.drawable.ic_signal_wifi_4_bar_black_24dp
                : transmitter.getRssi() > -80
                    ? R.drawable.ic_signal_wifi_3_bar_black_24dp
                    : transmitter.getRssi() > -85
                    ? R.drawable.ic_signal_wifi_2_bar_black_24dp
                    : R.drawable.ic_signal_wifi_1_bar_black_24dp
        );

        tag.setText(transmitter.getDataTag().toUpperCase());

        // Milliseconds since the scan began, recomputed on every bind.
        long scanDuration = (new Date()).getTime() - this.scanStart.getTime();

        // Locale.UK fixes the decimal separator. Packets per second is packets / ms * 1000, so 50
        // packets over 10000 ms gives 5.0. With float division, a zero duration gives Infinity or
        // NaN rather than throwing.
        info.setText(String.format(
                Locale.UK,
                activity.get().getString(R.string.found_transmitter_info),
                transmitter.getPackets(),
                (float)transmitter.getPackets() / scanDuration * 1000
                ));

        // Rebound on every bind so a recycled row opens the menu for the transmitter it now shows.
        view.findViewById(R.id.found_transmitter_menu)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FindTransmittersActivity)
                        activity.get()).showPopupMenu(view, transmitter);
            }
        });

        return view;
    }
}
