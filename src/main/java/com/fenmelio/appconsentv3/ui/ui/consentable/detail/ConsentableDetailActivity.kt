package com.fenmelio.appconsentv3.ui.ui.consentable.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsentv3.ui.AppConsentActivity
import com.fenmelio.appconsentv3.ui.databinding.AppconsentV3ActivityConsentableDetailBinding
import com.fenmelio.appconsentv3.ui.listener.SwitchViewListener
import com.fenmelio.appconsentv3.ui.model.Response
import com.fenmelio.appconsentv3.ui.ui.geolocation.GeolocationActivity
import com.fenmelio.appconsentv3.ui.ui.notice.NoticeActivity
import com.fenmelio.appconsentv3.ui.ui.vendor.list.VendorListFragment
import com.fenmelio.appconsentv3.ui.util.setupCustomTitle
import com.fenmelio.appconsentv3.ui.view.RejectButtonView
import java.util.Locale

/**
 * Shows one consentable's description and its vendors, and sends the user's changes back to the
 * calling screen as the activity result when they leave.
 */
class ConsentableDetailActivity : AppConsentActivity(), VendorAdapter.VendorListener,
    RejectButtonView.RejectButtonListener {

    companion object {
        private const val EXTRA_ID = "extra_id"
        private const val EXTRA_TYPE = "extra_type"
        private const val EXTRA_STATUS = "extra_status"

        /**
         * Packs the id, type and status into extras; onCreate reads them back under the same keys.
         */
        fun getStartIntent(
            context: Context,
            idConsentable: Int,
            type: ConsentableType,
            status: ConsentStatus
        ): Intent {
            val intent = Intent(context, ConsentableDetailActivity::class.java)
            intent.putExtra(EXTRA_ID, idConsentable)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_STATUS, status)
            return intent
        }

        /**
         * Runs only for a Success response; on failure neither the header nor the vendors change.
         * With isRejected true, the header and every legitimate-interest vendor become DISALLOWED,
         * otherwise ALLOWED.
         */
        private fun applyRejectResult(
            activity: ConsentableDetailActivity,
            isRejected: Boolean,
            response: Response<*>
        ) {
            if (response is Response.Success) {
                activity.vendorLITHeaderAdapter.submitStatus(if (isRejected) ConsentStatus.DISALLOWED else ConsentStatus.ALLOWED)
                activity.consentable.vendors
                    .filter { it.isLegVendor }
                    .forEach { it.status = if (isRejected) ConsentStatus.DISALLOWED else ConsentStatus.ALLOWED }
            }
        }
    }

    private lateinit var binding: AppconsentV3ActivityConsentableDetailBinding
    /**
     * Created lazily through the inherited factory on first access, which happens in onCreate.
     */
    private val viewModel: ConsentableDetailViewModel by viewModels { viewModelFactory }

    private lateinit var consentable: Consentable
    /**
     * Assigned in onCreate and later updated by applyRejectResult, so reject clicks must come
     * after onCreate.
     */
    private lateinit var vendorLITHeaderAdapter: HeaderAdapter.VendorLITHeaderAdapter

    /**
     * getInt returns 0 when the extra is absent, so a missing id silently becomes 0.
     */
    private var id: Int = 0
    private lateinit var type: ConsentableType
    private lateinit var status: ConsentStatus

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AppconsentV3ActivityConsentableDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without extras the screen cannot load its consentable, so it stops with an exception.
        val extras = intent.extras ?: throw IllegalArgumentException()

        id = extras.getInt(EXTRA_ID)
        // The casts throw if the extra is absent or of another type.
        type = intent.extras?.getSerializable(EXTRA_TYPE) as ConsentableType
        status = intent.extras?.getSerializable(EXTRA_STATUS) as ConsentStatus

        consentable = viewModel.getConsentable(id, type)
        // The status passed by the caller replaces the loaded one, so the screen starts from the
        // caller's current choice.
        consentable.status = status

        // Vendors are split by isLegVendor and each group is sorted by name, so the two lists
        // never share a vendor.
        val vendorsNoLit = consentable.vendors.filter { !it.isLegVendor }.sortedBy { it.name }
        val vendorsLit = consentable.vendors.filter { it.isLegVendor }.sortedBy { it.name }

        // Header Custom
        val currentLocale = Locale.getDefault().language
        val actionBarColor = appConsentTheme.actionBarColor
        val actionBarTextColor = appConsentTheme.actionBarTextColor
        val buttonBackgroundColor = appConsentTheme.buttonBackgroundColor

        // Falls back to the first available translation, then to empty text. For example, with
        // locale "fr" and names {"en": "Ads"}, the title is "Ads".
        val headerTitle = consentable.name[currentLocale] ?: consentable.name.values.firstOrNull() ?: ""
        setupCustomTitle(this, actionBarColor, actionBarTextColor, buttonBackgroundColor, headerTitle)

        val headerAdapter = HeaderAdapter(consentable)

        val listener: SwitchViewListener = object : SwitchViewListener {
            override fun onSwitchChanged(newStatus: ConsentStatus) {
                viewModel.setConsentableStatus(id, type, newStatus).observe(
                    this@ConsentableDetailActivity,
                    {
                        // The local status changes only after the save succeeds, so the result
                        // sent back reflects a confirmed status.
                        if (it is Response.Success) {
                            consentable.status = newStatus
                        }
                    }
                )
            }
        }

        val descriptionHeaderAdapter = headerAdapter.DescriptionHeaderAdapter()
        val vendorHeaderAdapter = headerAdapter.VendorHeaderAdapter(listener)
        val vendorAdapter = VendorAdapter(this)
        vendorAdapter.submitList(vendorsNoLit)
        // Kept as a field because reject results must update this header after creation.
        vendorLITHeaderAdapter = headerAdapter.VendorLITHeaderAdapter(this)
        // Unlike the first vendor adapter, this one also receives the consentable's type.
        val vendorLITAdapter = VendorAdapter(this, consentable.type)
        vendorLITAdapter.submitList(vendorsLit)

        // Sections appear in this order: description, vendor header with switch,
        // non-legitimate-interest vendors, legitimate-interest header, legitimate-interest
        // vendors.
        val concatAdapter = ConcatAdapter(
            descriptionHeaderAdapter,
            vendorHeaderAdapter,
            vendorAdapter,
            vendorLITHeaderAdapter,
            vendorLITAdapter
        )

        binding.recyclerConsentableDetail.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = concatAdapter
        }
    }

    private fun setActivityResult() {
        // Geolocation consentables return through GeolocationActivity's result format, all others
        // through NoticeActivity's, which also carries the type.
        val returnIntent = if (consentable.isGeolocation) {
            GeolocationActivity.getResultIntent(consentable.id, consentable.status)
        } else {
            NoticeActivity.getResultIntent(consentable.id, consentable.type, consentable.status)
        }
        setResult(RESULT_OK, returnIntent)
    }

    /**
     * Both exit paths set the result before finishing, so the caller receives the latest status
     * either way.
     */
    override fun onBackPressed() {
        setActivityResult()
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button is handled like back, so it also returns the result.
        if (item.itemId == android.R.id.home) {
            setActivityResult()
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens the vendor's policy URL in whichever app handles ACTION_VIEW for it.
     */
    override fun onClickPolicy(url: String) {
        val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }
        startActivity(intent)
    }

    /**
     * The rejection flag is captured so applyRejectResult can apply the matching status once the
     * save responds.
     */
    override fun onClick(isRejected: Boolean) {
        viewModel.rejectLITVendors(id, type, isRejected).observe(
            this,
            { applyRejectResult(this, isRejected, it) }
        )
    }

    /**
     * Opens a vendor list dialog for this consentable, filtered to either legitimate-interest or
     * other vendors.
     */
    override fun onClickSeeAll(isLegVendor: Boolean) {
        val dialog = VendorListFragment.newInstance(consentable.id, isLegVendor)
        dialog.show(supportFragmentManager, null)
    }
}
