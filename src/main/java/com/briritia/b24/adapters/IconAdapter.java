package com.briritia.b24.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briritia.b24.R;

import java.util.List;

/**
 * An adapter for connecting icons to a grid view.
 */
public class IconAdapter extends BaseAdapter {
    private Context context;
    private List<Integer> iconIds;

    /**
     * Creates a new instance of IconAdapter.
     * @param context The context used to inflate the view.
     * @param iconIds The list of resource ids for the icons to adapt.
     */
    public IconAdapter(Context context, List<Integer> iconIds) {
        this.context = context;
        this.iconIds = iconIds;
    }

    @Override
    public int getCount() {
        return iconIds.size();
    }

    @Override
    public Object getItem(int position) {
        return iconIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.icon_adapter, parent, false);
        }

        ImageView icon = view.findViewById(R.id.icon);
        icon.setImageResource(iconIds.get(index));

        // Icons whose resource name contains "ic_z" get 10 px padding on each side. All others are
        // reset to zero, so a recycled cell does not keep the padding.
        if (context.getResources().getResourceName(iconIds.get(index)).contains("ic_z")) {
            icon.setPadding(10, 10, 10, 10);
        } else {
            icon.setPadding(0, 0, 0, 0);
        }

        return view;
    }
}
