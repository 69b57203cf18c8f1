/*
 * Builds three one-row adapters for the purpose detail screen, all reading the same consentable
 * and the theme held by UIInjector. Each inner adapter inflates its own layout through
 * SingleRowAdapter and fills it on bind. The switch and the reject button pass the user's change
 * outward through listeners. The legitimate-interest header keeps its own rejected flag, which the
 * screen updates through submitStatus once a change is stored.
 */
package com.fenmelio.appconsentv3.ui.ui.consentable.detail

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Switch
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.util.view
import com.fenmelio.appconsentv3.ui.databinding.AppconsentV3ItemConsentableDetailVendorLitHeaderBinding
import com.fenmelio.appconsentv3.ui.di.UIInjector
import com.fenmelio.appconsentv3.ui.listener.SwitchViewListener
import com.fenmelio.appconsentv3.ui.view.RejectButtonView
import java.util.Locale

/**
 * The one-row headers of the purpose detail screen, all about the same [consentable]: its
 * description, its consent switch above the consent vendors, and the legitimate-interest header
 * with the reject button above the legitimate-interest vendors.
 */
class HeaderAdapter(private val consentable: Consentable) {

    /**
     * The theme is read once, when the adapter is built, so UIInjector.init must already have run,
     * or the lateinit read throws. A later init does not reach this adapter.
     */
    private val theme = UIInjector.provideAppConsentTheme()

    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** One row of the given layout. */
    abstract class SingleRowAdapter(private val layout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Fixed at one row. The legitimate-interest header overrides this so it can hide itself.
        override fun getItemCount(): Int = 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            HeaderViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    inner class DescriptionHeaderAdapter : SingleRowAdapter(R.layout.appconsent_v3_item_consentable_detail_description) {
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.view<TextView>(R.id.text_title).text = theme.noticeConsentableDetailLabel1
            // The description is picked by the device's language code, for example "fr". When the
            // map has no entry for that code, its first value is used, and an empty map gives
            // empty text.
            val language = Locale.getDefault().language
            holder.itemView.view<TextView>(R.id.text_description).text =
                consentable.description[language] ?: consentable.description.values.firstOrNull() ?: ""
        }
    }

    inner class VendorHeaderAdapter(private val listener: SwitchViewListener) :
        SingleRowAdapter(R.layout.appconsent_v3_item_consentable_detail_vendor_header) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.view<TextView>(R.id.text_switch_title).text = theme.noticeStackSwitchTitle
            holder.itemView.view<TextView>(R.id.text_vendor_header).text =
                theme.localizedVendorUnderConsent ?: theme.vendorUnderConsent
            val switch = holder.itemView.view<Switch>(R.id.switch_consentable)
            // The listener is removed before isChecked is set. Otherwise restoring the stored
            // status on bind would be reported as a change the user never made, and a recycled
            // row's old listener would fire.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = consentable.status == ConsentStatus.ALLOWED
            switch.setOnCheckedChangeListener { _, isChecked ->
                listener.onSwitchChanged(if (isChecked) ConsentStatus.ALLOWED else ConsentStatus.DISALLOWED)
            }
        }
    }

    /**
     * Shown only when the consentable has legitimate-interest vendors. It starts as rejected when
     * every one of them is disallowed.
     */
    inner class VendorLITHeaderAdapter(private val listener: RejectButtonView.RejectButtonListener) :
        SingleRowAdapter(R.layout.appconsent_v3_item_consentable_detail_vendor_lit_header) {

        private val legVendors = consentable.vendors.filter { it.isLegVendor }

        /**
         * The isNotEmpty check is needed because all() is true on an empty list. Example: two
         * legitimate-interest vendors, both DISALLOWED, start rejected; if one is ALLOWED, the
         * header starts not rejected.
         */
        private var rejected = legVendors.isNotEmpty() && legVendors.all { it.status == ConsentStatus.DISALLOWED }

        fun submitStatus(status: ConsentStatus) {
            // Any status other than DISALLOWED counts as not rejected. notifyItemChanged(0)
            // rebinds the single row so the button shows the new state.
            rejected = status == ConsentStatus.DISALLOWED
            notifyItemChanged(0)
        }

        /**
         * With no legitimate-interest vendors the header takes no row at all, so there is no
         * button to reject with.
         */
        override fun getItemCount(): Int = if (legVendors.isEmpty()) 0 else 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The binding is rebuilt from the inflated row on each bind, because the shared
            // HeaderViewHolder keeps none.
            val binding = AppconsentV3ItemConsentableDetailVendorLitHeaderBinding.bind(holder.itemView)
            binding.textVendorLitHeader.text = theme.vendorUnderLegInt
            binding.rejectButton.rejectText = theme.localizedButtonOpposeLegint ?: theme.buttonOpposeLegint
            binding.rejectButton.setRejected(rejected)
            binding.rejectButton.listener = listener
            ViewCompat.setBackgroundTintList(binding.rejectButton, ColorStateList.valueOf(theme.buttonBackgroundColor))
        }
    }
}
