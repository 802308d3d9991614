/*
 * Drives SplashActivity under Robolectric through three starts: a first launch that shows the
 * language picker, a later launch once the picker's preference is stored, and a deep link. Each
 * test calls launch(), which builds the splash and runs 3.1 seconds of main-looper time. home()
 * then checks that the splash started HomeActivity and is finishing, and builds that HomeActivity
 * from the same intent so extras such as the deep link's carry on. Shared preferences, read and
 * written through Global, are the state that tests set beforehand or check afterwards.
 */
package com.melrolix.miniso.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.helper.Constants
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.home.fragment.CategoryHomeFragment
import com.melrolix.miniso.home.fragment.HomeFragment
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.splash.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashActivityTest : StoreTest() {

    /**
     * A getter, so it is read again on each use and always gives the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun pref(key: String) = Global.getStringFromSharedPref(app, key)

    /**
     * The default intent is the one the launcher would send; the deep-link test passes its own
     * VIEW intent instead.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // idleFor moves the main looper's clock on by 3.1 s and runs every task due by then; work
        // the splash posts with a longer delay would not run, and home() would find no started
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        return splash
    }

    private fun home(splash: SplashActivity): HomeActivity {
        // nextStartedActivity takes the intent out of the shadow's queue, so a second call in the
        // same test would not return it again.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        // Building from `next` keeps its extras; the 500 ms idle lets the fragments and posted
        // work of HomeActivity settle before tests look at its views.
        return Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
    }

    private fun names(list: RecyclerView): List<String> {
        // RecyclerView only creates child views after measure and layout; the wide 8000×1600 box
        // lets a horizontal row lay out more than a phone-sized width would, and childCount counts
        // only the children laid out.
        list.measure(0, 0); list.layout(0, 0, 8000, 1600)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() }
    }

    @Test
    fun firstStartAsksTheLanguageThenShowsTheHomeFeed() {
        val splash = launch()
        // Country and currency are already stored before any language is chosen, while the picker
        // stays visible and nothing has been started.
        assertEquals("KW", pref(Constants.PREFS_COUNTRY_CODE))
        assertEquals("KD", pref(Constants.PREFS_CURRENCY_EN))
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.linLanguage).visibility)
        assertNull(shadowOf(splash).nextStartedActivity)

        // Tapping English stores both preferences and starts home, which home() then checks.
        splash.findViewById<View>(R.id.linEnglish).performClick()
        assertEquals("yes", pref(Constants.PREFS_isLangSelectionShown))
        assertEquals("en", pref(Constants.PREFS_APP_LANG))
        val home = home(splash)
        // The feed fragment is found by the tag "0"; the tab titles must appear in exactly this
        // order.
        val feed = home.supportFragmentManager.findFragmentByTag("0") as CategoryHomeFragment
        val tabs = feed.requireView().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Home & Living", "Beauty", "Toys & Gifts"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Several HomeFragment pages can be present, so the page is picked by its "id" argument
        // rather than by position.
        val page = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first { it.arguments?.getString("id") == "3" }
        assertEquals(listOf("Kitchen", "Bedroom", "Storage"), names(page.requireView().findViewById(R.id.recyFeaturedCat)))
        // Compared as sets, so the order of popular products is not checked, only which names
        // appear.
        assertEquals(setOf("Glass Water Bottle 500ml", "Ceramic Mug 350ml", "Bamboo Plate Set", "Soft Pillow", "Storage Box"),
            names(page.requireView().findViewById(R.id.recyPopularProduct)).toSet())
    }

    @Test
    fun laterStartGoesStraightHome() {
        // Storing "yes" beforehand makes the splash skip the picker.
        Global.saveStringInSharedPref(app, Constants.PREFS_isLangSelectionShown, "yes")
        val splash = launch()
        // The picker is INVISIBLE, not GONE, on a later start.
        assertEquals(View.INVISIBLE, splash.findViewById<View>(R.id.linLanguage).visibility)
        home(splash)
    }

    @Test
    fun deepLinkOpensItsProductOnceHomeIsReached() {
        Global.saveStringInSharedPref(app, Constants.PREFS_isLangSelectionShown, "yes")
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // no permission screen on top
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("com.melrolix.miniso://open?id=105&target=p&name=Box"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolving through the package manager checks the manifest's filter, so the test fails if
        // the link stops reaching SplashActivity.
        val target = app.packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals(SplashActivity::class.java.name, target?.activityInfo?.name)
        // The link passes from the splash to home, and home then opens ProductDetailActivity with
        // productID taken from id=105.
        val home = home(launch(link))
        val next = shadowOf(home).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component?.className)
        assertEquals("105", next.getStringExtra("productID"))
        // After home opens the product, this preference reads back as an empty string.
        assertEquals("", pref("is_from_deeplink"))
    }
}
