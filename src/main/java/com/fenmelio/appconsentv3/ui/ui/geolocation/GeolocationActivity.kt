package com.fenmelio.appconsentv3.ui.ui.geolocation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsentv3.ui.AppConsentActivity
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.model.Response
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.ConsentableDetailActivity
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.ConsentableDetailViewModel
import com.fenmelio.appconsentv3.ui.ui.notice.ConsentableAdapter
import com.fenmelio.appconsentv3.ui.ui.notice.NoticeViewModel

/**
 * The geolocation notice: the notice's geolocation purposes, each with its switch and detail, and
 * buttons to allow or refuse them all. The choice is saved through the core, which then tells the
 * location listeners; the screen closes once it is saved.
 */
class GeolocationActivity : AppConsentActivity(), ConsentableAdapter.ConsentableListener {

    companion object {
        private const val EXTRA_ID = "extra_id"
        private const val EXTRA_STATUS = "extra_status"

        fun getStartIntent(context: Context): Intent = Intent(context, GeolocationActivity::class.java)

        /** Result of a purpose detail screen: the consentable and the status the user left it in. */
        fun getResultIntent(id: Int, status: ConsentStatus): Intent =
            Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_STATUS, status)
    }

    private val noticeViewModel: NoticeViewModel by viewModels { viewModelFactory }
    private val detailViewModel: ConsentableDetailViewModel by viewModels { viewModelFactory }

    private val consentableAdapter = ConsentableAdapter(this)
    private lateinit var buttons: List<Button>

    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            consentableAdapter.updateStatus(
                data.getIntExtra(EXTRA_ID, -1),
                data.getSerializableExtra(EXTRA_STATUS) as ConsentStatus
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appconsent_v3_activity_geolocation)
        title = appConsentTheme.noticeActionBarTitle

        findViewById<RecyclerView>(R.id.recycler_consentables).apply {
            layoutManager = LinearLayoutManager(this@GeolocationActivity)
            adapter = consentableAdapter
        }
        val accept = findViewById<Button>(R.id.button_accept_all)
        val refuse = findViewById<Button>(R.id.button_deny_all)
        buttons = listOf(accept, refuse)
        buttons.forEach {
            ViewCompat.setBackgroundTintList(it, ColorStateList.valueOf(appConsentTheme.buttonBackgroundColor))
        }
        accept.setOnClickListener { noticeViewModel.saveGeolocation(true).observe(this, ::onChoiceResponse) }
        refuse.setOnClickListener { noticeViewModel.saveGeolocation(false).observe(this, ::onChoiceResponse) }

        noticeViewModel.getNotice(false).observe(this) { response ->
            if (response is Response.Success) {
                consentableAdapter.submitList(response.value.consentables.filter { it.isGeolocation })
            }
        }
    }

    private fun onChoiceResponse(response: Response<Boolean>) {
        buttons.forEach { it.isEnabled = response !is Response.Loading }
        when (response) {
            is Response.Success -> finish()
            is Response.Error -> Toast.makeText(this, response.throwable.message ?: response.throwable.toString(), Toast.LENGTH_LONG).show()
            is Response.Loading -> Unit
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
