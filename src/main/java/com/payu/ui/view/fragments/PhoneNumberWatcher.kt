package com.payu.ui.view.fragments

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.ViewModelProvider
import com.payu.ui.viewmodel.ViewModelFactory
import com.payu.ui.viewmodel.WalletViewModel

/**
 * Forwards the phone field's text to the fragment's WalletViewModel: the one the fragment keeps in
 * its own store, which ViewModelProvider hands back under the same key.
 */
internal class PhoneNumberWatcher(private val fragment: WalletFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A detached fragment has no activity, and the change is dropped.
        val activity = fragment.activity ?: return
        // The model is looked up on each change. The store returns the one it holds, so the
        // factory and its empty params matter only when the model is first created.
        ViewModelProvider(fragment, ViewModelFactory(activity.application, emptyMap()))[WalletViewModel::class.java]
            .onPhoneNumberChanged(s?.toString().orEmpty())
    }
}
