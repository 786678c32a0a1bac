package com.inmobi.cmp

import android.content.Context
import android.content.Intent
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceConfig
import com.inmobi.cmp.model.NonIABData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The library's public start, called by the host app. */
object ChoiceCmp {

    /**
     * Loads the configuration from the config server, works out the consent state and opens the
     * consent screen when it is due. The returned job ends when that is done.
     */
    @JvmStatic
    @JvmOverloads
    fun startChoice(context: Context, callback: ChoiceCmpCallback? = null): Job {
        // init rebuilds the view model, TC model and portal config, so an earlier start's state is
        // dropped.
        ServiceLocator.init(context, callback)
        val viewModel = ServiceLocator.choiceCmpViewModel
        // The steps run in order on an IO thread. A step that throws ends the job, and the steps
        // after it never run.
        return GlobalScope.launch(Dispatchers.IO) {
            viewModel.updatePortalConfig(viewModel.getPortalConfig())
            ServiceLocator.translationsText = viewModel.loadTranslationsText()
            ServiceLocator.choiceStyleSheet = viewModel.loadChoiceStyleSheet()
            viewModel.updateTcModel(viewModel.getGvl())
            viewModel.updateCmpList(viewModel.getCmpList())
            viewModel.updateGeoIp(viewModel.loadGeoIP())
            viewModel.updateGoogleVendorList(viewModel.loadGooglePartners())
            viewModel.setDefaultConsentValues()
            viewModel.setDefaultCCPAPreference()
            // Starting an activity from a context that may not be an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (viewModel.shouldShowCmp()) {
                context.startActivity(
                    Intent(context, ChoiceCmpActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            // These keys are written after the screen decision, so seeing them means that decision
            // is made.
            viewModel.setCmpInfoPreferences()
            // This is set last, so it stays unset if any earlier step threw.
            viewModel.isStarted = true
        }
    }

    /** The non-IAB vendors' consents, of [vendorIds] only when given. */
    @JvmStatic
    @JvmOverloads
    fun getNonIABData(vendorIds: Set<Int>? = null): NonIABData =
        ServiceLocator.choiceCmpViewModel.getNonIABData(vendorIds)

    @JvmStatic
    fun getChoiceConfig(): ChoiceConfig = ServiceLocator.choiceCmpViewModel.getChoiceConfig()
}
