package com.melrolix.miniso

import android.net.ConnectivityManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import store.StoreServer
import unnamed.RestClient

/** Ends a user's pull on this layout: its refresh listener runs. */
internal fun SwipeRefreshLayout.pull() = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    .apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

/** Takes the device off every network. */
internal fun offline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

/**
 * Base of the job tests: one store stand-in for the whole test JVM, its state reloaded from the seed before each
 * test, the app's RestClient pointed at it and the Rx schedulers made synchronous.
 */
@RunWith(RobolectricTestRunner::class)
abstract class StoreTest {

    val store: StoreServer get() = server

    @Before
    fun startStore() {
        store.reset()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setInitMainThreadSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        // Global makes its RestClient once, when the Application first loads it; make it again for the stand-in's URL
        Global.apiService = RestClient.create()
    }

    @After
    fun resetSchedulers() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /** Signs a seeded customer in through the preferences, as LoginActivity saves them. */
    fun signIn(customerId: String = "1") {
        val app = RuntimeEnvironment.getApplication()
        val c = store.customers.first { it.id == customerId }
        for ((key, value) in listOf(Constants.PREFS_USER_ID to c.id, Constants.PREFS_USER_FIRST_NAME to c.firstname,
                Constants.PREFS_USER_LAST_NAME to c.lastname, Constants.PREFS_USER_DOB to c.dob, Constants.PREFS_USER_EMAIL to c.email,
                Constants.PREFS_USER_TOKEN to "token", Constants.PREFS_USER_PASSWORD to "", Constants.PREFS_USER_GENDER to c.gender,
                Constants.PREFS_SOCIAL_TYPE to "", Constants.PREFS_isUSER_LOGGED_IN to "yes", Constants.PREFS_isGUEST_USER to ""))
            Global.saveStringInSharedPref(app, key, value)
    }

    companion object {
        private val server: StoreServer by lazy {
            StoreServer.start().also {
                System.setProperty("store.base.url", it.baseUrl)
                System.setProperty("maps.base.url", it.mapsBaseUrl)
            }
        }
    }
}
