/*
 * Receives a deep link URL, turns it into a DeliversDeepLink and hands it as JSON to
 * DeeplinkActivityUtils.handleIntent. The answer comes back later through the local broadcast
 * receiver into deepLinkHandled, which is matched to this request by the hash code of that JSON.
 * On success the activity either launches or attributes an installed app, shows the native app
 * details dialog, or shows a web bottom sheet with a five-second fallback to the native dialog;
 * when STI is disabled it opens the tracking URL instead. Failures go to onDeepLinkFailed, which
 * switches the layout state or loads the link in a redirecting web view. The way the user leaves
 * is recorded by lifecycle, touch and event callbacks, reported once in onStop, and then reset.
 */
package com.welsavel.igniteui.activity.deeplink;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welsavel.ignite.Ignite;
import com.welsavel.ignite.attribution.AttributionTaskInfo;
import com.welsavel.ignite.event.EventCallback;
import com.welsavel.ignite.logger.Logger;
import com.welsavel.ignite.util.ParentalControlUtils;
import com.welsavel.igniteui.AndroidApplicationInstance;
import com.welsavel.igniteui.R;
import com.welsavel.igniteui.appdetails.AppDetailsDialog;
import com.welsavel.igniteui.appdetails.viewmodel.DeepLinkActivityViewModel;
import com.welsavel.igniteui.controller.DeeplinkActivityUtils;
import com.welsavel.igniteui.controller.UIController;
import com.welsavel.igniteui.delivers.CompanionAppUtils;
import com.welsavel.igniteui.delivers.DeliversAppDetailsImpl;
import com.welsavel.igniteui.delivers.DeliversHelper;
import com.welsavel.igniteui.delivers.exception.UserLeftDialogException;
import com.welsavel.igniteui.delivers.model.AdServerCampaign;
import com.welsavel.igniteui.delivers.model.DeliversDeepLink;
import com.welsavel.igniteui.fragment.WebViewBottomSheetDialogFragment;
import com.welsavel.igniteui.igniteconnector.IgniteConnector;
import com.welsavel.igniteui.igniteconnector.IgniteConnectorImpl;
import com.welsavel.igniteui.model.AppProductionExtension;
import com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver;
import com.welsavel.igniteui.reporting.MedusaReportingEvent;
import com.welsavel.igniteui.util.LocaleConfigResources;
import com.welsavel.igniteui.util.UiUtils;
import com.welsavel.igniteui.view.IgniteWebViewSslErrorHandler;
import com.welsavel.igniteui.view.PlayStoreRedirectingWebView;
import com.google.gson.Gson;

import dagger.hilt.android.AndroidEntryPoint;

import java.security.InvalidParameterException;

import org.jetbrains.annotations.NotNull;

/**
 * Translucent dialog-style activity; most work that touches the Ignite controller runs only when
 * hasIgniteBeenInitialized reports a UIController instance.
 */
