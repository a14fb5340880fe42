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
import com.briritia.b24.activities.LinkedTransmittersActivity;
import com.briritia.b24.model.LiveTransmitter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * An adapter for connecting up {@link LiveTransmitter}s
 * from the data set to a view for displaying to the user.
 */
public class LinkedTransmitterAdapter extends BaseAdapter {
    private Context context;
    private List<LiveTransmitter> transmitters;
    private WeakReference<Activity> activity;

    /**
     * Creates a new instance of LinkedTransmitterAdapter.
     * @param context The context used to inflate the view.
     * @param transmitters A list of {@link LiveTransmitter} to adapt.
     * @param activity The activity in which the method was called.
     */
    public LinkedTransmitterAdapter(Context context, List<LiveTransmitter> transmitters, Activity activity) {
        this.context = context;
        this.transmitters = transmitters;
        // Held weakly so the adapter does not keep the activity alive.
        this.activity = new WeakReference<>(activity);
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
    public View getView(final int index, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.linked_transmitter_adapter, parent, false);
        }

        TextView tag = view.findViewById(R.id.linked_transmitter_tag);
        TextView description = view.findViewById(R.id.linked_transmitter_description);

        ImageView locked = view.findViewById(R.id.linked_transmitter_locked);
        ImageView rssi = view.findViewById(R.id.linked_transmitter_strength);

        // Final so the click listener below can capture it.
        final LiveTransmitter transmitter = transmitters.get(index);

        // Strong     -70 < rssi
        // Good       -80 < rssi <= -70
        // Fair       -85 < rssi <= -80
        // Weak      -200 < rssi <= -85
        // None              rssi <= -200


        rssi.setImageResource(
                transmitter.getRssi() > -70
                        ? R.drawable.ic_signal_wifi_4_bar_black_24dp
                        : transmitter.getRssi() > -80
                        ? R.drawable.ic_signal_wifi_3_bar_black_24dp
                        : transmitter.getRssi() > -85
                        ? R.drawable.ic_signal_wifi_2_bar_black_24dp
                        : transmitter.getRssi() > -200
                        ? R.drawable.ic_signal_wifi_1_bar_black_24dp
                        : R.drawable.ic_signal_wifi_0_bar_black_24dp
        );


        // The tag is shown upper-cased, so getDataTag must not return null.
        tag.setText(transmitter.getDataTag().toUpperCase());


        //The lock text is given when the transmitter is locked.
        if (transmitter.isLocked())
            locked.setVisibility(View.VISIBLE);
        else
            locked.setVisibility(View.GONE);

        description.setText(transmitter.getDescription());

        // Only the last row hides its filler. INVISIBLE still keeps the filler's space in the
        // layout.
        if (index == transmitters.size() - 1) {
            view.findViewById(R.id.filler).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.filler).setVisibility(View.VISIBLE);
        }

        // Rebound on every bind so a recycled row acts on its current transmitter. The activity
        // must be a LinkedTransmittersActivity for this cast.
        view.findViewById(R.id.linked_transmitter_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LinkedTransmittersActivity) activity.get()).showPopupMenu(view, transmitter);
            }
        });

        return view;
    }
}
