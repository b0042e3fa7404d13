/*
 * Connects the card form's expiry and CVV inputs to a CardDetailsViewModel in both directions.
 * User input flows out: CardTextWatcher callbacks arrive in onFieldTextChanged, focus changes
 * arrive in onFocusChange, and tooltip taps are sent as viewModel calls. View state flows back:
 * observe subscribes to the view model's observable values, and each value is handed to a
 * companion function that edits the views held by this handler. bindViews must run first; until it
 * does, every view field is null and the companion functions' safe calls do nothing.
 */
package com.payu.ui.view.fragments.handlers

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.SdkUiInitializer
import com.payu.ui.ViewIds
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.viewmodel.CardDetailsViewModel
import com.payu.ui.view.fragments.CardFieldListener

class ExpiryCvvHandler(val viewModel: CardDetailsViewModel) :
    CardFieldListener,
    View.OnFocusChangeListener {

    /**
     * All view and watcher fields stay null until bindViews fills them, and they stay null if the
     * layout has no view with that id.
     */
    var expiryEditText: EditText? = null
    var cvvEditText: EditText? = null
    var expiryWatcher: CardTextWatcher? = null
    var cvvWatcher: CardTextWatcher? = null

    var cvvLayout: ConstraintLayout? = null
    var expiryLayout: ConstraintLayout? = null

    var cvvErrorView: TextView? = null
    var expiryErrorView: TextView? = null

    var cvvLabel: TextView? = null
    var expiryLabel: TextView? = null

    var expiryToolTipIcon: ImageView? = null
    var cvvToolTipIcon: ImageView? = null

    /**
     * The group size and separator passed to CardTextWatcher for the expiry field only; the watcher
     * formats an expiry as MM/YY by its own rule and does not use them.
     */
    val groupSize = 3
    val separator = '/'

    /**
     * The id picks the view-model method, and any id other than the two field ids is dropped. This
     * means one callback can serve both watchers.
     */
    override fun onFieldTextChanged(data: String, id: Int) {
        when (id) {
            ViewIds.etCvv -> viewModel.onCvvChanged(data)
            ViewIds.etExpiry -> viewModel.onExpiryChanged(data)
        }
    }

    /**
     * A view missing from rootView leaves its field null. Its watcher is then never created, and
     * its listeners are never set.
     */
    fun bindViews(rootView: View) {
        expiryEditText = rootView.findViewById(ViewIds.etExpiry)
        cvvEditText = rootView.findViewById(ViewIds.etCvv)

        cvvLayout = rootView.findViewById(ViewIds.rlCvv)
        expiryLayout = rootView.findViewById(ViewIds.rlExpiry)

        cvvErrorView = rootView.findViewById(ViewIds.tvErrorCvv)
        expiryErrorView = rootView.findViewById(ViewIds.tvErrorExpiry)

        cvvLabel = rootView.findViewById(ViewIds.tvCvv)
        expiryLabel = rootView.findViewById(ViewIds.tvExpiry)

        expiryToolTipIcon = rootView.findViewById(ViewIds.ivToolTipExpiry)
        cvvToolTipIcon = rootView.findViewById(ViewIds.ivToolTipCvv)

        cvvEditText?.let {
            // The CVV watcher is built with its own group size and separator arguments, not the
            // expiry constants below. Like the expiry watcher, it reports to this handler.
            cvvWatcher = CardTextWatcher(
                it,
                6,
                Char.MIN_VALUE,
                this@ExpiryCvvHandler,
            )
        }

        expiryEditText?.let {
            expiryWatcher =
                CardTextWatcher(
                    it,
                    groupSize,
                    separator,
                    this@ExpiryCvvHandler,
                )
        }

        // The watchers are attached only after both exist. A null watcher means the edit text was
        // null too, so the safe call skips it.
        expiryEditText?.addTextChangedListener(expiryWatcher)
        cvvEditText?.addTextChangedListener(cvvWatcher)

        // One listener serves both fields; onFocusChange tells them apart by the view.
        expiryEditText?.onFocusChangeListener = this
        cvvEditText?.onFocusChangeListener = this

        // A tap only asks the view model to act. The tooltip itself appears when expiryToolTip or
        // cvvToolTip emits a model, which observe forwards to showExpiryToolTip or showCvvToolTip.
        expiryToolTipIcon?.setOnClickListener { viewModel.showExpiryToolTip() }
        cvvToolTipIcon?.setOnClickListener { viewModel.showCvvToolTip() }
    }

    /**
     * The cast throws a ClassCastException if the activity is not a LifecycleOwner. Each observer
     * passes this handler to a companion function, which changes views only if bindViews has
     * already filled them.
     */
    fun observe(activity: Activity) {
        val lifecycleOwner: LifecycleOwner = activity as LifecycleOwner
        viewModel.cvvError.observe(lifecycleOwner) { showCvvError(activity, this, it) }
        viewModel.expiryError.observe(lifecycleOwner) { showExpiryError(activity, this, it) }
        viewModel.disableExpiryCvv.observe(lifecycleOwner) { setInputsDimmed(this, it) }
        viewModel.focusCvv.observe(lifecycleOwner) { requestCvvFocus(this, it) }
        viewModel.clearCvvFocus.observe(lifecycleOwner) { dismissKeyboard(this, it) }
        viewModel.cvvFocused.observe(lifecycleOwner) { applyCvvValidState(activity, this, it) }
        viewModel.expiryFocused.observe(lifecycleOwner) { applyExpiryValidState(activity, this, it) }
        viewModel.formUpdated.observe(lifecycleOwner) { consumeBoolean(it) }
        viewModel.expiryToolTip.observe(lifecycleOwner) { showExpiryToolTip(activity, this, it) }
        viewModel.cvvToolTip.observe(lifecycleOwner) { showCvvToolTip(activity, this, it) }
        viewModel.hideToolTip.observe(lifecycleOwner) { hideToolTip(it) }
    }

    /**
     * The view is compared by identity with expiryEditText. Any other view, including null, falls
     * through to the CVV call.
     */
    override fun onFocusChange(
        expiryCvvEditText: View?,
        hasFocus: Boolean,
    ) {
        // Each field's focus change goes to that field's call.
        if (expiryCvvEditText === expiryEditText) viewModel.onExpiryFocusChanged(hasFocus)
        else viewModel.onCvvFocusChanged(
            hasFocus,
        )
    }

    companion object {
        /**
         * A null error resets the stroke through the two-argument updateStrokeColor and hides the
         * message. Any non-null error, even an empty string, sets the error colour and shows the
         * text.
         */
        fun showExpiryError(activity: Activity, handler: ExpiryCvvHandler, error: String?) {
            if (error == null) {
                ViewUtils.updateStrokeColor(activity, handler.expiryLayout)
                handler.expiryErrorView?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(
                    activity, handler.expiryLayout,
                    ColorRes.payu_color_de350b,
                )
                handler.expiryErrorView?.visibility = View.VISIBLE
                handler.expiryErrorView?.text = error
            }
        }

        /**
         * Works like showExpiryError, but on the CVV layout and CVV error view.
         */
        fun showCvvError(activity: Activity, handler: ExpiryCvvHandler, error: String?) {
            if (error == null) {
                ViewUtils.updateStrokeColor(activity, handler.cvvLayout)
                handler.cvvErrorView?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(
                    activity, handler.cvvLayout,
                    ColorRes.payu_color_de350b,
                )
                handler.cvvErrorView?.visibility = View.VISIBLE
                handler.cvvErrorView?.text = error
            }
        }

        /**
         * For example, dimmed = true disables both fields, sets the rounded background on both
         * layouts, and sets 0.5 alpha on both fields and labels. With false, both fields are
         * enabled again and those alphas return to 1.0, but the background is not changed.
         */
        fun setInputsDimmed(handler: ExpiryCvvHandler, dimmed: Boolean) {
            handler.cvvEditText?.isEnabled = !dimmed
            handler.expiryEditText?.isEnabled = !dimmed
            if (dimmed) {
                handler.cvvLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
                handler.expiryLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
                handler.cvvEditText?.alpha = 0.5f
                handler.expiryEditText?.alpha = 0.5f
                handler.cvvLabel?.alpha = 0.5f
                handler.expiryLabel?.alpha = 0.5f
            } else {
                handler.cvvEditText?.alpha = 1.0f
                handler.expiryEditText?.alpha = 1.0f
                handler.cvvLabel?.alpha = 1.0f
                handler.expiryLabel?.alpha = 1.0f
            }
        }

        /**
         * A false value does nothing; focus is cleared only through dismissKeyboard.
         */
        fun requestCvvFocus(handler: ExpiryCvvHandler, focus: Boolean) {
            if (focus) {
                handler.cvvEditText?.requestFocus()
            }
        }

        /**
         * Only true acts, and ViewUtils.hideToolTip is called without a view.
         */
        fun hideToolTip(hide: Boolean) {
            if (hide) ViewUtils.hideToolTip()
        }

        /**
         * The keyboard is hidden using the CVV field before that field loses focus, and both steps
         * are skipped when the field is null.
         */
        fun dismissKeyboard(handler: ExpiryCvvHandler, dismiss: Boolean) {
            if (dismiss) {
                handler.cvvEditText?.let { ViewUtils.hideSoftKeyboard(it) }
                handler.cvvEditText?.clearFocus()
            }
        }

        /**
         * Driven by cvvFocused. On true, the stroke gets the configured primary colour, which is
         * null if apiLayer, config or primaryColor is null, along with the colorPrimary resource.
         * The CVV error message is also hidden. On false, the stroke is only reset and any visible
         * error message stays.
         */
        fun applyCvvValidState(activity: Activity, handler: ExpiryCvvHandler, valid: Boolean) {
            if (valid) {
                ViewUtils.updateStrokeColor(
                    activity, handler.cvvLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    ColorRes.one_payu_colorPrimary,
                )
                handler.cvvErrorView?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(activity, handler.cvvLayout)
            }
        }

        /**
         * Works like applyCvvValidState, but on the expiry layout and expiry error view, driven by
         * expiryFocused.
         */
        fun applyExpiryValidState(activity: Activity, handler: ExpiryCvvHandler, valid: Boolean) {
            if (valid) {
                ViewUtils.updateStrokeColor(
                    activity, handler.expiryLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    ColorRes.one_payu_colorPrimary,
                )
                handler.expiryErrorView?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(activity, handler.expiryLayout)
            }
        }

        /**
         * A null model is ignored. Expiry uses a text tooltip anchored on its icon, while CVV uses
         * an image tooltip.
         */
        fun showExpiryToolTip(activity: Activity, handler: ExpiryCvvHandler, model: ToolTipModel?) {
            model?.let {
                ViewUtils.showTextToolTip(activity, handler.expiryToolTipIcon, null, it)
            }
        }

        // The observed value is not used.
        fun consumeBoolean(event: Boolean) {
        }

        /**
         * A null model is ignored. Otherwise an image tooltip is shown, anchored on the CVV
         * tooltip icon.
         */
        fun showCvvToolTip(activity: Activity, handler: ExpiryCvvHandler, model: ToolTipModel?) {
            model?.let {
                ViewUtils.showImageToolTip(activity, handler.cvvToolTipIcon, null, it)
            }
        }
    }
}
