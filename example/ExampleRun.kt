package example

import android.preference.PreferenceManager
import android.view.View
import com.inmobi.cmp.ChoiceCmpActivity
import com.inmobi.cmp.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.StubServer

/**
 * Runs the example host under Robolectric against the stub config server on the library's default
 * URL, taps "Agree to all" on the consent screen it opens, and prints what ad SDKs would read.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val server = StubServer(port = 8765)
        // setup() runs onCreate, which starts the library. That work runs off the main thread, so
        // the test waits on the preferences below.
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val preferences = PreferenceManager.getDefaultSharedPreferences(host)
        // The start writes the CMP keys last, after it has decided whether to open the screen.
        while (!preferences.contains("IABTCF_CmpSdkID")) Thread.sleep(10)
        // This is null when the start decided the screen wasn't due.
        val consentScreen = shadowOf(host).nextStartedActivity
        println("Consent screen opened: ${consentScreen?.component?.className}")
        if (consentScreen != null) {
            val cmp = Robolectric.buildActivity(ChoiceCmpActivity::class.java, consentScreen).setup().get()
            // show() commits its fragment transaction asynchronously. Idling the main looper lets
            // it run before the fragment is looked up.
            ShadowLooper.idleMainLooper()
            // single() throws unless exactly one fragment is showing.
            cmp.supportFragmentManager.fragments.single().requireView().findViewById<View>(R.id.btn_agree_to_all)!!.performClick()
        }
        preferences.all.filterKeys { it.startsWith("IAB") }.toSortedMap()
            .forEach { (key, value) -> println("$key = $value") }
        server.stop()
    }
}
