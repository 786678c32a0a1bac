package com.inmobi.cmp.presentation.privacy

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The consent flow's first sheet; the options screen dismisses it when the CMP closes. */
internal class PrivacyBottomSheet : BottomSheetDialogFragment() {
    /**
     * TAG is the fully qualified class name, used to find the sheet by tag.
     */
    companion object {
        val TAG: String = PrivacyBottomSheet::class.java.name
    }
}
