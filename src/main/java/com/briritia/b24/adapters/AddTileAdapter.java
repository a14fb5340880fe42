package com.briritia.b24.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritia.b24.R;
import com.briritia.b24.model.TileDescription;

import java.util.List;

/**
 * An adapter for connecting {@link TileDescription}s
 * from the data set to a view for displaying to the user.
 */
public class AddTileAdapter extends BaseAdapter {
    private Context context;
    private List<TileDescription> tiles;

    /**
     * Creates a new instance of AddTileAdapter.
     * @param context The context used to inflate the view.
     * @param tiles A list of {@link TileDescription} to adapt.
     */
    public AddTileAdapter(Context context, List<TileDescription> tiles) {
        this.context = context;
        this.tiles = tiles;
    }

    @Override
    public int getCount() {
        return tiles.size();
    }

    @Override
    public Object getItem(int position) {
        return tiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the tile.
        return position;
    }

    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        // A recycled row is reused as is. Only a null view is inflated, with attachToRoot false
        // because the list attaches the row itself.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.add_tile_adapter, parent, false);
        }

        TextView type = view.findViewById(R.id.add_tile_type);
        TextView description = view.findViewById(R.id.add_tile_description);
        ImageView icon = view.findViewById(R.id.add_tile_icon);

        TileDescription tileDescription = tiles.get(index);

        type.setText(tileDescription.getType());
        description.setText(tileDescription.getDescription());

        // An icon of -1 means the tile has none, so the row's image is cleared instead.
        if (tileDescription.getIcon() != -1) {
            icon.setImageResource(tileDescription.getIcon());
        } else {
            icon.setImageDrawable(null);
        }

        return view;
    }
}