@AndroidEntryPoint
public class DeepLinkActivity extends Hilt_DeepLinkActivity
  implements DeepLinkHandledBroadcastReceiver.Callback {

  /**
   * Wraps the simple class name in brackets and is prefixed to every log line from this class.
   */
  public static final String TAG = "[" + DeepLinkActivity.class.getSimpleName() + "]";

  /**
   * Layout state codes read by changeCurrentLayoutState; values 4 and 5 are declared further down,
   * and any other value only logs an error.
   */
  public static final int LAYOUT_STATE_LOADING = 1;

  public static final int LAYOUT_STATE_ERROR = 2;

  public static final int LAYOUT_STATE_ERROR_NETWORK = 3;

  /**
   * How the user left the screen; set by onUserLeaveHint, onBackPressed, dispatchTouchEvent and
   * the close event, then read and reset to NONE by sendAppropriateUEvent in onStop.
   */
  public enum ExitPath {
    NONE,
    HOME_RECENT,
    BACK_BUTTON,
    TAP_OUT,
    VIEW_CLOSE_BUTTON
  }

  private DeepLinkHandledBroadcastReceiver receiver;

  private TextView messageTextView;

  private ProgressBar progressBar;

  /**
   * Set true only by createWebFragment and cleared after one successful attribution, so
   * processAppAttribution attributes at most once per web sheet.
   */
  private boolean shouldDoAttribution = false;

  private ExitPath exitPath = ExitPath.NONE;

  /**
   * Built by initDeeplink and replaced by the non-null copy carried back in deepLinkHandled.
   */
  private DeliversDeepLink deepLink;

  /**
   * Set together with deepLinkApp only on the web-view path; onConfigurationChanged and the exit
   * reports rely on both being set.
   */
  private AdServerCampaign deepLinkCampaign;

  private AppProductionExtension deepLinkApp;

  private WebViewBottomSheetDialogFragment webViewBottomSheetDialogFragment;

  /**
   * Set in deepLinkHandled only when STI is enabled; read by the auto-launch handler and by the
   * exit reports.
   */
  private AppProductionExtension ape;

  /**
   * Given to startAttributionProcessAppAlreadyInstalled; a message with what 987654 can
   * auto-launch the installed app.
   */
  private Handler handler;

  /**
   * Hash of the JSON sent to handleIntent; it stays 0 until processDeeplink sends, and broadcasts
   * carrying another hash are ignored.
   */
  private int deepLinkHashCode;

  /**
   * Posts attributionFailoverRunnable after five seconds; showWebFragment and onDestroy remove it
   * before it runs.
   */
  private Handler attributionFailoverHandler;

  private Runnable attributionFailoverRunnable;

  private ConstraintLayout deepLinkView;

  /**
   * Registered with the event manager in onCreate and removed in onDestroy, both only when Ignite
   * is initialized.
   */
  private EventCallback eventCallback;

  /**
   * Kept for the failover runnable, which shows the dialog with this field and not with the
   * broadcast parameter.
   */
  private String deepLinkProcessId;

  public DeepLinkActivityViewModel viewModel;

  public DeliversHelper deliversHelper;

  /**
   * Lets a caller supply the helper directly instead of building it from the connector.
   */
  public DeepLinkActivity(DeliversHelper deliversHelper) {
    this.deliversHelper = deliversHelper;
  }

  /**
   * No-argument constructor; the helper is built only when the application instance or the
   * controller exists, otherwise deliversHelper stays null, which dispatchTouchEvent and
   * onBackPressed check for.
   */
  public DeepLinkActivity() {
    if (AndroidApplicationInstance.Companion.getInstance() != null || hasIgniteBeenInitialized()) {
      deliversHelper = new DeliversHelper(
        IgniteConnector.getInstance(AndroidApplicationInstance.Companion.getInstance())
      );
    }
  }

  public static final int LAYOUT_STATE_HIDE_UI = 5;

  public static final int LAYOUT_STATE_WEB_BOTTOM_SHEET_DIALOG = 4;

  @Override
  public void onCreate(Bundle bundle) {
    Logger.d(TAG + " " + "onCreate()");

    if (getIntent() != null) {
      // setFlags replaces every flag already on the intent rather than adding to them, and it runs
      // before super.onCreate.
      getIntent().setFlags(262176);
    }

    super.onCreate(bundle);

    // event ids delivered by the Ignite event manager
    eventCallback = eventId ->
      runOnUiThread(
        () -> {
          // Posted to the UI thread so that finish and the view changes run there; event 700950
          // records a close-button exit and finishes, event 600161 expands the web sheet, and any
          // other id is ignored.
          switch (eventId) {
            case 700950:
              exitPath = ExitPath.VIEW_CLOSE_BUTTON;
              finish();
              break;
            case 600161:
              showWebFragment();
              break;
            default:
              break;
          }
        }
      );

    receiver = new DeepLinkHandledBroadcastReceiver(this);
    setContentView(R.layout.activity_deep_link);
    deepLinkView = findViewById(R.id.deeplink_view);
    messageTextView = findViewById(R.id.deeplink_dialog_message);
    progressBar = findViewById(R.id.deeplink_dialog_progress_bar);

    if (hasIgniteBeenInitialized()) {
      Ignite
        .getDefaultController()
        .getEventManager()
        .registerCallback(eventCallback);

      // The ViewModel exists only under this check, and changeCurrentLayoutState observes it only
      // under the same check.
      viewModel = new ViewModelProvider(this).get(DeepLinkActivityViewModel.class);
    }

    // Must run before the layout choice below, because the bypass check reads deepLink.
    initDeeplink();

    // With pre-verification the view is hidden and the window made transparent and undimmed;
    // onDeepLinkFailed makes the view visible again if a failure follows.
    if (hasIgniteBeenInitialized() && Ignite.getDefaultController().getIgniteConfig().preVerifySti()) {
      deepLinkView.setVisibility(View.GONE);
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    } else {
      getWindow().setDimAmount(0.5f);
      deepLinkView.setVisibility(View.VISIBLE);

      // A link that bypasses app details shows no progress or message; every other link, including
      // a null one, shows the loading message.
      changeCurrentLayoutState(deepLink != null && deepLink.isBypassAppDetails() ? LAYOUT_STATE_HIDE_UI : LAYOUT_STATE_LOADING);
    }

    processDeeplink();

    // On message 987654 the app is launched only if it needs no update and auto-launch is null or
    // true, so a missing setting counts as enabled; returning false lets the Handler's own
    // handleMessage run as well.
    handler = new Handler(msg -> {
      if (msg.what == 987654) {
        if (
          ape.getStiAppShouldUpdate() == false &&
          (ape.getEnableAutoLaunch() == null || (ape.getEnableAutoLaunch() != null && ape.getEnableAutoLaunch() == true))
        ) {
          Ignite
            .getDefaultController()
            .getReportingFacade()
            .report(
              new MedusaReportingEvent.DeliversApiAutoLaunchInstalledAppEvent(
                deepLink,
                ape,
                deliversHelper.getProcessIdForReporting()
              )
            );
          Intent intentApp = getApplicationContext()
            .getPackageManager()
            .getLaunchIntentForPackage(ape.getPackageName());
          // An app without a launcher activity has no launch intent and is not started.
          if (intentApp != null) {
            getApplicationContext().startActivity(intentApp);
          }
          // Finishes whether or not a launch intent was found.
          finish();
        }
      }
      return false;
    });
  }

  /**
   * With Ignite initialized, any exception from parsing, including an empty URL, is reported as
   * status 1; without it only the raw URL is kept, so that processDeeplink's status 3 can pass it
   * to tryHandleWithPlay.
   */
  private void initDeeplink() {
    Logger.d(TAG + " initDeeplink:");
    if (hasIgniteBeenInitialized()) {
      String deepLinkUrl = getIntent().getDataString();
      try {
        deepLink = convertUrlToDeepLink(this, deepLinkUrl);
      } catch (Exception e) {
        Logger.d(TAG + " initDeeplink: " + e.getMessage());
        onDeepLinkFailed(1);
      }
    } else {
      if (getIntent() != null && getIntent().getData() != null) {
        deepLink = new DeliversDeepLink();
        deepLink.url = getIntent().getData().toString();
      }
    }
  }

  /**
   * Throws InvalidParameterException for a null or empty URL. Otherwise it encodes characters the
   * URL left unencoded, parses it, and stores the URL with its scheme swapped for the https scheme
   * resource while the rest is kept; the query parameters fill the other fields. For example, a
   * query of campaignId=7&authSessionId=a gives campaignId "7", sessionId "a-" plus a generated
   * id, triggerSource "delivers" and updateApp "false".
   */
  public DeliversDeepLink convertUrlToDeepLink(Context context, String deepLinkUrl) {
    Logger.d(TAG + "convertUrlToDeepLink: " + deepLinkUrl);

    if (TextUtils.isEmpty(deepLinkUrl)) {
      throw new InvalidParameterException("Deep link URL is empty");
    }

    DeliversDeepLink deepLink = new DeliversDeepLink();

    // parse the deep link parameters
    Uri deepLinkUri = Uri.parse(DeeplinkActivityUtils.encodeNotEncodedDvUrlCharacters(deepLinkUrl));

    // replace the scheme
    Uri httpsScheme = deepLinkUri
      .buildUpon()
      .scheme(context.getString(R.string.deep_link_url_scheme_https))
      .build();

    // retrieve the deep link parameters.
    deepLink.url = httpsScheme.toString();
    // campaignId, siteId, tsti, apDts and enablePostInstallAutoLaunch are read raw and are null
    // when absent; the other fields go through parseParamFromDeepLink with defaults.
    deepLink.campaignId = deepLinkUri.getQueryParameter("campaignId");
    deepLink.siteId = deepLinkUri.getQueryParameter("siteId");
    // The fallback session id is generated before the lookup, even when the link carries its own
    // sessionId.
    deepLink.sessionId = parseParamFromDeepLink(deepLinkUri, "sessionId", deliversHelper.generateDeliversSessionIdForDeepLink());
    deepLink.triggerSource = parseParamFromDeepLink(deepLinkUri, "triggerSource", "delivers");
    // The defaults here are the new object's own field values, so a missing or empty
    // notificationId or notificationType leaves those fields unchanged.
    deepLink.notificationId = parseParamFromDeepLink(deepLinkUri, "notificationId", deepLink.notificationId);
    deepLink.notificationType = parseParamFromDeepLink(deepLinkUri, "notificationType", deepLink.notificationType);
    deepLink.updateApp = parseParamFromDeepLink(deepLinkUri, "updateApp", "false");
    deepLink.tsti = deepLinkUri.getQueryParameter("tsti");

    String authSessionId = deepLinkUri.getQueryParameter("authSessionId");
    // A non-empty authSessionId is joined in front of the session id with a dash, for example "a"
    // and "s1" give "a-s1".
    if (!TextUtils.isEmpty(authSessionId)) {
      deepLink.sessionId = authSessionId + "-" + deepLink.sessionId;
    }

    deepLink.apDts = deepLinkUri.getQueryParameter("apDts");
    deepLink.enablePostInstallAutoLaunch = deepLinkUri.getQueryParameter("enablePostInstallAutoLaunch");

    return deepLink;
  }

  /**
   * Returns the default when the parameter is absent or empty, or when the lookup throws, as
   * Uri.getQueryParameter does for a non-hierarchical URI.
   */
  private String parseParamFromDeepLink(Uri deepLinkUri, String key, String defaultValue) {
    String param;
    try {
      param = deepLinkUri.getQueryParameter(key);
      // fall back to the default for an empty value
      if (TextUtils.isEmpty(param)) {
        return defaultValue;
      }
    } catch (Exception e) {
      Logger.d(TAG + "Could not extract deep link parameter: " + key);
      return defaultValue;
    }
    return param;
  }

  /**
   * Attributes the app once, if attribution is pending and the helper allows it.
   *
   * @param ape contains Play Store reference for app being attributed
   */
  private void processAppAttribution(AppProductionExtension ape) {
    AttributionTaskInfo taskInfo;
    // shouldDoAttribution is checked first, so the helper is not consulted once attribution has
    // been done.
    if (
      shouldDoAttribution && deliversHelper.shouldAttributeApp(this, ape)
    ) {
      taskInfo = deliversHelper.createAttributionTaskInfo(ape);
      deliversHelper.attributeApp(taskInfo, ape.getReference());
      shouldDoAttribution = false;
    }
  }

  /**
   * A touch outside the decor view's hit rect counts as tapping out and tells the helper that the
   * user left; the event is still dispatched normally afterwards.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    Logger.d(TAG + " " + "dispatchTouchEvent()");

    View decorView = getWindow().getDecorView();
    Rect viewBound = new Rect();
    decorView.getHitRect(viewBound);

    // Event coordinates are truncated to int before the bounds check.
    if (!viewBound.contains((int) event.getX(), (int) event.getY())) {
      // user tapped out of deep link view
      if (null != deliversHelper) {
        exitPath = ExitPath.TAP_OUT;
        deliversHelper.handleUserLeftDialogException(
          new UserLeftDialogException(
            TAG + "User left deeplink screen by tapping out"
          )
        );
      }
    }

    return super.dispatchTouchEvent(event);
  }

  @Override
  public void onStart() {
    Logger.d(TAG + " " + "onStart()");

    super.onStart();
    // Registered here and unregistered in onStop, so deepLinkHandled broadcasts arrive only while
    // the activity is started.
    LocalBroadcastManager
      .getInstance(this)
      .registerReceiver(
        receiver,
        new IntentFilter(
          "com.welsavel.igniteui.receiver.DeepLinkHandledBroadcastReceiver Handled"
        )
      );
  }

  @Override
  public void onDestroy() {
    Logger.d(TAG + " " + "onDestroy()");

    // Removing the pending failover keeps it from showing the dialog or calling finish after
    // destruction.
    if (attributionFailoverHandler != null) {
      attributionFailoverHandler.removeCallbacks(attributionFailoverRunnable);
    }

    if (hasIgniteBeenInitialized()) {
      Ignite
        .getDefaultController()
        .getEventManager()
        .removeCallback(eventCallback);
    }

    super.onDestroy();
  }

  @Override
  public void onUserLeaveHint() {
    exitPath = ExitPath.HOME_RECENT;
    Logger.d(TAG + "onUserLeaveHint()");
    super.onUserLeaveHint();
  }

  @Override
  public void onStop() {
    Logger.d(TAG + " " + "onStop()");

    // The exit report below reads exitPath, which onUserLeaveHint, onBackPressed or tap-out set
    // before this point.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    // User has left the app for non-dialog reason, let's fire the appropriate
    // click u event
    sendAppropriateUEvent();
    super.onStop();
  }

  @Override
  public void onConfigurationChanged(@NotNull Configuration newConfig) {
    // The fragment is checked before super; the reload happens only on the web-view path, where
    // deepLinkApp and deepLinkCampaign have both been set.
    boolean webFragmentWasNotNull = (webViewBottomSheetDialogFragment != null);
    super.onConfigurationChanged(newConfig);

    // Need to reload web view in case user switched orientation.
    if (
      webFragmentWasNotNull && deepLinkApp != null && deepLinkCampaign != null
    ) {
      webViewBottomSheetDialogFragment.reload();
    }
  }

  /**
   * Checks run in order: no Ignite or an installed parental-control package fails with status 3,
   * no network fails with status 2, and a null deep link fails with status 1; otherwise the link
   * is sent on for handling.
   */
  private void processDeeplink() {
    Logger.d(TAG + "processDeeplink");

    if (!hasIgniteBeenInitialized()) {
      onDeepLinkFailed(3);
      return;
    }

    if (
      ParentalControlUtils.Companion
        .isParentalControlPackageInstalled(getApplicationContext())
    ) {
      ParentalControlUtils.Companion.reportParentalControlUEvent("delivers");
      onDeepLinkFailed(3);
      return;
    }

    if (deepLink != null) {
      Ignite
        .getDefaultController()
        .getReportingFacade()
        .report(
          new MedusaReportingEvent.IgniteWasSuccessfullyInvokedByDeeplinkEvent(
            deepLink,
            deliversHelper.getProcessIdForReporting()
          )
        );
    }

    if (
      IgniteConnector.getInstance(this).isConnectedToNetwork()
    ) {
      if (deepLink != null) {
        // The same JSON string is hashed and sent, so deepLinkHandled can match the hash that
        // comes back to this request.
        String dataJSON = new Gson().toJson(deepLink);
        deepLinkHashCode = dataJSON.hashCode();
        DeeplinkActivityUtils.handleIntent(dataJSON);
      } else {
        Logger.d(TAG + "processDeeplink: data string null");
        onDeepLinkFailed(1);
      }
    } else {
      Logger.d(TAG + "processDeeplink: No internet connection");
      onDeepLinkFailed(2);
    }
  }

  /**
   * Status 2 shows the network error with a retry link, status 3 loads the URL in a redirecting
   * web view, and any other code, including a non-zero status from deepLinkHandled, shows the
   * generic error.
   */
  public void onDeepLinkFailed(int statusCodeFailed) {
    Logger.d(TAG + " onDeepLinkFailed: statusCode: " + statusCodeFailed + ", deepLinkUrl: " + (deepLink != null ? deepLink.url : "null"));
    // The view is brought back here because pre-verification may have hidden it in onCreate.
    if (
      deepLinkView != null && deepLinkView.getVisibility() == View.GONE
    ) {
      deepLinkView.setVisibility(View.VISIBLE);
    }
    switch (statusCodeFailed) {
      case 2:
        changeCurrentLayoutState(LAYOUT_STATE_ERROR_NETWORK);
        break;
      case 3:
        tryHandleWithPlay(deepLink != null ? deepLink.url : null);
        break;
      default:
        changeCurrentLayoutState(LAYOUT_STATE_ERROR);
        break;
    }
  }

  /**
   * Adds FLAG_ACTIVITY_NEW_TASK before starting the intent from the given context.
   */
  public void startActivity(Context context, Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Strips the STI path parameters and loads the result in the redirecting web view, which
   * finishes the activity on success and shows the error state on failure; a null URL shows the
   * error at once.
   */
  public void tryHandleWithPlay(String deepLinkUrl) {
    Logger.d(TAG + " tryHandleWithPlay: " + deepLinkUrl);
    if (deepLinkUrl != null) {
      PlayStoreRedirectingWebView playStoreRedirectingWebView = new PlayStoreRedirectingWebView(
        this,
        new IgniteWebViewSslErrorHandler(),
        new PlayStoreRedirectingWebView.OnComplete() {
          @Override
          public void failure() {
            changeCurrentLayoutState(LAYOUT_STATE_ERROR);
          }

          @Override
          public void success() {
            finish();
          }
        }
      );
      playStoreRedirectingWebView.loadUrl(
        DeliversHelper.Companion.stripStiPathParameters(deepLinkUrl)
      );
    } else {
      changeCurrentLayoutState(LAYOUT_STATE_ERROR);
    }
  }

  @Override
  public void deepLinkHandled(
    int statusCode,
    int deepLinkHashCode,
    String deepLinkProcessId,
    DeliversDeepLink deepLink,
    AppProductionExtension ape,
    AdServerCampaign campaign,
    boolean stiBypassAppDetailsEnabled
  ) {
    Logger.d(TAG + " " + "deepLinkHandled()");
    // if we got a broadcast from a different deep link, ignore it
    if (this.deepLinkHashCode != deepLinkHashCode) {
      return;
    }

    // A null link in the broadcast keeps the one built by initDeeplink.
    if (deepLink != null) {
      this.deepLink = deepLink;
    }

    Logger.d(
      TAG +
      " deepLinkHandled(): status: " +
      statusCode +
      ", hashCode: " +
      deepLinkHashCode +
      ", processId: " +
      deepLinkProcessId
    );
    // Status 0 means success; any other status goes to onDeepLinkFailed.
    if (statusCode == 0) {
      boolean isStiEnabled = ape.isStiEnabled();
      Logger.d(TAG + " onDeepLinkHandled: isStiEnabled: " + isStiEnabled);

      if (isStiEnabled) {
        // Stored so that the auto-launch handler and the exit reports can read it later.
        this.ape = ape;
        Context applicationContext = getApplicationContext();
        boolean isAppAlreadyInstalled = IgniteConnectorImpl.isAppInstalled(
          applicationContext,
          ape.getPackageName()
        );
        // For an app that is already installed, attribution starts with the handler, which may
        // auto-launch the app afterwards.
        if (isAppAlreadyInstalled) {
          DeliversAppDetailsImpl deliversAppDetails = new DeliversAppDetailsImpl(
            deepLink,
            deliversHelper
          );
          deliversAppDetails.startAttributionProcessAppAlreadyInstalled(
            DeepLinkActivity.this,
            ape,
            handler
          );
          // Needs updateApp to parse as true, which Boolean.parseBoolean does case-insensitively
          // (for example "TRUE"), plus the app installed and older than the reference VersionCode;
          // the default "false" never asks for an update.
          boolean shouldUpdateStiApp =
            (
              Boolean.parseBoolean(deepLink.updateApp) &&
              IgniteConnectorImpl.isAppInstalled(
                applicationContext,
                ape.getPackageName()
              ) &&
              IgniteConnectorImpl.isInstalledAppOutdated(
                applicationContext,
                ape.getPackageName(),
                ape.getReference().VersionCode
              )
            );
          // With no update needed, an explicit auto-launch of false shows the dialog and finishes;
          // finish does not end this method, so the bypass event is reported in every case before
          // returning.
          if (!shouldUpdateStiApp) {
            if (
              this.ape.getEnableAutoLaunch() != null && this.ape.getEnableAutoLaunch() == false
            ) {
              AppDetailsDialog.display(
                DeepLinkActivity.this,
                deepLinkProcessId,
                deepLink,
                deepLink.sessionId,
                this.ape,
                new DeliversAppDetailsImpl(
                  deepLink,
                  deliversHelper
                ),
                true
              );
              finish();
            }
            Ignite
              .getDefaultController()
              .getReportingFacade()
              .report(
                new MedusaReportingEvent.DeliversStiAppUpdateBypassEvent(
                  deepLink,
                  ape,
                  campaign,
                  deliversHelper.getProcessIdForReporting()
                )
              );
            return;
          }
        }

        // Reached when STI is enabled and the app is either not installed or needs an update.
        DeliversAppDetailsImpl deliversAppDetails = new DeliversAppDetailsImpl(
          deepLink,
          deliversHelper
        );

        // Bypass needs a true STI app, the link's bypass flag and the flag from the broadcast
        // (checked below) all at once.
        boolean bypassAppDetailsEnabled =
          ape.isTrueSti() &&
          deepLink != null &&
          deepLink.isBypassAppDetails();

        // The web sheet is used only when the campaign has a non-empty app details URL.
        boolean shouldShowWebView =
          campaign.appDetailsWebViewUrl != null &&
          !campaign.appDetailsWebViewUrl.isEmpty();
        if (bypassAppDetailsEnabled && stiBypassAppDetailsEnabled) {
          // go straight to STI with no app details view
          Logger.d(
            TAG + " onDeepLinkHandled: bypassing STI AppDetails"
          );
          finish();
        } else if (shouldShowWebView) {
          // falls back to the native app details if the web view does not show in time
          attributionFailoverRunnable =
            () -> {
              Logger.d(
                TAG +
                " onDeepLinkHandled: attribution failed"
              );
              CompanionAppUtils.INSTANCE.cleanCompanionAppsForSTI(applicationContext, ape.getPackageName());
              if (webViewBottomSheetDialogFragment != null) {
                webViewBottomSheetDialogFragment.dismiss();
                webViewBottomSheetDialogFragment = null;
              }

              if (ape.isTrueSti() && !stiBypassAppDetailsEnabled) {
                deliversHelper.startTrueSti(
                  ape,
                  deepLink,
                  deepLinkCampaign
                );
              }

              if (deepLink != null) {
                Ignite
                  .getDefaultController()
                  .getReportingFacade()
                  .report(
                    new MedusaReportingEvent.DeliversAppDetailsFallbackToNativeEvent(
                      deepLink,
                      ape,
                      campaign,
                      deliversHelper.getProcessIdForReporting()
                    )
                  );
              }

              AppDetailsDialog.display(
                applicationContext,
                this.deepLinkProcessId,
                deepLink,
                deepLink.sessionId,
                ape,
                deliversAppDetails,
                true
              );
              processAppAttribution(ape);
              finish();
            };

          attributionFailoverHandler =
            new Handler(getMainLooper());
          // 5000 ms gives the web sheet time to report it is showing through event 600161 before
          // the fallback runs.
          attributionFailoverHandler.postDelayed(
            attributionFailoverRunnable,
            5000L
          );
          deepLinkApp = ape;
          deepLinkCampaign = campaign;
          this.deepLinkProcessId = deepLinkProcessId;
          Logger.d(TAG + " onDeepLinkHandled: creating WebView fragment");
          createWebFragment(ape, campaign);
        } else {
          Logger.d(TAG + " onDeepLinkHandled: starting native experience");
          AppDetailsDialog.display(
            DeepLinkActivity.this,
            deepLinkProcessId,
            deepLink,
            deepLink.sessionId,
            ape,
            deliversAppDetails,
            true
          );
          finish();
        }
      } else {
        // STI is disabled: a non-empty tracking URL is stripped of STI path parameters and opened
        // as a new task, while an empty one does nothing; the activity is not finished here.
        String trackingUrl = ape.getReference().TrackingUrl;
        if (!TextUtils.isEmpty(trackingUrl)) {
          trackingUrl = DeliversHelper.Companion.stripStiPathParameters(trackingUrl);
          Intent i = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse(trackingUrl)
          );
          startActivity(this, i);
          if (deepLink != null) {
            Ignite
              .getDefaultController()
              .getReportingFacade()
              .report(
                new MedusaReportingEvent.StiDisabledEvent(
                  deepLink,
                  deliversHelper.getProcessIdForReporting()
                )
              );
          }
        }
      }
    } else {
      onDeepLinkFailed(statusCode);
    }
  }

  /** Getters and Setters */
  public void setExitPath(ExitPath exitPath) {
    this.exitPath = exitPath;
  }

  /**
   * Runs on event 600161; it cancels the failover, reports the opened dialog with the current
   * orientation, and expands the sheet, or only logs when there is no fragment.
   */
  private void showWebFragment() {
    // events
    // here we expand the bottomsheet
    if (webViewBottomSheetDialogFragment != null) {
      Logger.d(TAG + "showWebFragment: expanding webview fragment");

      if (attributionFailoverHandler != null) {
        attributionFailoverHandler.removeCallbacks(
          attributionFailoverRunnable
        );
      }

      if (deepLinkApp != null) {
        Ignite
          .getDefaultController()
          .getReportingFacade()
          .report(
            new MedusaReportingEvent.DeliversAppDetailsDialogOpenedEvent(
              deepLink,
              deepLinkApp,
              deepLinkCampaign,
                            deliversHelper.getProcessIdForReporting(),
              (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? "landscape"
                : "portrait"
            )
          );
      }

      changeCurrentLayoutState(LAYOUT_STATE_WEB_BOTTOM_SHEET_DIALOG);
    } else {
      Logger.d(
        TAG +
        "showWebFragment: webview fragment was null"
      );
    }
  }

  /**
   * Takes the locale from the main repository when Ignite is initialized, otherwise builds one
   * locally, then applies the state on the UI thread; it does nothing if the views are not bound
   * yet.
   */
  public void changeCurrentLayoutState(int state) {
    LocaleConfigResources localeConfig = hasIgniteBeenInitialized() ? (LocaleConfigResources) AndroidApplicationInstance.getMainRepo().getLocale().getValue() :
      new LocaleConfigResources(this, null);

    runOnUiThread(
      () -> {
        if (messageTextView == null || progressBar == null) {
          return;
        }

        Logger.d(TAG + " changeCurrentLayoutState(): " + state);

        switch (state) {
          case LAYOUT_STATE_HIDE_UI:
            // Tapping outside is disabled for hidden, loading and web-sheet states and enabled for
            // the two error states, so the user can dismiss an error by tapping out.
            setFinishOnTouchOutside(false);
            progressBar.setVisibility(View.GONE);
            messageTextView.setVisibility(View.GONE);
            break;
          case LAYOUT_STATE_LOADING:
            setFinishOnTouchOutside(false);
            messageTextView.setText(
              localeConfig.getResDeepLinkDialogLoading()
            );

            // update deeplink dialog message according to new locale.
            if (hasIgniteBeenInitialized()) {
              // Each call adds an observer bound to this activity, and it also applies the
              // locale's current value if one is set, keeping the message in step with later
              // locale changes.
              viewModel
                .getLocale()
                .observe(
                  this,
                  new Observer<LocaleConfigResources>() {
                    @Override
                    public void onChanged(
                      LocaleConfigResources locale
                    ) {
                      messageTextView.setText(
                        locale.getResDeepLinkDialogLoading()
                      );
                    }
                  }
                );
            }

            progressBar.setVisibility(View.VISIBLE);
            break;
          case LAYOUT_STATE_ERROR:
            setFinishOnTouchOutside(true);
            messageTextView.setText(
              localeConfig.getResDeepLinkDialogSomethingWentWrong()
            );

            // update deeplink dialog message according to new locale.
            if (hasIgniteBeenInitialized()) {
              viewModel
                .getLocale()
                .observe(
                  this,
                  new Observer<LocaleConfigResources>() {
                    @Override
                    public void onChanged(
                      LocaleConfigResources locale
                    ) {
                      messageTextView.setText(
                        locale.getResDeepLinkDialogSomethingWentWrong()
                      );
                    }
                  }
                );
            }

            progressBar.setVisibility(View.GONE);
            break;
          case LAYOUT_STATE_ERROR_NETWORK:
            setFinishOnTouchOutside(true);
            setSpannableText(messageTextView);

            // update network error in deeplink dialog according to new locale.
            if (hasIgniteBeenInitialized()) {
              viewModel
                .getLocale()
                .observe(
                  this,
                  new Observer<LocaleConfigResources>() {
                    @Override
                    public void onChanged(
                      LocaleConfigResources locale
                    ) {
                      setSpannableText(messageTextView);
                    }
                  }
                );
            }

            progressBar.setVisibility(View.GONE);
            break;
          case LAYOUT_STATE_WEB_BOTTOM_SHEET_DIALOG:
            progressBar.setVisibility(View.GONE);
            messageTextView.setVisibility(View.GONE);
            // showWebFragment calls this state only after it has checked that the fragment is
            // non-null.
            webViewBottomSheetDialogFragment.expand();
            setFinishOnTouchOutside(false);
            break;
          default:
            Logger.e(
              "changeCurrentLayoutState() invalid state: " +
              state
            );
            break;
        }
      }
    );
  }

  /**
   * The retry runnable rebuilds the link if it is still null and runs processDeeplink again, or
   * shows a no-connection notice while offline; LinkMovementMethod makes the clickable span
   * respond to taps.
   */
  private void setSpannableText(TextView tv) {
    Runnable onTryAgain = new Runnable() {
      @Override
      public void run() {
        if (
          IgniteConnector.getInstance(getApplicationContext()).isConnectedToNetwork()
        ) {
          if (null == deepLink) {
            initDeeplink();
          }
          processDeeplink();
        } else {
          UiUtils.notifyNoConnection(getApplicationContext());
        }
      }
    };

    LocaleConfigResources localeConfig = hasIgniteBeenInitialized() ? (LocaleConfigResources) AndroidApplicationInstance.getMainRepo().getLocale().getValue() :
      new LocaleConfigResources(this, null);

    // The text is replaced only when a locale is available; links are enabled either way.
    if (localeConfig != null) {
      CharSequence sequence = UiUtils.getClickableSpanOnNetworkError(
        getApplicationContext(),
        localeConfig,
        onTryAgain
      );
      tv.setText(sequence);
    }
    tv.setLinksClickable(true);
    tv.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private boolean hasIgniteBeenInitialized() {
    // Ignite counts as initialized exactly when the UIController instance exists.
    return UIController.getInstance() != null;
  }

  private boolean isDarkModeEnabled() {
    // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES.
    return ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
  }

  /**
   * Serializes the app and campaign to JSON for the fragment, shows it, and marks attribution as
   * pending for the failover path.
   */
  private void createWebFragment(
    AppProductionExtension ape,
    AdServerCampaign campaign
  ) {
    Gson gson = new Gson();
    String mediaJson = gson.toJson(ape);
    String adBundleJson = gson.toJson(campaign);
    webViewBottomSheetDialogFragment =
      WebViewBottomSheetDialogFragment.Companion.newInstance(
        mediaJson,
        adBundleJson,
        isDarkModeEnabled()
      );
    webViewBottomSheetDialogFragment.show(
      getSupportFragmentManager(),
      webViewBottomSheetDialogFragment.getTag()
    );
    shouldDoAttribution = true;
  }

  private void sendAppropriateUEvent() {
    // Reports only on the web-view path, where the fragment, the link and deepLinkApp are set;
    // exitPath is reset to NONE in every case so the same exit is not reported twice.
    if (
      webViewBottomSheetDialogFragment != null && deepLink != null && deepLinkApp != null) {
      switch (exitPath) {
        case BACK_BUTTON:
          Ignite
            .getDefaultController()
            .getReportingFacade()
            .report(
              new MedusaReportingEvent.DeepLinkExitedByBackButton(
                deepLink,
                ape,
                deepLinkCampaign,
                                deliversHelper.getProcessIdForReporting()
              )
            );
          break;
        case HOME_RECENT:
          Ignite
            .getDefaultController()
            .getReportingFacade()
            .report(
              new MedusaReportingEvent.DeepLinkExitedByOtherWays(
                deepLink,
                ape,
                deepLinkCampaign,
                                deliversHelper.getProcessIdForReporting()
              )
            );
          break;
        case TAP_OUT:
          Ignite
            .getDefaultController()
            .getReportingFacade()
            .report(
              new MedusaReportingEvent.DeepLinkExitedByTappingOut(
                deepLink,
                ape,
                deepLinkCampaign,
                                deliversHelper.getProcessIdForReporting()
              )
            );
          break;
        case VIEW_CLOSE_BUTTON:
          Ignite
            .getDefaultController()
            .getReportingFacade()
            .report(
              new MedusaReportingEvent.DeliversAppDetailsDialogClosedEvent(
                deepLink,
                ape,
                deepLinkCampaign,
                                deliversHelper.getProcessIdForReporting()
              )
            );
          break;
        case NONE:
          // ignored
      }
    }
    exitPath = ExitPath.NONE;
  }

  @Override
  public void onBackPressed() {
    Logger.d(TAG + " " + "onBackPressed()");
    // super runs first, but the stop callbacks come after this method returns, so BACK_BUTTON is
    // in place when onStop reports it.
    super.onBackPressed();

    exitPath = ExitPath.BACK_BUTTON;
    if (null != deliversHelper) {
      deliversHelper.handleUserLeftDialogException(
        new UserLeftDialogException(TAG + "User left deeplink screen pressing back")
      );
    }
  }
}
