/*
 * newInstance flattens the apps into two index-aligned lists of package and app names in the
 * arguments. onCreateView builds one row per package, keeps each row's state TextView in
 * stateViews keyed by package name, and gets the IgniteConnector. Between onResume and onPause,
 * ProgressCallback receives connector events and calls showState, which posts the new text and an
 * installed flag onto the row. openIfInstalled reads that flag from the view's tag to decide
 * whether a tap launches the app.
 */
package com.welsavel.igniteui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.reporting.Source;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.model.App;
import com.welsavel.igniteui.model.AppList;
import com.welsavel.igniteui.notification.NotificationType;
import com.welsavel.igniteui.util.LocaleConfigResources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * The page shown once the picked apps were sent to install: a title for their number, a line of
 * text and one row per app whose state follows its download and install (pending, downloading
 * with its percent, installing, open, failed). An installed app opens when its row is tapped. The
 * host's installing navigation bar closes the page.
 */
@AndroidEntryPoint
public class InstallPageFragment extends Hilt_InstallPageFragment {

    /**
     * Prefix for Logger lines, giving "[InstallPageFragment] ".
     */
    private static final String TAG = "[" + InstallPageFragment.class.getSimpleName() + "] ";
    private static final String ARG_PACKAGE_NAMES = "argInstallPagePackageNames";
    private static final String ARG_APP_NAMES = "argInstallPageAppNames";

    /**
     * Insertion-ordered map from package name to its row's state view; a repeated package name
     * overwrites the earlier entry, so only the last row with that name gets updates.
     */
    private final Map<String, TextView> stateViews = new LinkedHashMap<>();
    private IgniteConnector igniteConnector;
    private LocaleConfigResources locale;
    /**
     * A single instance, so onPause unregisters the same object that onResume registered.
     */
    private final IgniteConnector.Callback progressCallback = new ProgressCallback();

