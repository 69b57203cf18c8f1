/*
 * Shows the user's consent id, read from the core through the injector, in a dialog. The user can
 * copy the id to the clipboard as plain text, which shows a short toast, or close the dialog with
 * the close image.
 */
package com.fenmelio.appconsentv3.ui.ui.notice

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.databinding.AppconsentV3FragmentNoticeUserBinding
import com.fenmelio.appconsentv3.ui.di.UIInjector

/**
 * Panel with the user's consent id, which can be copied to the clipboard.
 */
class NoticeUserFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = AppconsentV3FragmentNoticeUserBinding.inflate(inflater, container, false)
        // The id is read once, when the view is created, so the text shown and the text copied are
        // always the same value.
        val userId = UIInjector.provideAppConsentCore().getUserId()
        binding.textUuid.text = userId
        binding.imageClose.setOnClickListener { dismiss() }
        binding.textCopy.setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip's label is the user title string and its content is the id itself.
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.appconsent_user_title), userId))
            Toast.makeText(requireContext(), R.string.appconsent_user_copied, Toast.LENGTH_SHORT).show()
        }
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart because the dialog's window exists by then. It stretches the dialog
        // to full width and fits its height to the content. When there is no dialog, nothing
        // changes.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
