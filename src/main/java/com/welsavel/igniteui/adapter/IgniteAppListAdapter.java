/*
 * List and grid cards of the recommended-apps list, built on the rows, selection and status text
 * of IgniteAppListAdapterBase. The grid flag picks one layout for every card. findViewById returns
 * null for the views that a layout lacks, and bind() skips those views. A tap on a tile that has
 * no install button, in a single-install list, installs the app; every other tap goes to the base
 * class's pick toggle.
 */
package com.welsavel.igniteui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.view.util.AppListHelper;

import java.io.File;

/**
 * The app list with its cards: in the list, a wide card per app with its description, size,
 * progress bar and (single-install cards) install button; in the grid, a small tile with the icon,
 * the name and the check, where a single-install tile installs when tapped.
 */
public class IgniteAppListAdapter extends IgniteAppListAdapterBase {

    /**
     * Fixed at construction, so each holder the adapter creates uses the same layout.
     */
    private final boolean grid;

    public IgniteAppListAdapter(Activity activity, AppList appList, AppListViewModel viewModel,
                                RecyclerView recyclerView, LocaleConfigResources localeConfigResources,
                                AppListOptions appListOptions, AppListHelper appListHelper, File storageDir,
                                boolean grid) {
        super(activity, appList, viewModel, recyclerView, localeConfigResources, appListOptions, appListHelper,
                storageDir);
        this.grid = grid;
    }

    @Override
    protected AppCardViewHolder createAppCardViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new CardViewHolder(inflater.inflate(grid ? R.layout.item_app_list_grid_card : R.layout.item_app_list_card,
                parent, false));
    }

    /**
     * The views of either card layout; the grid tile has no details, progress bar or install button.
     */
    private final class CardViewHolder extends AppCardViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView details;
        final TextView status;
        final ProgressBar progress;
        final CheckBox checkBox;
        final Button installButton;

        CardViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_card_icon);
            name = itemView.findViewById(R.id.app_card_name);
            details = itemView.findViewById(R.id.app_card_details);
            status = itemView.findViewById(R.id.app_card_status);
            progress = itemView.findViewById(R.id.app_card_progress);
            checkBox = itemView.findViewById(R.id.app_card_checkbox);
            installButton = itemView.findViewById(R.id.app_card_install_button);
            itemView.setOnClickListener(v -> {
                // No install button in a single-install list means the whole tile installs, and
                // only while the app is still installable; otherwise onCardClicked runs, which
                // itself ignores single-install lists and apps already on their way.
                if (installButton == null && !isSelectableList()) {
                    if (app != null && isInstallable(app)) {
                        onInstallClicked();
                    }
                } else {
                    onCardClicked();
                }
            });
            if (installButton != null) {
                // bind() shows the button only in non-selectable lists, so a click here always
                // requests an install.
                installButton.setOnClickListener(v -> onInstallClicked());
            }
        }

        @Override
        protected void bind(AppProductionExtension app) {
            // Kept on the holder because the click listeners set in the constructor must act on
            // the app currently bound to this recycled view.
            this.app = app;
            name.setText(app.getAppName());
            loadIcon(app);
            String state = statusText(app);
            status.setText(state);
            // An app that is not downloading, installing or installed has an empty status, which
            // hides the line.
            status.setVisibility(TextUtils.isEmpty(state) ? View.GONE : View.VISIBLE);

            boolean installable = isInstallable(app);
            boolean selectable = isSelectableList();
            // The check is shown only in selectable lists for apps that are still installable.
            // setChecked runs even while hidden, so a recycled holder drops the previous app's
            // state.
            checkBox.setVisibility(selectable && installable ? View.VISIBLE : View.GONE);
            checkBox.setChecked(app.getIsSelected());

            if (details != null) {
                String description = app.getDescription();
                // A size of 0 or less counts as unknown, so no size is shown.
                String size = app.getAppSizeBytes() > 0
                        ? Formatter.formatShortFileSize(itemView.getContext(), app.getAppSizeBytes()) : null;
                // Both parts join with a middle dot, for example "Puzzle game · 12 MB"; with no
                // size only the description shows, and with no description only the size.
                details.setText(TextUtils.isEmpty(size) ? description
                        : TextUtils.isEmpty(description) ? size : description + " \u00b7 " + size);
            }
            if (progress != null) {
                progress.setVisibility(app.getProgressState() == App.PROGRESS_DOWNLOADING ? View.VISIBLE : View.GONE);
                // Clamped at 0, so a failed download, whose progress is negative, does not hand
                // the bar a negative value.
                progress.setProgress(Math.max(0, app.getProgress()));
            }
            if (installButton != null) {
                installButton.setVisibility(!selectable && installable ? View.VISIBLE : View.GONE);
                installButton.setText(localeConfigResources.getResInstantInstall());
            }
            // For a pickable card the spoken text names what a tap will do (select or deselect);
            // otherwise it is the status. An unpicked app named Maps, for example, reads "Maps, "
            // followed by the select-to-install text.
            String action = selectable && installable
                    ? (app.getIsSelected() ? localeConfigResources.getResDeselect()
                    : localeConfigResources.getResSelectToInstall()) : state;
            itemView.setContentDescription(TextUtils.isEmpty(action) ? app.getAppName() : app.getAppName() + ", " + action);
        }

        private void loadIcon(App app) {
            if (TextUtils.isEmpty(app.getIconUrl())) {
                // Cancelling any pending load stops a request started for the holder's previous
                // app from replacing the placeholder.
                Picasso.get().cancelRequest(icon);
                icon.setImageResource(R.drawable.app_list_card_icon_placeholder);
                return;
            }
            Picasso.get().load(app.getIconUrl())
                    .placeholder(R.drawable.app_list_card_icon_placeholder)
                    .error(R.drawable.app_list_card_icon_placeholder)
                    .into(icon);
        }
    }
}
