package com.fenmelio.appconsentv3.ui.ui.notice

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsentv3.ui.AppConsentActivity
import com.fenmelio.appconsentv3.ui.model.Response
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.ConsentableDetailActivity
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.ConsentableDetailViewModel

/**
 * Base of the notice screens that list consentables: a row opens the purpose detail screen, whose
 * result (the status the user left the purpose in) the row then shows; a row's switch stores the
 * purpose's status. Once a choice of the screen is saved, the screen closes.
 */
abstract class ConsentableListActivity : AppConsentActivity(), ConsentableAdapter.ConsentableListener {

    companion object {
        internal const val EXTRA_ID = "extra_id"
        internal const val EXTRA_STATUS = "extra_status"
    }

    protected val noticeViewModel: NoticeViewModel by viewModels { viewModelFactory }
    private val detailViewModel: ConsentableDetailViewModel by viewModels { viewModelFactory }

    protected val consentableAdapter = ConsentableAdapter(this)

    /** The buttons that wait while a choice is being saved. */
    protected var choiceButtons: List<View> = emptyList()

    private val detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            consentableAdapter.updateStatus(
                data.getIntExtra(EXTRA_ID, -1),
                data.getSerializableExtra(EXTRA_STATUS) as ConsentStatus
            )
        }
    }

    protected fun setUpList(list: RecyclerView) {
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = consentableAdapter
    }

    /** Gives the button the theme's button colour. */
    protected fun tint(button: View) {
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(appConsentTheme.buttonBackgroundColor))
    }

    protected fun onChoiceResponse(response: Response<Boolean>) {
        choiceButtons.forEach { it.isEnabled = response !is Response.Loading }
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
