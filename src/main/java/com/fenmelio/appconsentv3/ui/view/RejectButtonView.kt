package com.fenmelio.appconsentv3.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.fenmelio.appconsentv3.ui.R

/**
 * Button to object to (reject) the processing of the legitimate-interest vendors, or to withdraw
 * the objection. A click asks the listener for the opposite of the current state; the state shown
 * changes only through [setRejected], once the choice has been stored.
 */
class RejectButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    interface RejectButtonListener {
        fun onClick(isRejected: Boolean)
    }

    var listener: RejectButtonListener? = null

    /** Text shown while the vendors are not rejected (the "object" action). */
    var rejectText: CharSequence = context.getString(R.string.appconsent_oppose_legint_button)
        set(value) {
            field = value
            updateText()
        }

    var isRejected: Boolean = false
        private set

    init {
        updateText()
        setOnClickListener { listener?.onClick(!isRejected) }
    }

    fun setRejected(rejected: Boolean) {
        isRejected = rejected
        updateText()
    }

    private fun updateText() {
        text = if (isRejected) context.getString(R.string.appconsent_oppose_legint_withdraw_button) else rejectText
    }
}
