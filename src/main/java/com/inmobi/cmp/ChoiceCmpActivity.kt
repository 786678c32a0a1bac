package com.inmobi.cmp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.inmobi.cmp.presentation.options.OptionsFragment

/** The library's own activity: shows the options screen until the choices are saved. */
internal class ChoiceCmpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh create. After recreation the fragment manager restores the
        // dialog itself.
        if (savedInstanceState == null) {
            OptionsFragment().show(supportFragmentManager, OptionsFragment.TAG)
        }
    }
}
