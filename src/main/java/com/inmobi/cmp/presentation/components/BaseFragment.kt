/*
 * Subclasses inflate a layout holding tv_toolbar_title and iv_toolbar_icon. onViewCreated finds
 * them and makes the icon dismiss the dialog, so subclasses must call super.onViewCreated before
 * using either.
 */
package com.inmobi.cmp.presentation.components

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.inmobi.cmp.R
import com.inmobi.cmp.data.model.ChoiceStyleSheet
import com.inmobi.cmp.di.ServiceLocator

/**
 * A full-screen dialog with a toolbar title and back icon, and the loaded styles and fonts.
 */
internal abstract class BaseFragment : DialogFragment() {

    /**
     * Null until onViewCreated, and it stays null if the layout lacks the id.
     */
    protected var toolbarTitle: TextView? = null

    protected var toolbarIcon: ImageView? = null

    /**
     * Read on each access, so a sheet loaded after this fragment was created is still used.
     */
    protected val styles: ChoiceStyleSheet? get() = ServiceLocator.choiceStyleSheet

    protected val boldFont: Typeface? = Typeface.DEFAULT_BOLD

    protected val regularFont: Typeface? = Typeface.DEFAULT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shows the dialog full-screen in a Material light theme without an action bar.
        setStyle(STYLE_NORMAL, R.style.Theme_MaterialComponents_Light_NoActionBar)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarTitle = view.findViewById(R.id.tv_toolbar_title)
        toolbarIcon = view.findViewById(R.id.iv_toolbar_icon)
        toolbarIcon?.setOnClickListener { dismiss() }
    }
}
