/*
 * Reports pastes made through the text context menu to an optional OnMonitorListener; typing and
 * other menu actions are not reported.
 */
package com.payu.ui.model.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * An EditText that tells its listener when text was pasted into it.
 */
class MonitoringEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {

    private var monitorListener: OnMonitorListener? = null

    fun setOnMonitorListener(listener: OnMonitorListener?) {
        monitorListener = listener
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Super runs first, so the pasted text is already in the field when onTextPaste fires; its
        // result is returned unchanged.
        val handled = super.onTextContextMenuItem(id)
        if (id == android.R.id.paste) {
            monitorListener?.onTextPaste()
        }
        return handled
    }

    interface OnMonitorListener {
        fun onTextPaste()
    }
}
