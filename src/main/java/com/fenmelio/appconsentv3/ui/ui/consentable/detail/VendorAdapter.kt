/*
 * Shows vendors through ListAdapter, which diffs each new list with VendorDiff, and adds one extra
 * row at the end in preview mode. Item count, view type and binding all derive from currentList
 * and the preview flag, so the see-all row's position moves with the list size. Clicks go to
 * VendorListener: a policy link passes the vendor's URL, and the see-all row passes whether this
 * list holds legitimate-interest vendors.
 */
package com.fenmelio.appconsentv3.ui.ui.consentable.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.Vendor
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.util.view
import com.fenmelio.appconsentv3.ui.di.UIInjector

/**
 * Rows of vendors: name and a link to the vendor's privacy policy. Built with the type of the
 * consentable, it lists that consentable's legitimate-interest vendors and labels them so.
 * As a [preview], at most PREVIEW_COUNT rows are shown, then (whenever there is a vendor) a
 * "see all" row that opens the full list.
 */
class VendorAdapter @JvmOverloads constructor(
    private val listener: VendorListener,
    private val consentableType: ConsentableType? = null,
    private val preview: Boolean = true
) : ListAdapter<Vendor, RecyclerView.ViewHolder>(VendorDiff) {

    interface VendorListener {
        fun onClickPolicy(url: String)

        fun onClickSeeAll(isLegVendor: Boolean)
    }

    private val theme = UIInjector.provideAppConsentTheme()

    /**
     * Any non-null consentable type marks this as a legitimate-interest list. The type's value
     * itself is never read here.
     */
    private val isLegVendorList: Boolean get() = consentableType != null

    private val hasSeeAll: Boolean get() = preview && currentList.isNotEmpty()

    /**
     * Example in preview: 5 vendors give shownCount 3 and 4 rows, the last being see-all; 2
     * vendors give 3 rows; no vendors give 0 rows, because hasSeeAll needs at least one vendor.
     */
    private val shownCount: Int get() = if (preview) minOf(currentList.size, PREVIEW_COUNT) else currentList.size

    override fun getItemCount(): Int = if (hasSeeAll) shownCount + 1 else shownCount

    /**
     * Only the position right after the shown vendors is see-all. Every other position maps to the
     * vendor at the same index in currentList.
     */
    override fun getItemViewType(position: Int): Int =
        if (hasSeeAll && position == shownCount) TYPE_SEE_ALL else TYPE_VENDOR

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_SEE_ALL) {
            SeeAllViewHolder(inflater.inflate(R.layout.appconsent_v3_item_vendor_see_all, parent, false))
        } else {
            VendorViewHolder(inflater.inflate(R.layout.appconsent_v3_item_vendor, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is SeeAllViewHolder -> {
                // The count is the size of the whole list, not just the rows shown in the preview.
                holder.text.text = holder.text.context.getString(R.string.appconsent_see_all_vendors, currentList.size)
                holder.text.setOnClickListener { listener.onClickSeeAll(isLegVendorList) }
            }
            is VendorViewHolder -> holder.bind(getItem(position))
        }
    }

    private inner class VendorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.view(R.id.text_vendor_name)
        private val label: TextView = view.view(R.id.text_vendor_label)
        private val policy: TextView = view.view(R.id.text_vendor_policy)

        fun bind(vendor: Vendor) {
            name.text = vendor.name
            label.visibility = if (isLegVendorList) View.VISIBLE else View.GONE
            label.text = theme.localizedVendorLegInt ?: theme.vendorLegInt
            val url = vendor.policyUrl
            // A null or blank policy URL hides the link. The click handler also skips a null URL.
            policy.visibility = if (url.isNullOrBlank()) View.GONE else View.VISIBLE
            policy.text = theme.vendorPolicy
            policy.setOnClickListener { url?.let(listener::onClickPolicy) }
        }
    }

    private class SeeAllViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The see-all layout's root must be a TextView, or this cast throws when the row is
         * created.
         */
        val text: TextView = view as TextView
    }

    private object VendorDiff : DiffUtil.ItemCallback<Vendor>() {
        /**
         * Rows are matched by vendor id. A matched row is rebound when equals reports a
         * difference.
         */
        override fun areItemsTheSame(oldItem: Vendor, newItem: Vendor): Boolean = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Vendor, newItem: Vendor): Boolean = oldItem == newItem
    }

    companion object {
        const val PREVIEW_COUNT = 3
        private const val TYPE_VENDOR = 0
        private const val TYPE_SEE_ALL = 1
    }
}
