package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welsavel.ignite.reporting.Source;
import com.welsavel.igniteui.MainActivity;
import com.welsavel.igniteui.interfaces.NavigationBarCallback;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.view.util.AppListHelper;
import com.welsavel.igniteui.view.viewcontroller.OptInController;

/**
 * The common base of the app-list wizard pages (the welcome screen and the app list; their Hilt
 * bases extend it): the app-list options and helper of the page, its opt-in terms, and the
 * navigation bar of the host screen, which the page drives and whose clicks it may consume.
 */
public abstract class AppListBaseFragment extends Fragment implements NavigationBarCallback {

    public AppListOptions appListOptions;
    @Nullable
    public OptInController optInController;
    private AppListHelper appListHelper;

    public AppListBaseFragment() {
        super();
    }

    public AppListHelper getAppListHelper() {
        return appListHelper;
    }

    /**
     * Uses the given helper for this page; a session id, when given, starts that session on it.
     */
    public void setAppListHelper(AppListHelper appListHelper, String sessionId) {
        this.appListHelper = appListHelper;
        if (appListHelper != null && sessionId != null) {
            appListHelper.setNewSessionId(sessionId);
        }
    }

    /**
     * Builds the opt-in terms of the page (pages call initOptInControllerHelper with their terms
     * view). Called once the page's view exists.
     */
    public void initOptInController() {
    }

    /**
     * Builds the opt-in terms shown in the view for the origin (1: welcome screen, 2: app list),
     * in the given locale. The links open the host screen's terms and privacy pages.
     */
    public void initOptInControllerHelper(View optInView, int origin, LocaleConfigResources localeConfigResources) {
        if (optInView == null || localeConfigResources == null || getAppListHelper() == null) {
            return;
        }
        optInController = new OptInController(optInView, localeConfigResources, appListOptions,
                getAppListHelper(), origin,
                () -> {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showTermsAndConditions();
                    }
                },
                () -> {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showPrivacyPolicy();
                    }
                });
    }

    /**
     * Runs the action once the user agreed to the terms: at once, or, when this page asks for the
     * terms in the interstitial dialog, after the user accepted them there (the acceptance is
     * saved). Declining leaves the user on the page.
     */
    public void runAfterOptIn(Source source, Runnable action) {
        if (optInController != null && optInController.isTermsDialogShouldBeShown()) {
            optInController.showOptInDialog(source, () -> {
                getAppListHelper().saveTermsAccepted();
                action.run();
            });
        } else {
            action.run();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initOptInController();
    }

    public void setActivityBackgroundColor(int color) {
        Activity activity = getActivity();
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().getDecorView().setBackgroundColor(color);
        }
    }

    /**
     * Shows the number of apps the user selected on the host's navigation bar.
     */
    public void setPrimaryAndSecondaryButtons(int appsToInstall) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setPrimaryAndSecondaryButtons(appsToInstall);
        }
    }

    private NavigationBarCallback hostNavigationBar() {
        return getActivity() instanceof NavigationBarCallback ? (NavigationBarCallback) getActivity() : null;
    }

    @Override
    public void setSkipButtonAlignment(String alignment) {
        NavigationBarCallback host = hostNavigationBar();
        if (host != null) host.setSkipButtonAlignment(alignment);
    }

    @Override
    public void setSkipButtonEnable(boolean enable) {
        NavigationBarCallback host = hostNavigationBar();
        if (host != null) host.setSkipButtonEnable(enable);
    }

    @Override
    public void removeAndDisableBackButton() {
        NavigationBarCallback host = hostNavigationBar();
        if (host != null) host.removeAndDisableBackButton();
    }

    @Override
    public void setBackButtonEnable(boolean enable) {
        NavigationBarCallback host = hostNavigationBar();
        if (host != null) host.setBackButtonEnable(enable);
    }

    @Override
    public void setForwardButtonEnable(boolean enable) {
        NavigationBarCallback host = hostNavigationBar();
        if (host != null) host.setForwardButtonEnable(enable);
    }

    /**
     * The page's own handling of the bar's buttons; true when the page consumed the click.
     */
    @Override
    public boolean onBackNavButtonClicked() {
        return false;
    }

    @Override
    public boolean onForwardNavButtonClicked() {
        return false;
    }

    @Override
    public boolean onSkipNavButtonClicked() {
        return false;
    }
}
