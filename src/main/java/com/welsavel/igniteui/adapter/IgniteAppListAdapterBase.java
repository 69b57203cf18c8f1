package com.welsavel.igniteui.adapter;

import android.app.Activity;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welsavel.ignite.impressions.ImpressionHelper;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.exception.StorageException;
import com.welsavel.igniteui.fragment.applist.mvvm.AppListViewModel;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.list.interfaces.OnAppInstallClickedListener;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.StorageUtils;
import com.welsavel.igniteui.view.util.AppListHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the recommended-apps list: an optional "select all" header and footer, a title row
 * per section when the list has several, and one card per app. Selectable cards (the default card
 * type) are picked for install with a check, after the storage check; single-install cards have
 * their own install button. Cards show the download and install progress of their app.
 * Subclasses give the card layout of the list and of the grid.
 */
public abstract class IgniteAppListAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when the user picked or unpicked an app; the exception says why a pick failed. */
    public interface OnPackageSelectedChangedListener {
        void onPackageSelectedChanged(String packageName, boolean isSelected, Exception exception);
    }

    public static final String TAG = "[" + IgniteAppListAdapterBase.class.getSimpleName() + "] ";

    /** Row types that take a whole row of the grid. */
    public static final int VIEW_TYPE_SELECT_ALL_HEADER = -10;
    public static final int VIEW_TYPE_SELECT_ALL_FOOTER = -20;
    public static final int VIEW_TYPE_SECTION_TITLE = -30;
    public static final int VIEW_TYPE_APP = 1;

    public static final String EVENT_APP_SELECTED = "AppListEventAppSelected";
    public static final String EVENT_APP_DESELECTED = "AppListEventAppDeselected";

    protected final Activity activity;
    protected final AppListViewModel viewModel;
    protected final RecyclerView recyclerView;
    protected final LocaleConfigResources localeConfigResources;
    protected final AppListOptions appListOptions;
    protected final AppListHelper appListHelper;
    protected final File storageDir;

    protected AppList appList;
    protected final List<AppProductionExtension> apps = new ArrayList<>();
    /** The picked apps that have not been sent to install yet. */
    protected final List<App> appsToInstall = new ArrayList<>();
    protected final List<Object> rows = new ArrayList<>();
    private final Set<String> reportedImpressions = new HashSet<>();

    protected OnAppInstallClickedListener onAppInstallClickedListener;
    protected OnPackageSelectedChangedListener onPackageSelectedChangedListener;

    protected IgniteAppListAdapterBase(Activity activity, AppList appList, AppListViewModel viewModel,
                                       RecyclerView recyclerView, LocaleConfigResources localeConfigResources,
                                       AppListOptions appListOptions, AppListHelper appListHelper,
                                       File storageDir) {
        this.activity = activity;
        this.viewModel = viewModel;
        this.recyclerView = recyclerView;
        this.localeConfigResources = localeConfigResources != null ? localeConfigResources
                : new LocaleConfigResources(activity, null);
        this.appListOptions = appListOptions != null ? appListOptions : new AppListOptions();
        this.appListHelper = appListHelper;
        this.storageDir = storageDir;
        setAppList(appList);
    }

    /**
     * The card of one app in this adapter's layout.
     */
    protected abstract AppCardViewHolder createAppCardViewHolder(LayoutInflater inflater, ViewGroup parent);

    //region the list

    private void setAppList(AppList newList) {
        appList = newList;
        apps.clear();
        if (newList != null && newList.getList() != null) {
            apps.addAll(newList.getList());
        }
        appsToInstall.clear();
        for (AppProductionExtension app : apps) {
            if (app.getIsSelected() && isInstallable(app)) {
                appsToInstall.add(app);
            }
        }
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        boolean selectable = isSelectableList();
        if (selectable && appListOptions.getHasSelectAllHeader() && !apps.isEmpty()) {
            rows.add(VIEW_TYPE_SELECT_ALL_HEADER);
        }
        boolean withSections = getNumOfSections() > 1;
        String currentSection = null;
        for (AppProductionExtension app : apps) {
            if (withSections && !TextUtils.equals(currentSection, app.getSectionId())) {
                currentSection = app.getSectionId();
                rows.add(new SectionTitle(app.getSection()));
            }
            rows.add(app);
        }
        if (selectable && appListOptions.getHasSelectAllFooter() && !apps.isEmpty()) {
            rows.add(VIEW_TYPE_SELECT_ALL_FOOTER);
        }
    }

    /**
     * A new list from the backend; the apps the user had picked stay picked.
     */
    public void changeAppList(AppList newList) {
        Set<String> picked = new HashSet<>();
        for (AppProductionExtension app : apps) {
            if (app.getIsSelected()) {
                picked.add(app.getPackageName());
            }
        }
        if (newList != null && newList.getList() != null) {
            for (AppProductionExtension app : newList.getList()) {
                if (picked.contains(app.getPackageName())) {
                    app.setIsSelected(true);
                }
            }
        }
        setAppList(newList);
        notifyDataSetChanged();
    }

    public List<?> getAllApps() {
        return apps;
    }

    public String getAdListId() {
        return appList != null ? appList.getAdListId() : null;
    }

    /**
     * The number of distinct sections the apps belong to.
     */
    public int getNumOfSections() {
        Set<String> sections = new LinkedHashSet<>();
        for (AppProductionExtension app : apps) {
            sections.add(app.getSectionId());
        }
        return sections.size();
    }

    @Nullable
    public App getAppByPackageName(String packageName) {
        for (AppProductionExtension app : apps) {
            if (TextUtils.equals(app.getPackageName(), packageName)) {
                return app;
            }
        }
        return null;
    }

    //endregion

    //region selection

    protected boolean isSelectableList() {
        return appListOptions.getAppCardType() != AppListOptions.AppCardType.CARD_TYPE_SINGLE_INSTALL;
    }

    /**
     * An app the user may still pick: it is neither installed nor on its way.
     */
    protected static boolean isInstallable(App app) {
        return app.getProgressState() == App.PROGRESS_NOT_DOWNLOADING;
    }

    /**
     * The picked apps not sent to install yet. Removing an app from this list (once it is sent)
     * takes it out of the count.
     */
    public List<App> getAppsToInstall() {
        return appsToInstall;
    }

    public int getSelectedAppsForInstallCounter() {
        return appsToInstall.size();
    }

    public void setOnAppInstallClickedListener(OnAppInstallClickedListener listener) {
        this.onAppInstallClickedListener = listener;
    }

    public void setOnAppSelectedChangedListener(OnPackageSelectedChangedListener listener) {
        this.onPackageSelectedChangedListener = listener;
    }

    /**
     * Picks exactly the given packages (a saved selection), as far as they can still be installed.
     */
    public void setSelected(ArrayList<String> packageNames) {
        appsToInstall.clear();
        for (AppProductionExtension app : apps) {
            boolean selected = packageNames != null && packageNames.contains(app.getPackageName())
                    && isInstallable(app);
            app.setIsSelected(selected);
            if (selected) {
                appsToInstall.add(app);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Picks (after the storage check, app by app until the room runs out) or unpicks every app.
     */
    public void onSelectAllChanged(boolean selectAll) {
        for (AppProductionExtension app : apps) {
            if (app.getIsSelected() == selectAll || (selectAll && !isInstallable(app))) {
                continue;
            }
            if (!changeSelection(app, selectAll)) {
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * @return false when the app could not be picked for lack of room
     */
    protected boolean changeSelection(App app, boolean select) {
        if (select) {
            List<AppProductionExtension> wanted = new ArrayList<>();
            for (App picked : appsToInstall) {
                wanted.add((AppProductionExtension) picked);
            }
            wanted.add((AppProductionExtension) app);
            try {
                checkStorage(wanted);
            } catch (StorageException e) {
                Logger.d(TAG + "changeSelection: no room for " + app.getPackageName());
                notifySelectionChanged(app.getPackageName(), true, e);
                return false;
            }
            app.setIsSelected(true);
            if (!appsToInstall.contains(app)) {
                appsToInstall.add(app);
            }
        } else {
            app.setIsSelected(false);
            appsToInstall.remove(app);
        }
        if (appListHelper != null) {
            appListHelper.onEventComing(select ? EVENT_APP_SELECTED : EVENT_APP_DESELECTED);
        }
        notifySelectionChanged(app.getPackageName(), select, null);
        return true;
    }

    protected void checkStorage(List<AppProductionExtension> wanted) throws StorageException {
        if (storageDir == null || !storageDir.exists()) {
            return;
        }
        new StorageUtils(activity, new StatFs(storageDir.getPath())).checkStorage(wanted);
    }

    private void notifySelectionChanged(String packageName, boolean selected, Exception exception) {
        if (onPackageSelectedChangedListener != null) {
            onPackageSelectedChangedListener.onPackageSelectedChanged(packageName, selected, exception);
        }
    }

    /**
     * Writes the picked packages into the saved state of the screen.
     */
    public void updateAppListInstanceStateForSelectedPackages() {
        ArrayList<String> selected = new ArrayList<>();
        for (AppProductionExtension app : apps) {
            if (app.getIsSelected()) {
                selected.add(app.getPackageName());
            }
        }
        if (viewModel != null) {
            viewModel.updateInstanceState(selected, null);
        }
    }

    //endregion

    //region progress and impressions

    /**
     * Progress of an app's download (0-99), download done (100), installed (200) or failed
     * (-1, -200). An app on its way is no longer waiting to be sent.
     */
    public void setCampaignDownloadProgress(String packageName, Integer progress) {
        if (progress == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            Object row = rows.get(i);
            if (row instanceof App && TextUtils.equals(((App) row).getPackageName(), packageName)) {
                App app = (App) row;
                app.setProgress(progress);
                if (!isInstallable(app)) {
                    appsToInstall.remove(app);
                }
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * The card at this position came into view: its impression is counted once.
     */
    public void onCardItemBecameVisible(int position) {
        if (position < 0 || position >= rows.size() || !(rows.get(position) instanceof App)) {
            return;
        }
        App app = (App) rows.get(position);
        String url = app.getImpressionUrl();
        if (TextUtils.isEmpty(url) || !reportedImpressions.add(url)) {
            return;
        }
        Logger.d(TAG + "onCardItemBecameVisible: " + position + " " + app.getPackageName());
        if (appListHelper != null) {
            appListHelper.addImpressionTrackingUrl(url);
            String triggerSource = appListHelper.getAppListTriggerSource();
            String sessionId = appListHelper.getSessionId();
            ImpressionHelper.Companion.sendImpressions(url, triggerSource != null ? triggerSource : "",
                    sessionId != null ? sessionId : "");
        }
    }

    //endregion

    //region rows

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof Integer) {
            return (Integer) row;
        }
        if (row instanceof SectionTitle) {
            return VIEW_TYPE_SECTION_TITLE;
        }
        return VIEW_TYPE_APP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_SELECT_ALL_HEADER:
            case VIEW_TYPE_SELECT_ALL_FOOTER:
                return new SelectAllViewHolder(inflater.inflate(R.layout.item_app_list_select_all, parent, false));
            case VIEW_TYPE_SECTION_TITLE:
                return new SectionTitleViewHolder(inflater.inflate(R.layout.item_app_list_section_title, parent, false));
            default:
                return createAppCardViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof SelectAllViewHolder) {
            ((SelectAllViewHolder) holder).bind();
        } else if (holder instanceof SectionTitleViewHolder) {
            ((SectionTitleViewHolder) holder).title.setText(((SectionTitle) row).title);
        } else if (holder instanceof AppCardViewHolder) {
            ((AppCardViewHolder) holder).bind((AppProductionExtension) row);
        }
    }

    private boolean allInstallableSelected() {
        boolean any = false;
        for (AppProductionExtension app : apps) {
            if (isInstallable(app)) {
                any = true;
                if (!app.getIsSelected()) {
                    return false;
                }
            }
        }
        return any;
    }

    /**
     * The state line of a card: installed, installing, downloading with its percent, or empty.
     */
    protected String statusText(App app) {
        switch (app.getProgressState()) {
            case App.PROGRESS_DONE_INSTALLING:
                return localeConfigResources.getResInstalled();
            case App.PROGRESS_DONE_DOWNLOADING:
                return localeConfigResources.getResInstalling();
            case App.PROGRESS_DOWNLOADING:
                return localeConfigResources.getResMsgDownloading() + " " + app.getProgress() + "%";
            default:
                return "";
        }
    }

    private static final class SectionTitle {
        final String title;

        SectionTitle(String title) {
            this.title = title;
        }
    }

    private static final class SectionTitleViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionTitleViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.app_list_section_title);
        }
    }

    private final class SelectAllViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        SelectAllViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.app_list_select_all_checkbox);
            itemView.setOnClickListener(v -> onSelectAllChanged(!allInstallableSelected()));
        }

        void bind() {
            checkBox.setText(localeConfigResources.getResListHeaderText());
            checkBox.setChecked(allInstallableSelected());
        }
    }

    /**
     * One app card: icon, name, a line of details, the check (or install button) and its state.
     */
    protected abstract class AppCardViewHolder extends RecyclerView.ViewHolder {

        protected AppProductionExtension app;

        protected AppCardViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(AppProductionExtension app);

        /**
         * The card was tapped: a selectable card is picked or unpicked.
         */
        protected void onCardClicked() {
            if (app == null || !isSelectableList() || !isInstallable(app)) {
                return;
            }
            int position = getBindingAdapterPosition();
            changeSelection(app, !app.getIsSelected());
            if (position != RecyclerView.NO_POSITION) {
                notifyItemChanged(position);
            }
            // The select-all rows follow the cards.
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i) instanceof Integer) {
                    notifyItemChanged(i);
                }
            }
        }

        protected void onInstallClicked() {
            if (app != null && onAppInstallClickedListener != null) {
                onAppInstallClickedListener.onAppInstallClicked(app.getPackageName());
            }
        }
    }
}
