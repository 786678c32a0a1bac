/*
 * Builds OptionsViewModel from the shared objects held in ServiceLocator, whatever class is
 * requested. The unchecked cast assumes callers ask only for OptionsViewModel.
 */
package com.inmobi.cmp.presentation.options

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.inmobi.cmp.di.ServiceLocator

internal class OptionsViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = with(ServiceLocator) {
        OptionsViewModel(tcModel, portalConfig, sharedStorage, tracking, translationsText) as T
    }
}
