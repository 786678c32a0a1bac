package example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.ChoiceCmpCallback
import com.inmobi.cmp.model.ChoiceError

/** A host app's activity: it starts the consent library and hears back from it. */
class HostActivity : Activity(), ChoiceCmpCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This activity passes itself as the callback, so errors logged at CONSOLE_AND_CALLBACK
        // reach onCmpError. The returned job is not awaited.
        ChoiceCmp.startChoice(this, this)
    }

    override fun onCCPAConsentGiven(usPrivacyString: String) {
        Log.i("HostActivity", "US privacy string: $usPrivacyString")
    }

    override fun onCmpError(error: ChoiceError) {
        Log.w("HostActivity", "Consent library error: $error")
    }
}
