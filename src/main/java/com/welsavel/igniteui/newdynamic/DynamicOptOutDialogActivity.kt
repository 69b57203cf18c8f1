/*
 * Shows an opt-out dialog in Compose and closes its task once the user picks an option or cancels.
 * Callers build the launch intent with createIntentToLaunch. onCreate reads the list type into the
 * view model, derives reporting metadata and a Source from it once, then renders the screen from
 * the view model's observed locale strings.
 */
package com.welsavel.igniteui.newdynamic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.fota.OptInFotaUtils
import com.welsavel.igniteui.reporting.source.SourceUtil
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DynamicOptOutDialogActivity : Hilt_DynamicOptOutDialogActivity() {

    private val viewModel: DynamicOptOutDialogViewModel by viewModels()

    companion object {
        // Wraps the simple class name in brackets, for example "[DynamicOptOutDialogActivity]".
        val TAG = "[${DynamicOptOutDialogActivity::class.java.simpleName}]"

        @JvmStatic
        fun createIntentToLaunch(
            context: Context,
            sessionId: String,
            processId: String,
            triggerSource: String,
            listType: Int
        ): Intent {
            return Intent(context, DynamicOptOutDialogActivity::class.java).apply {
                putExtra("sessionId", sessionId)
                putExtra("processId", processId)
                putExtra("triggerSource", triggerSource)
                putExtra("listType", listType)
                // Keeps this dialog out of the recent-apps list.
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            }
        }
    }

    /**
     * FOTA list types get their metadata entries from OptInFotaUtils; every other list type gets a
     * single notificationType entry.
     */
    private fun createOptOutMetaData(listType: Int): MutableMap<String, Any> {
        val metaData = mutableMapOf<String, Any>()
        when {
            OptInFotaUtils.isFotaListType(listType) ->
                OptInFotaUtils.addOptInFotaMetadata(
                    "OptInFotaNotification",
                    metaData
                )
            else -> metaData["notificationType"] =
                "odfeGMBA"
        }
        return metaData
    }

    /**
     * Uses the same FOTA-or-default split as createOptOutMetaData, so the two should be changed
     * together; the result may be null and is passed to reporting as is.
     */
    private fun createSource(listType: Int): Source? {
        return when {
            OptInFotaUtils.isFotaListType(listType) ->
                SourceUtil.getSource("OptInFotaNotification")
            else ->
                SourceUtil.getSource("odfeGMBA")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is -1 if the extra is missing; it must be set before the two helpers below,
        // which read it.
        viewModel.listType = intent.getIntExtra("listType", -1)
        val metaData = createOptOutMetaData(viewModel.listType)
        val source = createSource(viewModel.listType)
        setContent {
            DynamicOptOutDialogTheme {
                // Starts as null until the LiveData emits, so the screen receives null on first
                // render.
                val localeValues by viewModel.localeValues.observeAsState(null)
                // The chosen state is saved before the choice is reported, and the activity and
                // its task are closed last.
                val confirmBtnClicked: (DynamicUtils.OptOutDialogChoices) -> Unit = {
                    viewModel.setOptOutStateFromDialogChoice(it)
                    viewModel.reportConfirmationChoice(it, metaData, source)
                    finishAndRemoveTask()
                }
                // Reports the cancel without changing the opt-out state.
                val dismissBtnClicked = {
                    viewModel.reportOptOutCancel(metaData, source)
                    finishAndRemoveTask()
                }
                DynamicUtils.UI.DynamicOptOutDialogScreen(
                    localeValues,
                    viewModel.showThirdOption,
                    confirmBtnClicked,
                    dismissBtnClicked
                )
            }
        }
    }
}
