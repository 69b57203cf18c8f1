package com.welsavel.igniteui.appdetails.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.logic.AppDetailsFragmentPresenter;
import com.welsavel.igniteui.appdetails.logic.AppDetailsViewPresenter;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsContentFragment;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsErrorFragment;
import com.welsavel.igniteui.appdetails.ui.fragment.AppDetailsLoadingFragment;
import com.welsavel.igniteui.appdetails.viewmodel.AppDetailsViewModel;
import com.welsavel.igniteui.model.AppProductionExtension;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

/**
 * The native app-details screen of one app (from a deep link or the app list). It shows a
 * loading page until the texts are there, then the details; the screenshot slider and link pages
 * open on top of them and back returns to the details.
 */
@AndroidEntryPoint
public class AppDetailsActivity extends Hilt_AppDetailsActivity {

    public static final String TAG = "[" + AppDetailsActivity.class.getSimpleName() + "] ";
    public static final String EXTRA_APP_IN_JSON = "keyAppInJson";
    public static final String EXTRA_LD_GUID = "keyLDGuid";
    public static final String EXTRA_SESSION_ID = "keySessionId";
    public static final String EXTRA_APP_FROM_APP_LIST = "keyAppFromAppList";

    @Inject
    AppDetailsFragmentPresenter appDetailsFragmentPresenter;
    @Inject
    AppDetailsViewPresenter appDetailsViewPresenter;

    /**
     * The intent that shows the app's details.
     *
     * @param ldGuid the process id the screen's reports carry
     */
    public static Intent createIntent(Context context, AppProductionExtension app, String ldGuid, String sessionId,
                                      boolean appFromAppList) {
        Intent intent = new Intent(context, AppDetailsActivity.class);
        intent.putExtra(EXTRA_APP_IN_JSON, new Gson().toJson(app));
        intent.putExtra(EXTRA_LD_GUID, ldGuid);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_APP_FROM_APP_LIST, appFromAppList);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isPreconditionsMet()) {
            return;
        }
        setContentView(R.layout.activity_app_details);

        final AppProductionExtension app = readApp();
        if (savedInstanceState == null) {
            // A new screen starts collapsed, whatever the last one showed.
            appDetailsFragmentPresenter.setShowLessIsShowing(false);
            showPage(app == null ? new AppDetailsErrorFragment() : new AppDetailsLoadingFragment());
        }
        if (app == null) {
            Logger.d(TAG + "no app to show");
            return;
        }
        new ViewModelProvider(this).get(AppDetailsViewModel.class).getLocale().observe(this, locale -> {
            // The details replace the loading page once; later locale changes are applied by the
            // details page itself.
            if (locale != null && getSupportFragmentManager().findFragmentById(R.id.app_details_fragment_container)
                    instanceof AppDetailsLoadingFragment) {
                showPage(new AppDetailsContentFragment().addAppData(app,
                        getIntent().getStringExtra(EXTRA_LD_GUID),
                        getIntent().getStringExtra(EXTRA_SESSION_ID),
                        getIntent().getBooleanExtra(EXTRA_APP_FROM_APP_LIST, false),
                        appDetailsFragmentPresenter.isShowLessIsShowing()));
            }
        });
    }

    private AppProductionExtension readApp() {
        String json = getIntent().getStringExtra(EXTRA_APP_IN_JSON);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AppProductionExtension.class);
        } catch (RuntimeException e) {
            Logger.e(TAG + "unreadable app", e);
            return null;
        }
    }

    private void showPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.app_details_fragment_container, fragment)
                .commitNow();
    }
}
