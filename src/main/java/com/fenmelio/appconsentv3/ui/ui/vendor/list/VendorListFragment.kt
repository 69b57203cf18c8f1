/*
 * Shows, in an alert dialog, the vendors of one consentable: either its legitimate-interest
 * vendors or its consent vendors, as chosen by the arguments set in newInstance. The view model's
 * LiveData for the consentable feeds a VendorAdapter. A success fills the list, filtered and
 * sorted by name; an error closes the dialog; loading changes nothing. Policy links chosen in the
 * list open through an ACTION_VIEW intent.
 */
package com.fenmelio.appconsentv3.ui.ui.vendor.list

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenmelio.appconsentv3.ui.databinding.AppconsentV3FragmentDisplayByVendorTabBinding
import com.fenmelio.appconsentv3.ui.di.UIInjector
import com.fenmelio.appconsentv3.ui.model.Response
import com.fenmelio.appconsentv3.ui.ui.consentable.detail.VendorAdapter

/**
 * Dialog with every vendor of one consentable: its consent vendors, or its legitimate-interest
 * vendors, sorted by name.
 */
class VendorListFragment : DialogFragment(), VendorAdapter.VendorListener {

    companion object {
        private const val ARG_CONSENTABLE_ID = "arg_consentable_id"
        private const val ARG_IS_LEG_VENDOR = "arg_is_leg_vendor"

        /**
         * onCreateDialog reads both keys through requireArguments, so an instance built without
         * these arguments fails when its dialog is created.
         */
        fun newInstance(consentableId: Int, isLegVendor: Boolean): VendorListFragment =
            VendorListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_CONSENTABLE_ID, consentableId)
                    putBoolean(ARG_IS_LEG_VENDOR, isLegVendor)
                }
            }
    }

    /**
     * The view model is scoped to this fragment and built by the injector's factory.
     */
    private val viewModel: VendorListViewModel by viewModels { UIInjector.provideViewModelFactory() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = AppconsentV3FragmentDisplayByVendorTabBinding.inflate(layoutInflater)
        val args = requireArguments()
        // getBoolean returns false when the key is absent, so a missing flag lists the consent
        // vendors.
        val isLegVendor = args.getBoolean(ARG_IS_LEG_VENDOR)
        val theme = UIInjector.provideAppConsentTheme()

        // The adapter reports policy and see-all clicks back to this fragment through
        // VendorListener.
        val adapter = VendorAdapter(this, null, preview = false)
        binding.recyclerVendors.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerVendors.adapter = adapter
        // Each Success replaces the whole list. For example, with vendors C (consent), A
        // (legitimate interest) and B (consent) and isLegVendor false, the list shows B, then C.
        viewModel.getConsentable(args.getInt(ARG_CONSENTABLE_ID)).observe(this) { response ->
            when (response) {
                is Response.Success ->
                    adapter.submitList(response.value.vendors.filter { it.isLegVendor == isLegVendor }.sortedBy { it.name })
                is Response.Error -> dismiss()
                is Response.Loading -> Unit
            }
        }
        // For legitimate-interest vendors the title is vendorUnderLegInt. Otherwise it is the
        // localized consent title, or vendorUnderConsent when that is null. The close button has
        // no listener, so it only closes the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(if (isLegVendor) theme.vendorUnderLegInt else theme.localizedVendorUnderConsent ?: theme.vendorUnderConsent)
            .setView(binding.root)
            .setPositiveButton(theme.buttonClose, null)
            .create()
    }

    override fun onClickPolicy(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
    }

    /**
     * See-all clicks from the adapter are ignored in this dialog.
     */
    override fun onClickSeeAll(isLegVendor: Boolean) = Unit
}
