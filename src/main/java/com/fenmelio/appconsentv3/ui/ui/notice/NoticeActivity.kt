package com.fenmelio.appconsentv3.ui.ui.notice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsentv3.ui.AppConsentActivity
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.model.Response
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.ConsentableDetailActivity
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.ConsentableDetailViewModel
import com.fenmelio.appconsentv3.ui.ui.introduction.IntroductionViewModel
import java.util.Locale

/**
 * The consent notice. Its introduction offers: accept all, refuse all, configure (choose purpose by
 * purpose, then save), learn more (what the purposes and features are), continue without
 * accepting, and the user's consent id. Each choice is stored and sent through the core, which
 * then tells the notice listeners; the screen closes once the choice is saved.
 */
class NoticeActivity : AppConsentActivity(), ConsentableAdapter.ConsentableListener {

    companion object {
        private const val EXTRA_ID = "extra_id"
        private const val EXTRA_TYPE = "extra_type"
        private const val EXTRA_STATUS = "extra_status"

        fun getStartIntent(context: Context): Intent = Intent(context, NoticeActivity::class.java)

        /** Result of a purpose detail screen: the consentable and the status the user left it in. */
        fun getResultIntent(id: Int, type: ConsentableType, status: ConsentStatus): Intent =
            Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_STATUS, status)
    }

    private val introductionViewModel: IntroductionViewModel by viewModels { viewModelFactory }
    private val noticeViewModel: NoticeViewModel by viewModels { viewModelFactory }
    private val detailViewModel: ConsentableDetailViewModel by viewModels { viewModelFactory }

    private val consentableAdapter = ConsentableAdapter(this)
    private lateinit var layoutIntroduction: View
    private lateinit var layoutConfigure: View
    private lateinit var choiceButtons: List<View>

    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            consentableAdapter.updateStatus(
                data.getIntExtra(EXTRA_ID, -1),
                data.getSerializableExtra(EXTRA_STATUS) as ConsentStatus
            )
        }
    }

    private val configureBack = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showIntroduction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appconsent_v3_activity_notice)
        title = appConsentTheme.noticeActionBarTitle
        layoutIntroduction = findViewById(R.id.layout_introduction)
        layoutConfigure = findViewById(R.id.layout_configure)

        findViewById<TextView>(R.id.text_title).text =
            appConsentTheme.localizedIntroductionTitleText ?: appConsentTheme.introductionTitleText
        findViewById<TextView>(R.id.text_introduction).text = appConsentTheme.introductionText
        findViewById<TextView>(R.id.text_notice_choice).text = appConsentTheme.noticeChoice

        val acceptAll = button(R.id.button_accept_all, appConsentTheme.buttonAcceptAllText)
        val denyAll = button(R.id.button_deny_all, appConsentTheme.buttonDenyAllText)
        val configure = button(R.id.button_configure, appConsentTheme.buttonConfigureText)
        val save = button(R.id.button_save, appConsentTheme.localizedButtonSaveText ?: appConsentTheme.buttonSaveText)
        val continueWithoutAccepting = findViewById<TextView>(R.id.text_continue_without_accepting)
        continueWithoutAccepting.text = appConsentTheme.continueWithoutAcceptingText
        val learnMore = findViewById<TextView>(R.id.text_learn_more)
        learnMore.text = appConsentTheme.buttonLearnMoreText
        choiceButtons = listOf(acceptAll, denyAll, configure, save, continueWithoutAccepting)

        acceptAll.setOnClickListener { introductionViewModel.acceptAll() }
        denyAll.setOnClickListener { introductionViewModel.refuseAll(false) }
        continueWithoutAccepting.setOnClickListener { observeChoice(noticeViewModel.continueWithoutAccepting()) }
        configure.setOnClickListener { showConfigure() }
        save.setOnClickListener { observeChoice(noticeViewModel.saveConsents()) }
        learnMore.setOnClickListener { showLearnMore() }
        findViewById<View>(R.id.text_user_id).setOnClickListener {
            NoticeUserFragment().show(supportFragmentManager, NoticeUserFragment::class.java.simpleName)
        }
        introductionViewModel.getAcceptAll().observe(this, ::onChoiceResponse)
        introductionViewModel.getRefuseAll().observe(this, ::onChoiceResponse)

        findViewById<RecyclerView>(R.id.recycler_consentables).apply {
            layoutManager = LinearLayoutManager(this@NoticeActivity)
            adapter = consentableAdapter
        }
        onBackPressedDispatcher.addCallback(this, configureBack)
    }

    private fun button(id: Int, text: String): Button = findViewById<Button>(id).apply {
        this.text = text
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(appConsentTheme.buttonBackgroundColor))
    }

    private fun observeChoice(response: androidx.lifecycle.LiveData<Response<Boolean>>) {
        response.observe(this, ::onChoiceResponse)
    }

    /** While a choice is being saved the buttons wait; once saved the notice closes. */
    private fun onChoiceResponse(response: Response<Boolean>) {
        choiceButtons.forEach { it.isEnabled = response !is Response.Loading }
        when (response) {
            is Response.Success -> finish()
            is Response.Error -> Toast.makeText(this, response.throwable.message ?: response.throwable.toString(), Toast.LENGTH_LONG).show()
            is Response.Loading -> Unit
        }
    }

    private fun showConfigure() {
        noticeViewModel.getNotice(false).observe(this) { response ->
            if (response is Response.Success) {
                consentableAdapter.submitList(response.value.consentables.filter { !it.isGeolocation })
                layoutIntroduction.visibility = View.GONE
                layoutConfigure.visibility = View.VISIBLE
                configureBack.isEnabled = true
            }
        }
    }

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
            val names = response.value.consentables.filter { !it.isGeolocation }
                .joinToString("\n") { "• " + (it.name[language] ?: it.name.values.firstOrNull() ?: "") }
            val theme = appConsentTheme
            val message = listOf(
                theme.noticeMandatoryPurposeDesc,
                theme.noticeMandatoryPurposeList.ifBlank { names },
                theme.noticeMandatoryFeatureTitle,
                theme.noticeMandatoryFeatureDesc,
                theme.noticeMandatoryFeatureList
            ).filter { it.isNotBlank() }.joinToString("\n\n")
            AlertDialog.Builder(this)
                .setTitle(theme.noticeMandatoryPurposeTitle)
                .setMessage(message)
                .setPositiveButton(theme.buttonClose, null)
                .show()
        }
    }

    override fun onConsentableClick(consentable: Consentable) {
        detailLauncher.launch(
            ConsentableDetailActivity.getStartIntent(this, consentable.id, consentable.type, consentable.status)
        )
    }

    override fun onConsentableStatusChanged(consentable: Consentable, status: ConsentStatus) {
        detailViewModel.setConsentableStatus(consentable.id, consentable.type, status).observe(this) {
            if (it is Response.Success) consentableAdapter.updateStatus(consentable.id, status)
        }
    }
}
