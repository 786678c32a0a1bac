/*
 * Declares an empty view model with no state or methods.
 */
package com.inmobi.cmp.presentation.privacy

import androidx.lifecycle.ViewModel

internal class PrivacyViewModel : ViewModel()
