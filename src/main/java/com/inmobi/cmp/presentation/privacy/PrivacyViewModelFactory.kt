/*
 * Returns a new PrivacyViewModel for any requested class, cast unchecked to the requested type.
 */
package com.inmobi.cmp.presentation.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class PrivacyViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PrivacyViewModel() as T
}
