/*
 * Binds each Project in the list to a row inflated from project_adapter, reusing a recycled row
 * when one is passed in. Each row shows the project's icon on a white oval, its name cut to 30
 * characters, its latest edit date and a count of linked transmitters. That count comes from a new
 * ProjectContentStore made on every bind. The row's menu button casts the weakly held activity to
 * ProjectsActivity and hands it the row's project.
 */
package com.briritia.b24.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.activities.ProjectsActivity;
import com.briritia.b24.entities.Project;
import com.briritia.b24.repository.ProjectContentStore;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.List;

/**
 * An adapter for connecting {@link Project}s
 * from the data set to a view for displaying to the user.
 */
public class ProjectAdapter extends BaseAdapter {
    private Context context;
    private List<Project> projects;
    /**
     * Held weakly so the adapter does not keep the activity reachable. The click listener reads it
     * only when a click happens.
     */
    private WeakReference<Activity> activity;

    /**
     * Creates a new instance of ProjectAdapter.
     * @param context The context used to inflate the view.
     * @param projects A list of {@link Project} to adapt.
     * @param activity The activity in which the method was called.
     */
    public ProjectAdapter(Context context, List<Project> projects, Activity activity) {
        this.context = context;
        this.projects = projects;
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return projects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row keeps the previous project's icon, padding, background and filler
            // state, so every branch below sets each of these again.
            view = LayoutInflater.from(context).inflate(R.layout.project_adapter, parent, false);
        }

        ImageView icon = view.findViewById(R.id.project_icon);
        TextView name = view.findViewById(R.id.project_name);
        TextView date = view.findViewById(R.id.project_date);
        TextView tx = view.findViewById(R.id.project_tx);

        ImageView dateIcon = view.findViewById(R.id.project_date_icon);
        ImageView txIcon = view.findViewById(R.id.project_tx_icon);

        final Project project = projects.get(index);

        // One oval drawable is shared as the background of both small icons.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setShape(GradientDrawable.OVAL);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        dateIcon.setBackground(gd);
        txIcon.setBackground(gd);

        // An icon below 0 means the project has none, and the icon view is then cleared to show
        // none, as a freshly inflated row does.
        if (project.getIcon() > -1) {
            icon.setImageResource(project.getIcon());

            // Icon resources whose name contains ic_z get 15 px padding. All others are reset to 0
            // so a recycled row does not keep the padding.
            if (context.getResources().getResourceName(project.getIcon())
                    .contains("ic_z")) {
                icon.setPadding(15, 15, 15, 15);
            } else {
                icon.setPadding(0, 0, 0, 0);
            }

            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

            icon.setBackground(gradientDrawable);
        } else {
            icon.setImageDrawable(null);
            icon.setPadding(0, 0, 0, 0);
            icon.setBackground(null);
        }

        String projectName = project.getName();

        // Example: a 35-character name becomes its first 30 characters plus an ellipsis, 31
        // characters in all. A name of exactly 30 characters is left unchanged.
        if (projectName.length() > 30) {
            projectName = projectName.substring(0, 30) + "\u2026";
        }
        name.setText(projectName);

        // With no latest edit the not_available string is shown. Otherwise the date uses the
        // default locale's date format.
        date.setText(
                project.getLatestEdit() == null
                ? context.getString(R.string.not_available)
                : DateFormat.getDateInstance().format(project.getLatestEdit())
        );

        // Wide screens show the full transmitter count string, narrower ones the short form.
        ProjectContentStore projectContentStore = new ProjectContentStore((BriritiaApp)context.getApplicationContext());
        // Example: a screen 1080 px wide uses linked_transmitters_number, while one 720 px wide
        // uses linked_tx_number. Only the chosen branch runs, so the store is queried once per
        // bind.
        tx.setText(
                (context.getResources().getDisplayMetrics().widthPixels > 1000)
                ?
                String.format(
                        context.getResources().getString(R.string.linked_transmitters_number),
                        projectContentStore.listTransmitters(project.getId()).size()
                        )
                :
                String.format(
                        context.getResources().getString(R.string.linked_tx_number),
                        projectContentStore.listTransmitters(project.getId()).size()
                )

        );
        // INVISIBLE hides the last row's filler but keeps its space. Every other row shows the
        // filler again in case it was recycled from a last row.
        if (index == projects.size() - 1) {
            view.findViewById(R.id.filler).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(R.id.filler).setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each bind, so a click on a recycled row acts on the project
        // captured here, not an earlier one.
        view.findViewById(R.id.project_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProjectsActivity) activity.get()).showPopupMenu(view, project);
            }
        });

        return view;
    }
}
