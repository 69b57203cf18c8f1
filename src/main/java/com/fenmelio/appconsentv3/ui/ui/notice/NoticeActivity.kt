/*
 * Shows the notice from one layout with two panes, the introduction and the configure list, and
 * switches between them by visibility. Buttons get their texts from the theme and are tinted.
 * Every choice's response goes to onChoiceResponse, which disables the choice buttons while
 * loading and closes the screen on success. Accept all and refuse all are observed through the
 * introduction view model's LiveData, set up once in onCreate; the other choices observe the
 * LiveData their own call returns. A back callback, enabled only while configuring, returns to the
 * introduction instead of leaving.
 */
package com.fenmelio.appconsentv3.ui.ui.notice

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.util.view
import com.fenmelio.appconsentv3.ui.model.Response
import com.fenmelio.appconsentv3.ui.ui.introduction.IntroductionViewModel
import java.util.Locale

/**
 * The consent notice. Its introduction offers: accept all, refuse all, configure (choose purpose by
 * purpose, then save), learn more (what the purposes and features are), continue without
 * accepting, and the user's consent id. Each choice is stored and sent through the core, which
 * then tells the notice listeners; the screen closes once the choice is saved.
 */
class NoticeActivity : ConsentableListActivity() {

    companion object {
        /**
         * This key is private to this screen; the id and status keys come from the base class.
         */
        private const val EXTRA_TYPE = "extra_type"

        fun getStartIntent(context: Context): Intent = Intent(context, NoticeActivity::class.java)

        /** Result of a purpose detail screen: the consentable and the status the user left it in. */
        fun getResultIntent(id: Int, type: ConsentableType, status: ConsentStatus): Intent =
            Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_STATUS, status)
    }

    private val introductionViewModel: IntroductionViewModel by viewModels { viewModelFactory }

    private lateinit var layoutIntroduction: View
    private lateinit var layoutConfigure: View

    /**
     * It starts disabled, so back leaves the screen as usual until the configure pane is shown.
     */
    private val configureBack = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showIntroduction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appconsent_v3_activity_notice)
        title = appConsentTheme.noticeActionBarTitle
        supportActionBar?.setBackgroundDrawable(ColorDrawable(appConsentTheme.actionBarColor))
        layoutIntroduction = view(R.id.layout_introduction)
        layoutConfigure = view(R.id.layout_configure)

        view<TextView>(R.id.text_title).text =
            appConsentTheme.localizedIntroductionTitleText ?: appConsentTheme.introductionTitleText
        view<TextView>(R.id.text_introduction).text = appConsentTheme.introductionText
        view<TextView>(R.id.text_notice_choice).text = appConsentTheme.noticeChoice

        val acceptAll = button(R.id.button_accept_all, appConsentTheme.buttonAcceptAllText)
        val denyAll = button(R.id.button_deny_all, appConsentTheme.buttonDenyAllText)
        val configure = button(R.id.button_configure, appConsentTheme.buttonConfigureText)
        val save = button(R.id.button_save, appConsentTheme.localizedButtonSaveText ?: appConsentTheme.buttonSaveText)
        val continueWithoutAccepting = view<TextView>(R.id.text_continue_without_accepting)
        continueWithoutAccepting.text = appConsentTheme.continueWithoutAcceptingText
        val learnMore = view<TextView>(R.id.text_learn_more)
        learnMore.text = appConsentTheme.buttonLearnMoreText
        // The continue link is a TextView but still joins the choice buttons, so it is disabled
        // too while a choice is saving.
        choiceButtons = listOf(acceptAll, denyAll, configure, save, continueWithoutAccepting)

        // The call's return value is not used. This screen reacts to accept all only through
        // getAcceptAll, observed below.
        acceptAll.setOnClickListener { introductionViewModel.acceptAll() }
        denyAll.setOnClickListener { introductionViewModel.refuseAll(false) }
        continueWithoutAccepting.setOnClickListener {
            noticeViewModel.continueWithoutAccepting().observe(this, ::onChoiceResponse)
        }
        configure.setOnClickListener { showConfigure() }
        save.setOnClickListener { noticeViewModel.saveConsents().observe(this, ::onChoiceResponse) }
        learnMore.setOnClickListener { showLearnMore() }
        view<View>(R.id.text_user_id).setOnClickListener {
            NoticeUserFragment().show(supportFragmentManager, NoticeUserFragment::class.java.simpleName)
        }
        // Observed once here for the activity's life, unlike the other choices, which observe per
        // tap.
        introductionViewModel.getAcceptAll().observe(this, ::onChoiceResponse)
        introductionViewModel.getRefuseAll().observe(this, ::onChoiceResponse)

        setUpList(view(R.id.recycler_consentables))
        // The activity is registered as owner, so the callback is removed when the activity is
        // destroyed. While enabled, it takes precedence over callbacks added earlier.
        onBackPressedDispatcher.addCallback(this, configureBack)
    }

    /**
     * Sets the text and the theme's tint, then returns the button so it can join the choice list.
     */
    private fun button(id: Int, text: String): Button = view<Button>(id).apply {
        this.text = text
        tint(this)
    }

    private fun showConfigure() {
        // Geolocation and floating consentables are left out. The panes switch only on a
        // successful load, so a loading or error response keeps the introduction shown.
        noticeViewModel.getNotice(false).observe(this) { response ->
            if (response is Response.Success) {
                consentableAdapter.submitList(response.value.consentables.filter { !it.isGeolocation && !it.isFloating })
                layoutIntroduction.visibility = View.GONE
                layoutConfigure.visibility = View.VISIBLE
                configureBack.isEnabled = true
            }
        }
    }

    /**
     * The reverse of showConfigure. Disabling configureBack lets the next back press close the
     * screen as usual.
     */
    private fun showIntroduction() {
        layoutConfigure.visibility = View.GONE
        layoutIntroduction.visibility = View.VISIBLE
        configureBack.isEnabled = false
    }

    /** What the purposes and features of the notice are, under the theme's titles. */
    private fun showLearnMore() {
        noticeViewModel.getNotice(false).observe(this) { response ->
            if (response !is Response.Success) return@observe
            val language = Locale.getDefault().language
            // Example: two purposes, one feature and one special feature give two features and two
            // purposes. Any type other than FEATURE or SPECIAL_FEATURE counts as a purpose.
            val (features, purposes) = response.value.consentables.filter { !it.isGeolocation && !it.isFloating }
                .partition { it.type == ConsentableType.FEATURE || it.type == ConsentableType.SPECIAL_FEATURE }
            fun names(list: List<Consentable>) =
                list.joinToString("\n") { "• " + (it.name[language] ?: it.name.values.firstOrNull() ?: "") }
            val theme = appConsentTheme
            // A blank list text from the theme is replaced by names built from the notice. Any
            // part still blank afterwards is dropped, and the rest are joined with a blank line
            // between each.
            val message = listOf(
                theme.noticeMandatoryPurposeDesc,
                theme.noticeMandatoryPurposeList.ifBlank { names(purposes) },
                theme.noticeMandatoryFeatureTitle,
                theme.noticeMandatoryFeatureDesc,
                theme.noticeMandatoryFeatureList.ifBlank { names(features) }
            ).filter { it.isNotBlank() }.joinToString("\n\n")
            // The close button's null listener just dismisses the dialog.
            AlertDialog.Builder(this)
                .setTitle(theme.noticeMandatoryPurposeTitle)
                .setMessage(message)
                .setPositiveButton(theme.buttonClose, null)
                .show()
        }
    }
}
