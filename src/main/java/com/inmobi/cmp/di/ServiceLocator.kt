/*
 * Composition root for the consent flow. init resolves the config server URL, swaps in a fresh
 * portal config and TC model, and builds storage, tracking and a view model that receives those
 * same portal config and TC model objects. translationsText and choiceStyleSheet are not set by
 * init; the start coroutine in ChoiceCmp fills them later. Reading a lateinit field before the
 * first init, for example through ChoiceCmp.getNonIABData, throws
 * UninitializedPropertyAccessException.
 */
package com.inmobi.cmp.di

import android.content.Context
import com.inmobi.cmp.ChoiceCmpCallback
import com.inmobi.cmp.ChoiceCmpViewModel
import com.inmobi.cmp.R
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.portalconfig.PortalConfig
import com.inmobi.cmp.core.model.tracking.Tracking
import com.inmobi.cmp.data.model.ChoiceStyleSheet
import com.inmobi.cmp.data.model.TranslationsText
import com.inmobi.cmp.data.repository.ChoiceStyleSheetRepository
import com.inmobi.cmp.data.repository.CmpRepository
import com.inmobi.cmp.data.repository.GeoIPRepository
import com.inmobi.cmp.data.repository.GoogleVendorsRepository
import com.inmobi.cmp.data.repository.GvlRepository
import com.inmobi.cmp.data.repository.PortalConfigRepository
import com.inmobi.cmp.data.repository.TranslationsTextRepository
import com.inmobi.cmp.data.storage.SharedStorage

/** Composition root: holds the parts of the running consent flow; each start builds them anew. */
object ServiceLocator {
    /** The config server; null takes the `config_base_url` resource. */
    var baseUrl: String? = null
    var callback: ChoiceCmpCallback? = null
    var portalConfig = PortalConfig()
    lateinit var sharedStorage: SharedStorage
    lateinit var tracking: Tracking
    var translationsText = TranslationsText()
    /**
     * Null until the start coroutine loads the sheet; BaseFragment reads it from here.
     */
    var choiceStyleSheet: ChoiceStyleSheet? = null
    internal var tcModel = TCModel(null)
    internal lateinit var choiceCmpViewModel: ChoiceCmpViewModel

    internal fun init(context: Context, callback: ChoiceCmpCallback?) {
        // A baseUrl set before init overrides the resource. The same URL feeds tracking and every
        // repository, which append file names directly, so it must end with a slash.
        val url = baseUrl ?: context.getString(R.string.config_base_url)
        this.callback = callback
        portalConfig = PortalConfig()
        tcModel = TCModel(null)
        // The application context keeps storage from holding on to the calling activity.
        sharedStorage = SharedStorage(context.applicationContext)
        tracking = Tracking(url)
        choiceCmpViewModel = ChoiceCmpViewModel(
            sharedStorage,
            tcModel,
            portalConfig,
            GvlRepository(url),
            CmpRepository(url),
            PortalConfigRepository(url, sharedStorage),
            TranslationsTextRepository(url, sharedStorage),
            GeoIPRepository(url),
            GoogleVendorsRepository(url),
            ChoiceStyleSheetRepository(url),
        )
    }
}
