/*
 * Holds a plain list that submitList replaces wholesale and updateStatus edits in place. Each row
 * binds to the consentable's localised name and a switch mirroring its status. User actions go out
 * only through ConsentableListener. The adapter changes a status only when updateStatus is called,
 * which the list screens do after a detail result or a stored switch change.
 */
package com.fenmelio.appconsentv3.ui.ui.notice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsentv3.ui.R
import com.fenmelio.appconsentv3.ui.util.view
import java.util.Locale

/**
 * Rows of consentables (purposes, features...) with a switch each. A tap on the row opens its
 * detail; the switch sets its status.
 */
class ConsentableAdapter(
    private val listener: ConsentableListener
) : RecyclerView.Adapter<ConsentableAdapter.ViewHolder>() {

    interface ConsentableListener {
        fun onConsentableClick(consentable: Consentable)

        fun onConsentableStatusChanged(consentable: Consentable, status: ConsentStatus)
    }

    private var consentables: List<Consentable> = emptyList()

    fun submitList(list: List<Consentable>) {
        consentables = list
        // The whole list is redrawn, because no diff is computed between the old and new lists.
        notifyDataSetChanged()
    }

    /** Shows the stored status of the consentable [id]. */
    fun updateStatus(id: Int, status: ConsentStatus) {
        // Only the first consentable with that id changes. An unknown id, such as the -1 used when
        // a result carries no id, changes nothing.
        val position = consentables.indexOfFirst { it.id == id }
        if (position >= 0) {
            // This writes into the Consentable object itself, so any other holder of the same
            // object sees the new status too.
            consentables[position].status = status
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int = consentables.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.appconsent_v3_item_consentable, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(consentables[position])

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.view(R.id.text_consentable_name)
        private val switch: Switch = view.view(R.id.switch_consentable)

        fun bind(consentable: Consentable) {
            val language = Locale.getDefault().language
            name.text = consentable.name[language] ?: consentable.name.values.firstOrNull() ?: ""
            // The listener is cleared before isChecked is set. Otherwise a recycled row's old
            // listener would report a change for its previous consentable, and binding would count
            // as a user change.
            switch.setOnCheckedChangeListener(null)
            switch.isChecked = consentable.status == ConsentStatus.ALLOWED
            switch.setOnCheckedChangeListener { _, isChecked ->
                val status = if (isChecked) ConsentStatus.ALLOWED else ConsentStatus.DISALLOWED
                listener.onConsentableStatusChanged(consentable, status)
            }
            // The row's click and the switch's change are separate handlers, so toggling the
            // switch does not open the detail.
            itemView.setOnClickListener { listener.onConsentableClick(consentable) }
        }
    }
}
