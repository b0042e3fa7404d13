package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds a screen's view model from the application and the screen's arguments; every view model
 * it builds has an (Application, Map) constructor.
 */
class ViewModelFactory(private val application: Application?, private val params: Map<String, Any?>) :
    ViewModelProvider.Factory {

    /**
     * A class without an (Application, Map) constructor throws NoSuchMethodException here; a null
     * application is passed on as is.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.getConstructor(Application::class.java, Map::class.java).newInstance(application, params)
}
