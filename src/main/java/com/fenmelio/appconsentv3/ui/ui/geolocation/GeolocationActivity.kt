package com.fenmelio.appconsentv3.ui.ui.geolocation

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.model.Response
import com.fenmelio.appconsentv3.ui.ui.notice.ConsentableListActivity
import com.fenmelio.appconsentv3.ui.util.view

/**
 * The geolocation notice: the notice's geolocation purposes, each with its switch and detail, and
 * buttons to allow or refuse them all. The choice is saved through the core, which then tells the
 * location listeners; the screen closes once it is saved.
 */
class GeolocationActivity : ConsentableListActivity() {

    companion object {
        fun getStartIntent(context: Context): Intent = Intent(context, GeolocationActivity::class.java)

        /** Result of a purpose detail screen: the consentable and the status the user left it in. */
        fun getResultIntent(id: Int, status: ConsentStatus): Intent =
            Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_STATUS, status)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appconsent_v3_activity_geolocation)
        title = appConsentTheme.noticeActionBarTitle
        supportActionBar?.setBackgroundDrawable(ColorDrawable(appConsentTheme.actionBarColor))
        setUpList(view(R.id.recycler_consentables))

        val accept = view<Button>(R.id.button_accept_all)
        val refuse = view<Button>(R.id.button_deny_all)
        choiceButtons = listOf(accept, refuse)
        choiceButtons.forEach(::tint)
        accept.setOnClickListener { noticeViewModel.saveGeolocation(true).observe(this, ::onChoiceResponse) }
        refuse.setOnClickListener { noticeViewModel.saveGeolocation(false).observe(this, ::onChoiceResponse) }

        noticeViewModel.getNotice(false).observe(this) { response ->
            if (response is Response.Success) {
                consentableAdapter.submitList(response.value.consentables.filter { it.isGeolocation })
            }
        }
    }
}
