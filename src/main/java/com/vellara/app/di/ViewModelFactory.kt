/*
 * Builds ViewModels by calling a registered no-argument creator chosen by the requested class.
 */
package com.vellara.app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Minimal ViewModelProvider.Factory that constructs ViewModels from a map of
 * creators.
 */
class ViewModelFactory(
    private val creators: Map<Class<out ViewModel>, () -> ViewModel>,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // An exact key match wins; otherwise the first key in map iteration order that is a
        // subtype of the requested class is used, and no match throws.
        val creator = creators[modelClass]
            ?: creators.entries.firstOrNull { (k, _) -> modelClass.isAssignableFrom(k) }?.value
            ?: throw IllegalArgumentException("No creator registered for $modelClass")
        return creator() as T
    }
}
