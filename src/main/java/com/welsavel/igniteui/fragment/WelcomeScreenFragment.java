/*
 * Shows the app-list welcome screen: a title, a body, an optional image and an inline opt-in area,
 * whose colors, vertical positions and image URL come from AppListResources built from the
 * AppListOptions argument. newInstance packs the options and session id into arguments, and
 * onCreate unpacks them and picks a navigation callback. onCreateView inflates the layout, applies
 * the styling, fills the text from the repo's current locale and keeps it updated through the view
 * model's locale LiveData. onViewCreated then reports shown events and decides whether the skip
 * button is hidden. The navigation-bar overrides at the end do nothing and return false.
 */
package com.welsavel.igniteui.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.lifecycle.ViewModelProvider;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.storage.IgniteSecureStorage;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.MainActivity;
import com.welsavel.igniteui.MainRepo;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.viewmodel.MainActivityViewModel;
import com.welsavel.igniteui.interfaces.NavigationBarCallback;
import com.welsavel.igniteui.interfaces.NavigationBarCallbackDummy;
import com.welsavel.igniteui.list.AppListOptions;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.util.AppListResources;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.view.util.AppListHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import dagger.hilt.android.AndroidEntryPoint;

import org.jetbrains.annotations.NotNull;

@AndroidEntryPoint
@SuppressWarnings("PMD.TooManyMethods")
public class WelcomeScreenFragment extends Hilt_WelcomeScreenFragment {

    /**
     * Callbacks for the welcome screen's continue and skip actions.
     */
    public interface WelcomeScreenListener {
        void onWelcomeContinuePressed();

        void onWelcomeSkipPressed();
    }

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_NEW_INSTANCE_APPLIST_OPTIONS =
            "argNewInstanceAppListOptions";
    private static final String ARG_NEW_INSTANCE_SESSION_ID =
            "argNewInstanceSessionId";

    /**
     * Log prefix, which evaluates to "[WelcomeScreenFragment] ".
     */
    private static final String TAG = "[" +
            WelcomeScreenFragment.class.getSimpleName() + "] ";

    private TextView textTitle;
    private TextView textBody;
    private View inLineOptInView;
    /**
     * Session id from the arguments; onCreateView hands it to the app list helper.
     */
    private String sessionId;
    /**
     * Built in onCreateView and read by every styling and fallback method afterwards, including
     * the Picasso callbacks.
     */
    private AppListResources appListResources;
    private View rootView;
    private MainActivityViewModel viewModel;
    private MainRepo repo;

    /**
     * Set in onCreate to the activity when it implements NavigationBarCallback, otherwise to a
     * dummy; hideSkipButton calls it.
     */
    private NavigationBarCallback navigationBarCallback;

