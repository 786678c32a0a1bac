/*
 * Base for Robolectric tests that point ServiceLocator at a StubServer and at a callback that
 * records errors and US privacy strings in lists for tests to check. JUnit creates a new instance
 * for each test method, so every test gets a fresh server and fresh lists.
 */
package com.inmobi.cmp

import android.app.Application
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.model.ChoiceError
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer

/** Runs the library against the stub config server on a free port, with a recording callback. */
@RunWith(RobolectricTestRunner::class)
abstract class StubServerTest {
    protected val server = StubServer()
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val errors = mutableListOf<ChoiceError>()
    protected val usPrivacyStrings = mutableListOf<String>()
    protected val callback = object : ChoiceCmpCallback {
        override fun onCCPAConsentGiven(usPrivacyString: String) {
            usPrivacyStrings += usPrivacyString
        }

        override fun onCmpError(error: ChoiceError) {
            errors += error
        }
    }

    @Before
    fun pointAtServer() {
        // Set before each test so the start fetches from this server.
        ServiceLocator.baseUrl = server.baseUrl
        ServiceLocator.callback = callback
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Blocks until the start job finishes, so assertions see what it stored.
     */
    protected fun start() = runBlocking { ChoiceCmp.startChoice(app, callback).join() }

    protected fun override(file: String, vararg replacements: Pair<String, String>) {
        // Applies the replacements in order, each one to the result of the previous, and serves
        // the result in place of the file's text.
        server.overrides[file] = replacements.fold(server.file(file)) { text, (from, to) -> text.replace(from, to) }
    }
}