    public static InstallPageFragment newInstance(List<? extends App> apps) {
        // The two lists stay index-aligned: entry i of each describes the same app.
        ArrayList<String> packageNames = new ArrayList<>();
        ArrayList<String> appNames = new ArrayList<>();
        for (App app : apps) {
            packageNames.add(app.getPackageName());
            appNames.add(app.getAppName());
        }
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PACKAGE_NAMES, packageNames);
        args.putStringArrayList(ARG_APP_NAMES, appNames);
        InstallPageFragment fragment = new InstallPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_install_page, container, false);
        // The repository's locale value may not be loaded yet, in which case a
        // LocaleConfigResources is built from this context.
        locale = AndroidApplicationInstance.getMainRepo().getLocale().getValue();
        if (locale == null) {
            locale = new LocaleConfigResources(requireContext(), null);
        }
        ArrayList<String> packageNames = requireArguments().getStringArrayList(ARG_PACKAGE_NAMES);
        ArrayList<String> appNames = requireArguments().getStringArrayList(ARG_APP_NAMES);
        // Missing package names give zero rows; appNames must be non-null and hold at least count
        // entries, or the loop below throws.
        int count = packageNames != null ? packageNames.size() : 0;

        ((TextView) root.findViewById(R.id.install_page_title)).setText(locale.getResInstallPageTitle(count));
        ((TextView) root.findViewById(R.id.install_page_body)).setText(locale.getResInstallPageBodyText());

        LinearLayout appsContainer = root.findViewById(R.id.install_page_apps);
        for (int i = 0; i < count; i++) {
            String packageName = packageNames.get(i);
            // Inflated with attachToRoot false, so the row takes the container's layout params and
            // is added only once, by addView below.
            View row = inflater.inflate(R.layout.item_install_page_app, appsContainer, false);
            ((TextView) row.findViewById(R.id.install_page_app_name)).setText(appNames.get(i));
            TextView state = row.findViewById(R.id.install_page_app_state);
            // Each row starts as pending with no tag, so taps do nothing until its install
            // succeeds.
            state.setText(locale.getResMsgPending());
            // The listener captures this row's own package name and state view, so a tap still
            // uses them even if a repeated package replaced the row in stateViews.
            row.setOnClickListener(v -> openIfInstalled(packageName, state));
            stateViews.put(packageName, state);
            appsContainer.addView(row);
        }
        igniteConnector = IgniteConnector.getInstance(requireContext());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events arrive only from resume to pause; a state that changes while paused keeps its old
        // text until a later event for that app.
        igniteConnector.registerCallback(progressCallback);
    }

    @Override
    public void onPause() {
        igniteConnector.unregisterCallback(progressCallback);
        super.onPause();
    }

    private void openIfInstalled(String packageName, TextView state) {
        // The tag is null until showState stores a Boolean, and it is false for every state except
        // a finished install.
        if (!Boolean.TRUE.equals(state.getTag())) {
            return;
        }
        // Null when the package has no launcher activity; that case is only logged.
        Intent launch = requireContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            startActivity(launch);
        } else {
            Logger.d(TAG + "no launcher activity in " + packageName);
        }
    }

    /**
     * Shows the state of the app's row, on the main thread; installed rows can be opened.
     */
    private void showState(String packageName, String text, boolean installed) {
        // Null once the view is destroyed; updates that arrive then are dropped.
        View view = getView();
        if (view == null) {
            return;
        }
        // Posting onto the view's message queue moves the update to the main thread, whatever
        // thread the connector calls from.
        view.post(() -> {
            TextView state = stateViews.get(packageName);
            if (state != null) {
                state.setText(text);
                state.setTag(installed);
            }
        });
    }

    /**
     * The connector's progress of the apps on this page (others are ignored by showState).
     */
    private final class ProgressCallback implements IgniteConnector.Callback {

        /**
         * The app list result is not used by this page.
         */
        @Override
        public void onGetAppsCompleted(AppList appList, Exception exception) {
        }

        @Override
        public void onDownloadStarted(int applicationId, String packageName, String appName,
                                      NotificationType notificationType, String processId, String triggerSource,
                                      String iconUrl, Source source) {
            showState(packageName, locale.getResInstallPageDownloading(), false);
        }

        @Override
        public void onDownloadProgress(int applicationId, String packageName, String appName, long bytesDownloaded,
                                       double percent, NotificationType notificationType, String processId,
                                       String triggerSource, String iconUrl, Source source) {
            // The percent is truncated, not rounded: 42.9 shows as the downloading text followed
            // by " 42%".
            showState(packageName, locale.getResInstallPageDownloading() + " " + (int) percent + "%", false);
        }

        @Override
        public void onDownloadWillBeRestartedLater(int applicationId, String packageName, String appName,
                                                   Exception exception, NotificationType notificationType,
                                                   String processId, String triggerSource, String iconUrl,
                                                   Source source) {
            // A download that will be restarted later goes back to the pending text.
            showState(packageName, locale.getResMsgPending(), false);
        }

        @Override
        public void onDownloadEnded(int applicationId, String packageName, String appName, Exception exception,
                                    NotificationType notificationType, String processId, String triggerSource,
                                    String sessionId, String appDataJson, String iconUrl, Source source) {
            // A successful download keeps the downloading text until onInstallationStarted
            // replaces it.
            if (exception != null) {
                showState(packageName, locale.getResMsgDownloadFailed(), false);
            }
        }

        @Override
        public void onInstallationStarted(int applicationId, String packageName, String appName,
                                          NotificationType notificationType, String processId,
                                          String triggerSource, String iconUrl, Source source) {
            showState(packageName, locale.getResInstalling(), false);
        }

        @Override
        public void onInstallationEnded(int applicationId, String packageName, String appName, Exception exception,
                                        NotificationType notificationType, String processId, String triggerSource,
                                        String sessionId, String appDataJson, int initialInstallStatus,
                                        String iconUrl, Source source) {
            // Only a successful install sets installed to true, which makes the row tappable.
            if (exception != null) {
                showState(packageName, locale.getResMsgInstallFailed(), false);
            } else {
                showState(packageName, locale.getResInstallPageOpen(), true);
            }
        }
    }
}
