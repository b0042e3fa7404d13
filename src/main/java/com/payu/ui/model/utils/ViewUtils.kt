/*
 * Holds the checkout screens' view helpers. Three fields keep the progress dialog, snackbar and
 * tooltip now shown, so the matching hide or dismiss call can reach it. Colour strings go through
 * parseColor and fall back to a colour resource when absent or unparseable. Keyboard helpers share
 * one input method lookup, and the keyboard overlay runs on a global layout listener the caller
 * must later pass to removeViewTreeListener.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.payu.base.models.CheckoutToolbar
import com.payu.ui.ColorRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel

/**
 * View helpers of the checkout screens: progress dialog, snackbar, colours, keyboard, tooltips.
 */
object ViewUtils {

    /**
     * Set by showProgressDialog and cleared by hideProgressDialog; one dialog at a time is
     * tracked.
     */
    private var progressDialog: Dialog? = null
    /**
     * Replaced by each showSnackBar so dismissSnackBar, called when the network returns, can
     * remove the current one.
     */
    private var snackBar: Snackbar? = null
    private var toolTip: PopupWindow? = null

    fun showProgressDialog(context: Context?) {
        // The context may wrap the activity, so findActivity unwraps it; a context with no
        // activity behind it shows nothing.
        val activity = findActivity(context) ?: return
        // No dialog is made for a finishing or destroyed activity, nor while one is already
        // showing, so repeated calls keep a single dialog.
        if (activity.isFinishing || activity.isDestroyed || progressDialog?.isShowing == true) return
        progressDialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(activity))
            // Not cancelable, so back presses and outside taps leave it up until
            // hideProgressDialog runs.
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        // Cleared even when the dialog was not showing, so the next show starts fresh.
        progressDialog = null
    }

    /** The next screen's toolbar: the payment amount plus the option's charge. */
    fun getToolbar(context: Context, additionalCharge: Double?): CheckoutToolbar {
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
        // An amount that does not parse gives a null toolbar amount; otherwise the charge is
        // added, e.g. "100" and 2.5 give 102.5, and a null charge counts as zero.
        return CheckoutToolbar(amount?.plus(additionalCharge ?: 0.0))
    }

    fun getDrawable(context: Context, drawableId: Int): Drawable? = ContextCompat.getDrawable(context, drawableId)

    fun updateBackgroundColor(context: Context, view: View?, color: String?, fallbackColor: Int) {
        if (view == null) return
        val resolved = resolveColor(context, color, fallbackColor)
        // A view without a background gets a plain colour; one with a drawable is tinted instead,
        // so the drawable itself is kept.
        if (view.background == null) {
            view.setBackgroundColor(resolved)
        } else {
            view.backgroundTintList = ColorStateList.valueOf(resolved)
        }
    }

    fun updateButtonTextColor(button: Button?, color: String?) {
        // An absent or unparseable colour leaves the button's text colour as it is.
        parseColor(color)?.let { button?.setTextColor(it) }
    }

    fun updateTextColor(context: Context, view: TextView?, color: String?, fallbackColor: Int) {
        view?.setTextColor(resolveColor(context, color, fallbackColor))
    }

    /** Border in the given colour; without one, the default border colour. */
    fun updateStrokeColor(context: Context, view: View?, color: Int = ColorRes.payu_color_8f9dbd) {
        setStroke(context, view, ContextCompat.getColor(context, color))
    }

    /** Border in the merchant's colour, else the fallback colour. */
    fun updateStrokeColor(context: Context, view: View?, color: String?, fallbackColor: Int) {
        setStroke(context, view, resolveColor(context, color, fallbackColor))
    }

    private fun setStroke(context: Context, view: View?, color: Int) {
        // mutate keeps the change off other views sharing the same drawable state; backgrounds
        // that are not GradientDrawables are left unchanged.
        val background = view?.background?.mutate() as? GradientDrawable ?: return
        // Width is one dp rounded to pixels: density 2.0 gives 2.5, truncated to 2 px, and density
        // 1.5 also gives 2 px.
        background.setStroke((context.resources.displayMetrics.density + 0.5f).toInt(), color)
    }

    /** Shows a snackbar at the bottom of the activity, with a start icon and background colour. */
    fun showSnackBar(message: String?, icon: Int?, activity: Activity?, bgColor: Int? = null) {
        // An empty message or a missing or finishing activity shows nothing and leaves any current
        // snackbar up.
        if (message.isNullOrEmpty() || activity == null || activity.isFinishing) return
        val root = activity.findViewById<View>(android.R.id.content) ?: return
        // The previous snackbar goes before the new one is made, so only one is kept.
        snackBar?.dismiss()
        snackBar = Snackbar.make(root, message, Snackbar.LENGTH_LONG).apply {
            val textView = view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            icon?.let { textView?.setCompoundDrawablesWithIntrinsicBounds(it, 0, 0, 0) }
            // A custom background also switches the text to a fixed colour resource.
            bgColor?.let {
                view.setBackgroundColor(ContextCompat.getColor(activity, it))
                textView?.setTextColor(ContextCompat.getColor(activity, ColorRes.payu_color_0d1b2e))
            }
            show()
        }
    }

    fun dismissSnackBar() {
        snackBar?.dismiss()
        snackBar = null
    }

    @Suppress("DEPRECATION")
    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing connectivity service or no active network counts as offline.
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun enableView(view: View?) {
        view?.isEnabled = true
        view?.alpha = 1.0f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        view?.alpha = 0.5f
    }

    fun hideSoftKeyboard(activity: Activity?) {
        // With nothing focused, the decor view's window token is used; a null activity does
        // nothing.
        val view = activity?.currentFocus ?: activity?.window?.decorView ?: return
        hideSoftKeyboard(view)
    }

    fun hideSoftKeyboard(view: View) {
        inputMethodManager(view.context)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideSoftKeyboardFromToken(activity: Activity, view: View?) {
        inputMethodManager(activity)?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    fun showSoftKeyboard(view: View) {
        inputMethodManager(view.context)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun showSoftKeyboard(activity: Activity) {
        activity.currentFocus?.let { showSoftKeyboard(it) }
    }

    fun showTextToolTip(activity: Activity, anchor: View?, parent: View?, toolTipModel: ToolTipModel) {
        // Without an anchor the tooltip hangs from the parent; with neither, none is shown.
        showToolTip(activity, anchor ?: parent, toolTipContent(activity, toolTipModel))
    }

    /**
     * Takes the same path as text tooltips; toolTipContent picks the image whenever the model has
     * one.
     */
    fun showImageToolTip(activity: Activity, anchor: View?, parent: View?, toolTipModel: ToolTipModel) =
        showTextToolTip(activity, anchor, parent, toolTipModel)

    /** The model's image if it has one, else its text. */
    private fun toolTipContent(activity: Activity, toolTipModel: ToolTipModel): View =
        toolTipModel.imageRes?.let { ImageView(activity).apply { setImageResource(it) } }
            ?: TextView(activity).apply {
                text = toolTipModel.text
                setPadding(24, 16, 24, 16)
                setBackgroundColor(Color.WHITE)
            }

    private fun showToolTip(activity: Activity, anchor: View?, content: View) {
        // Any earlier tooltip is dismissed first, even when this call then returns without showing
        // one.
        hideToolTip()
        if (anchor == null || activity.isFinishing) return
        toolTip = PopupWindow(
            content,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        ).apply {
            isOutsideTouchable = true
            showAsDropDown(anchor)
        }
    }

    fun hideToolTip() {
        toolTip?.dismiss()
        toolTip = null
    }

    /**
     * Shows the overlay while the keyboard takes more than 15% of the root's height, and hides it
     * when the keyboard goes.
     */
    fun attachViewTreeListener(rootView: View?, overlay: View?): ViewTreeObserver.OnGlobalLayoutListener? {
        if (rootView == null) return null
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            rootView.getWindowVisibleDisplayFrame(visible)
            val screenHeight = rootView.rootView.height
            // For example, a root 2000 px tall with the visible bottom at 1400 gives a 600 px
            // keyboard, over the 300 px threshold, so the overlay shows.
            val keyboardHeight = screenHeight - visible.bottom
            overlay?.visibility = if (keyboardHeight > screenHeight * 0.15) View.VISIBLE else View.GONE
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // The caller keeps this listener and passes it to removeViewTreeListener; until then the
        // overlay keeps being updated on every layout.
        return listener
    }

    fun removeViewTreeListener(listener: ViewTreeObserver.OnGlobalLayoutListener?, rootView: View?) {
        if (listener != null) {
            rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }
    }

    fun changeProgressBarColor(progressBar: ProgressBar?, color: String) {
        parseColor(color)?.let { progressBar?.indeterminateTintList = ColorStateList.valueOf(it) }
    }

    fun shakeAnimationInView(view: View?) {
        // Moves up to 10 px right and back; CycleInterpolator(5) makes five swings in the 500 ms,
        // about 100 ms each.
        view?.startAnimation(TranslateAnimation(0f, 10f, 0f, 0f).apply {
            duration = 500
            interpolator = CycleInterpolator(5f)
        })
    }

    private fun resolveColor(context: Context, color: String?, fallbackColor: Int): Int =
        parseColor(color) ?: ContextCompat.getColor(context, fallbackColor)

    private fun parseColor(color: String?): Int? =
        try {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, which is
            // caught so callers fall back; e.g. "#FF0000" parses, "notacolor" gives null.
            if (color.isNullOrEmpty()) null else Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            null
        }

    private fun inputMethodManager(context: Context): InputMethodManager? =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    private fun findActivity(context: Context?): Activity? {
        var current = context
        // An Activity is itself a ContextWrapper, so it is checked before unwrapping further; the
        // walk ends at the first base context that is not a wrapper.
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return null
    }
}
