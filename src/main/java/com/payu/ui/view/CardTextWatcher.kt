/*
 * Formats text in an EditText while the user types: card numbers are regrouped with a separator
 * and the caret is moved, expiry input is kept in an MM/YY shape, and other fields are passed on
 * unchanged. Each edit reaches afterTextChanged, which detaches this watcher before it rewrites
 * the field and reattaches it afterward. beforeTextChanged stores the length before the edit so
 * expiry handling can tell deletions from insertions, and previousLength does the same for card
 * caret moves. Each result goes to the CardFieldListener together with the field's id.
 */
package com.payu.ui.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import com.payu.ui.ViewIds
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.CardFieldListener

class CardTextWatcher(
    private var editText: EditText?,
    private var groupSize: Int,
    private var separator: Char,
    private var listener: CardFieldListener?
) : TextWatcher {

    /**
     * Length of the last formatted card text, compared with the new length to decide whether a
     * caret beside a separator moves forward or back.
     */
    private var previousLength: Int = 0
    /**
     * Set only for the et_add_card field, where it switches grouping to 4-6-5.
     */
    private var isAmex: Boolean = false
    /**
     * Length stored by beforeTextChanged; a value above the new length marks a deletion in the
     * expiry field.
     */
    private var textLengthBefore = 0
    /**
     * Matches text that starts with 34 or 37 and has at least one more digit.
     */
    private var amexPattern: String = "^3[47][\\d]+"

    /*
    formatNumber : This method format the passed text on the basis of groupSize
    */
    fun formatNumber(s: CharSequence): String {
        if (TextUtils.isEmpty(s) || s.toString().equals(separator.toString(), ignoreCase = true))
            return ""
        val last: Int = s.length
        val out = StringBuilder()
        var index = 0
        s.forEach {
            out.append(it)
            index++
            if (isAmex) {
                // In the 4-6-5 layout the separator goes after the 4th and 10th digits, so
                // "341234567890123" becomes "3412 345678 90123".
                if ((index == 4 || index == 10) && index != last)
                    out.append(separator)
            } else if (index % (groupSize - 1) == 0 && index != last) {
                out.append(separator)
            }
        }
        return out.toString()
    }

    override fun afterTextChanged(editable: Editable) {
        val isExpiry = editText != null && editText?.id == ViewIds.etExpiry
        if (!isExpiry) {
            if (editable.isNotEmpty()) {
                if (separator != '\u0000') { // card number
                    val rawText: String = editable.toString()
                        .replace("\\s".toRegex(), "")
                    if (editText?.id == ViewIds.et_add_card) {
                        isAmex = rawText.contains(amexPattern.toRegex())
                    }
                    val formattedText = formatNumber(rawText)
                    // The caret is read before setText moves it, so it still shows where the user
                    // was typing.
                    var position = editText?.selectionStart

                    // Detaching keeps the setText below from calling afterTextChanged again with
                    // the formatted text.
                    editText?.removeTextChangedListener(this)
                    editText?.setText(formattedText)

                    val newLength: Int = formattedText.length
                    if (position == newLength || newLength <= 0) {
                        editText?.run {
                            setSelection(text!!.length)
                        }
                    } else {
                        if (isAmex) {
                            position = when (position) {
                                // In "3412 345678 90123" the separators sit at indexes 4 and 11,
                                // so carets at 5 and 12 are just past one; they shift by one
                                // forward when the text grew and by one back when it shrank.
                                5, 12 -> {
                                    when {
                                        newLength > previousLength -> position!! + 1
                                        newLength < previousLength -> position!! - 1
                                        else -> position
                                    }
                                }
                                15 -> newLength
                                else -> position
                            }
                        } else if (position!! > 0 && position % groupSize == 0) {
                            when {
                                newLength > previousLength -> position += 1
                                newLength < previousLength -> position -= 1
                            }
                        }
                        editText?.setSelection(position!!)
                    }
                    editText?.addTextChangedListener(this)
                    previousLength = newLength
                    listener?.onFieldTextChanged(formattedText, editText?.id)
                } else { // no separator
                    listener?.onFieldTextChanged(editable.toString(), editText?.id)
                }
            } else { // empty input
                // Resetting means the next first character counts as growth.
                previousLength = 0
                listener?.onFieldTextChanged(editable.toString(), editText?.id)
            }
        } else { // expiry date
            // The watcher stays detached for the whole expiry branch because the cases below edit
            // the text directly.
            editText?.removeTextChangedListener(this)
            when {
                // Shrinking text goes to applyExpiryFormat, which puts the slash back if it is
                // missing and the month is valid.
                textLengthBefore > 0
                        && textLengthBefore > editable.length -> applyExpiryFormat(editable)
                editable.length == 5 -> {
                    // A five-character entry whose first two characters are not a month loses
                    // them, so "13/25" becomes "/25".
                    if (!isValidMonth(editable.subSequence(0, 2).toString())) {
                        editable.replace(0, 2, "")
                    }
                }
                editable.length == 3 -> {
                    // The third character brings in the slash, so "123" becomes "12/3"; an invalid
                    // month clears the field.
                    if (isValidMonth(editable.subSequence(0, 2).toString())) {
                        val formattedExpiry = formatExpiry(editable.toString())
                        editText?.setText(formattedExpiry)
                        editText?.setSelection(formattedExpiry.length)
                    } else {
                        editText?.text?.clear()
                    }
                }
                editable.length < 3 -> {
                    // One or two characters stay only while they can still form a month, so "2" or
                    // "13" clears the field.
                    if (!isValidMonth(editable.toString()))
                        editText?.text?.clear()
                }
            }
            listener?.onFieldTextChanged(editText?.text.toString(), editText?.id)
            editText?.addTextChangedListener(this)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        textLengthBefore = s?.length ?: 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     *  Method to format expiry date
     *  Returns formatted expiry date
     */
    fun formatExpiry(text: String): String {
        val sb = StringBuilder()
        var count = 0
        for (c in text) {
            // The slash goes in before the third character, so "1234" gives "12/34"; text of two
            // characters or fewer is returned unchanged.
            if (count++ == 2) {
                sb.append("/")
            }
            sb.append(c)
        }
        return sb.toString()
    }

    /**
     *  Method to update expiry format
     */
    fun applyExpiryFormat(editable: Editable) {
        // Acts only when no slash is present and more than two characters remain; for example
        // "0934" is shown again as "09/34".
        if (editable.indexOf("/", 0, true) == -1 && editable.length > 2) {
            if (isValidMonth(editable.subSequence(0, 2).toString())) {
                val formattedExpiry = formatExpiry(editable.toString())
                editText?.setText(formattedExpiry)
                editText?.setSelection(formattedExpiry.length)
            } else {
                editText?.text?.clear()
            }
        }
    }

    /**
     *  Method to validate month format
     *  Returns true or false based on the validation
     */
    fun isValidMonth(month: String): Boolean {
        return when {
            // A single digit is kept only if it is 0 or 1, so a second digit can still make a
            // month; two digits are accepted from 01 to 12.
            Utils.isValidNumberFormat(month) && month.length == 1 -> {
                month.toInt() < 2
            }
            Utils.isValidNumberFormat(month) && month.length == 2 -> {
                month.toInt() in 1..12
            }
            else -> false
        }
    }
}