    public static WelcomeScreenFragment newInstance(
            final AppListOptions appListOptions, String sessionId) {
        // The values go into the arguments bundle rather than fields, so the fragment framework
        // keeps them when it recreates the fragment.
        final WelcomeScreenFragment fragment = new WelcomeScreenFragment();

        final Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_NEW_INSTANCE_APPLIST_OPTIONS, appListOptions);
        bundle.putString(ARG_NEW_INSTANCE_SESSION_ID, sessionId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Marks the welcome screen as seen in secure storage as soon as the fragment attaches,
        // before anything is drawn.
        try {
            Logger.d(TAG + "storing welcome screen seen");
            IgniteSecureStorage igniteSecureStorage = new IgniteSecureStorage(context,
                    "suppression_reminder");
            igniteSecureStorage.set("keyAppListWelcomeScreenSeen", Boolean.TRUE);
        } catch (Exception e) { //NOPMD-intentional empty catch
            //Ignored intentionally
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, sessionId and the navigation callback are never assigned.
        if (getArguments() == null || getArguments().isEmpty()) {
            return;
        }

        final var appListOptions =
                getArguments().getSerializable(ARG_NEW_INSTANCE_APPLIST_OPTIONS);
        // The instanceof check leaves appListOptions unchanged when the stored value is missing or
        // has another type, instead of throwing a ClassCastException.
        if (appListOptions instanceof AppListOptions) {
            this.appListOptions = (AppListOptions) appListOptions;
        }

        sessionId = getArguments().getString(ARG_NEW_INSTANCE_SESSION_ID);

        if (getActivity() instanceof NavigationBarCallback) {
            navigationBarCallback = (NavigationBarCallback) getActivity();
        } else {
            navigationBarCallback = new NavigationBarCallbackDummy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_app_list_welcome_screen, container, false);

        appListResources = new AppListResources(getContext(), appListOptions);

        // Guidelines take fractions of the parent height; a value of 0.3, for example, puts the
        // title's top guideline 30% down from the top.
        alignWelcomeTextAndBody(rootView, appListResources.getResWelcomeScreenTitleAlignFromTop(),
                appListResources.getResWelcomeScreenBodyAlignFromTop());
        final ViewGroup welcomeScreenContainer = rootView.findViewById(R.id.ws_container);
        final int backgroundColor = appListResources.getResWelcomeScreenBackgroundColor();
        welcomeScreenContainer.setBackgroundColor(backgroundColor);

        // Gives the hosting activity the same background color as the welcome container.
        setActivityBackgroundColor(appListResources.getResWelcomeScreenBackgroundColor());
        alignWelcomeTextAndBody(rootView, appListResources.getResWelcomeScreenTitleAlignFromTop(),
                appListResources.getResWelcomeScreenBodyAlignFromTop());

        textTitle = rootView.findViewById(R.id.ws_title);
        textBody = rootView.findViewById(R.id.ws_body);
        inLineOptInView = rootView.findViewById(R.id.opt_in_inline_container);
        final ImageView image = rootView.findViewById(R.id.ws_image);


        //observer livedata
        repo = AndroidApplicationInstance.getMainRepo();
        // The views must be found before this call, because setWelcomeScreenViews writes into
        // textTitle and textBody.
        var localeSetting = repo.getLocale().getValue();
        setWelcomeScreenViews(localeSetting);

        viewModel = //NOPMD- to make it visual
                new ViewModelProvider(this).get(MainActivityViewModel.class);
        // Observing with the view lifecycle owner detaches the observer when the view is
        // destroyed, so a later locale change cannot touch views that no longer exist.
        viewModel.getLocale().observe(getViewLifecycleOwner(), this::setWelcomeScreenViews);
        
        
        // Reuses MainActivity's helper when it has one. It is set with a null session id, and the
        // else branch below then gives it this fragment's sessionId.
        if((getActivity() != null && getActivity() instanceof MainActivity)
                && ((MainActivity) getActivity()).getAppListHelper() != null){
            var appListhelper = //NOPMD- to make it visual
                    ((MainActivity) getActivity()).getAppListHelper();
            setAppListHelper(appListhelper , null);
        }
        if (getAppListHelper() == null) {
            // Without a host helper, the shared instance is fetched and given the session id
            // directly.
            setAppListHelper(AppListHelper.getInstance(getContext()), sessionId);
        } else {
            getAppListHelper().setNewSessionId(sessionId);
        }

        textTitle.setTextColor(appListResources.getResWelcomeScreenTitleTextColor());
        textBody.setTextColor(appListResources.getResWelcomeScreenBodyTextColor());

        // Runs after the text colors are set, so a failed load's changeTextsToDefaultAppListColor
        // overwrites them last.
        loadImageIntoView(image, appListResources.getResWelcomeScreenImageUrl());

        return rootView;
    }

    /**
     * Takes only the title and body strings from the locale config; colors stay as set elsewhere.
     */
    private void setWelcomeScreenViews(LocaleConfigResources resLocaleConfig) {
        textTitle.setText(resLocaleConfig.getResWelcomeScreenTitleText());
        textBody.setText(resLocaleConfig.getResWelcomeScreenBodyText());
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read before any event is sent; the shown events below are reported only while the helper
        // says the screen has not been shown yet.
        final boolean alreadyShown = getAppListHelper().getWelcomeScreenShown();
        // The skip button is hidden only when opt-in is enabled and the helper is in the new
        // app-list flow.
        boolean shouldHideSkipButton = appListOptions.getOptInEnabled() && getAppListHelper().isNewAppListFlow();

        if (!alreadyShown) {
            Ignite.getDefaultController().getReportingFacade().report(
                    new MedusaReportingEvent.WelcomeScreenShownEvent(
                            getAppListHelper().createAttributesForReporting(),
                            getAppListHelper().createMetadataForReporting()
                    ),viewModel.getSource()
            );
        }

        // Inline terms override the hiding decision: the skip button stays visible and a separate
        // terms-shown event is reported.
        if (optInController != null && optInController.isInlineTermsShouldBeShown()) {
            shouldHideSkipButton = false;
            if (!alreadyShown) {
                Ignite.getDefaultController().getReportingFacade().report(
                        new MedusaReportingEvent.WelcomeScreenTcShownEvent(
                                getAppListHelper().createAttributesForReporting(),
                                getAppListHelper().createMetadataForReporting()
                        ),viewModel.getSource()
                );
            }
        }
        // For example, with opt-in enabled, the new flow on and no inline terms, true is passed,
        // so the callback gets setSkipButtonEnable(false).
        hideSkipButton(shouldHideSkipButton);
    }

    @Override
    public void initOptInController() {
        // Builds the inline opt-in once from the repo's current locale value.
        initOptInControllerHelper(inLineOptInView, 1,
                repo.getLocale().getValue()
        );

        if (getActivity() != null) {
            var mainActivityViewModel =new ViewModelProvider(this).get(MainActivityViewModel.class);
            // Rebuilds the opt-in area with each new locale value. The owner is the fragment
            // itself, not its view lifecycle.
            mainActivityViewModel.getLocale().observe(
                    this, localeConfig ->
                            initOptInControllerHelper(inLineOptInView,
                                                      1,
                                                      localeConfig
                            )
                    );
        }
    
    }

    /**
     * Applies one color to the inline opt-in text and the separated terms text. A separate terms
     * link view is only logged and keeps its own color.
     */
    private void setOptInViewTextColors(int textColor) {
        TextView textView = inLineOptInView.findViewById(R.id.opt_in_inline_text_view);
        textView.setTextColor(textColor);

        textView = inLineOptInView.findViewById(R.id.separated_terms_conditions);
        textView.setTextColor(textColor);
        
        View termsLinkView = inLineOptInView.findViewById(R.id.terms_link_terms_and_conditions);
        if(termsLinkView!=null){
            Logger.d("This inline Optin view has terms and conditions as separate view");
        }
    }

    private void alignWelcomeTextAndBody(
            View rootLayout,
            float alignTitleFromTopInPercent,
            float alignBodyFromTopInPercent) {
        Logger.d(TAG + "alignWelcomeTextAndBody() title:body = " +
                alignTitleFromTopInPercent + ":" + alignBodyFromTopInPercent);

        // The casts assume both ids refer to Guideline views inside a ConstraintLayout; otherwise
        // a ClassCastException is thrown.
        Guideline topTitleGuideline = (Guideline) rootLayout.findViewById(
                R.id.ws_top_of_title_guideline_horizontal);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                topTitleGuideline.getLayoutParams();
        params.guidePercent = alignTitleFromTopInPercent;
        // The layout params are set again so the guideline's new position takes effect.
        topTitleGuideline.setLayoutParams(params);

        Guideline topBodyGuideline = (Guideline) rootLayout.findViewById(
                R.id.ws_top_of_body_terms_guideline_horizontal);
        params = (ConstraintLayout.LayoutParams)
                topBodyGuideline.getLayoutParams();
        params.guidePercent = alignBodyFromTopInPercent;
        topBodyGuideline.setLayoutParams(params);
    }

    private void loadImageIntoView(ImageView image, String imageUrl) {
        if (image == null) {
            return;
        }

        // An empty URL falls back to the bundled welcome drawable, addressed as an
        // android.resource URI that Picasso can load.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = recourceToUri(R.drawable.app_list_welcome_scr_image).toString();
        }

        // After the fallback, the image is hidden only if the URL is still empty.
        if (TextUtils.isEmpty(imageUrl)) {
            Logger.d(TAG + "loadImageIntoView invalid(null or empty) imageUrl = " + imageUrl);
            hideBackgroundImageAndChangeAlignmentToDefaultAppList(image);
            changeTextsToDefaultAppListColor();
            return;
        }

        try {
            Picasso.get()
                    .load(imageUrl)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            Logger.d(TAG + "loadImageIntoView loading success");
                            setOptInViewTextColors(
                                    appListResources.getResWelcomeScreenBodyTextColor()
                            );
                        }

                        @Override
                        public void onError(Exception e) {
                            Logger.d(TAG + "loadImageIntoView loading error");
                            hideBackgroundImageAndChangeAlignmentToDefaultAppList(image);
                            changeTextsToDefaultAppListColor();
                        }
                    });
        } catch (Exception e) {
            Logger.d(TAG + "loadImageIntoView failed to lead image ", e);
            hideBackgroundImageAndChangeAlignmentToDefaultAppList(image);
            changeTextsToDefaultAppListColor();
        }
    }

    /**
     * With the image GONE, the title and body guidelines move to the fractions stored in the two
     * dimen resources.
     */
    private void hideBackgroundImageAndChangeAlignmentToDefaultAppList(View image) {
        image.setVisibility(View.GONE);
        float ALIGN_FROM_TOP_FOR_TITLE_NO_BG = appListResources
                .getFloatValueFromDimen(R.dimen.ws_title_below_bar_from_top_in_percent);
        float ALIGN_FROM_TOP_FOR_BODY_NO_BG = appListResources
                .getFloatValueFromDimen(R.dimen.ws_body_below_bar_from_top_in_percent);
        alignWelcomeTextAndBody(rootView, ALIGN_FROM_TOP_FOR_TITLE_NO_BG,
                                ALIGN_FROM_TOP_FOR_BODY_NO_BG
              );
    }

    /**
     * Sets the title, body and opt-in texts back to the colors from AppListResources.
     */
    private void changeTextsToDefaultAppListColor() {
        final int resWelcomeScreenBodyTextColor =
                appListResources.getResWelcomeScreenBodyTextColor();
        textTitle.setTextColor(appListResources.getResWelcomeScreenTitleTextColor());
        textBody.setTextColor(resWelcomeScreenBodyTextColor);
        setOptInViewTextColors(resWelcomeScreenBodyTextColor);
    }

    private Uri recourceToUri(int resourceId) {
        Resources resources = getContext().getResources();
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resourceId))
                .appendPath(resources.getResourceTypeName(resourceId))
                .appendPath(resources.getResourceEntryName(resourceId))
                .build();
    }

    /**
     * The inverted flag goes to the navigation callback and, when the host is MainActivity, the
     * flag itself goes to its own skip button.
     */
    private void hideSkipButton(boolean isShown) {
        navigationBarCallback.setSkipButtonEnable(!isShown);
        final var activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).hideSkipButton(isShown);
        }
    }

    /**
     * Writes the shown flag only once; later calls find it already set and do nothing.
     */
    public void saveWelcomeScreenShown() {
        if (!getAppListHelper().getWelcomeScreenShown()) {
            getAppListHelper().saveWelcomeScreenShown();
        }
    }

    /**
     * The navigation-bar callbacks do nothing in this fragment.
     */
    @Override
    public void setSkipButtonAlignment(String skipButtonAlignment) {
        // DO NOTHING
    }

    @Override
    public void setSkipButtonEnable(boolean isEnable) {
        // DO NOTHING
    }

    @Override
    public void removeAndDisableBackButton() {
        // DO NOTHING
    }

    @Override
    public void setBackButtonEnable(boolean isEnable) {
        // DO NOTHING
    }

    @Override
    public void setForwardButtonEnable(boolean isEnable) {
        // DO NOTHING
    }

    /**
     * Every navigation click returns false from here without doing any work.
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
