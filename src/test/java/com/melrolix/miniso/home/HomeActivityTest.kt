/*
 * Drives HomeActivity under Robolectric against the store fixture from StoreTest. Tests click
 * bottom tabs, category rows and back, and pull to refresh, then read toolbar titles, fragments
 * found by tag or by their "id" argument, and RecyclerView rows. settle() after each action lets
 * posted and delayed main-thread work run before the assertions. One test swaps RxJava's io
 * scheduler for a TestScheduler to control when requests finish relative to screens being
 * detached.
 */
package com.melrolix.miniso.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.offline
import com.melrolix.miniso.pull
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.home.fragment.HomeFragment
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.shops.fragment.ShopsFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeActivityTest : StoreTest() {

    /**
     * Advances the main looper by 500 ms, running tasks that fall due in that window, including
     * short delays, not only those already queued.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * setup() takes the activity through create, start and resume; the optional intent lets a test
     * start it as a push message would.
     */
    private fun home(intent: Intent? = null) = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { settle() }

    private fun title(home: HomeActivity) = home.findViewById<TextView>(R.id.txtToolbarHeader).text.toString()

    /**
     * The !! makes the test fail at once if no fragment has that tag.
     */
    private fun view(home: HomeActivity, tag: String) = home.supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    /**
     * Robolectric does no layout pass by itself, so the list is measured and laid out in a tall
     * 480x4000 box to create a child for each row; children without a txtName view are dropped, so
     * only item rows count.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.txtName) != null }
    }

    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.txtName).text.toString() }

    /** The page of the first top category (Home & Living) in the home or shops tab. */
    private inline fun <reified T : Fragment> page(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<T>().first { it.arguments?.getString("id") == "3" }.requireView()

    /** Fires the page's pull-to-refresh listener, as the pull gesture does. */
    private fun pull(page: View) {
        page.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        settle()
    }

    @Test
    fun shopsDrillDownEndsInTheCategoryProducts() {
        val home = home()
        home.findViewById<View>(R.id.action_shops).performClick()
        settle()
        val categories = page<ShopsFragment>(home).findViewById<RecyclerView>(R.id.rvCategories)
        assertEquals(listOf("Kitchen", "Bedroom", "Storage"), names(categories))

        // Row 0 is Kitchen; tapping it shows its sub-categories in the fragment tagged 7, with the
        // all-categories entry listed first.
        rows(categories)[0].findViewById<View>(R.id.relMainHolder).performClick()
        settle()
        assertEquals("Kitchen", title(home))
        val subCategories = view(home, "7").findViewById<RecyclerView>(R.id.rvSubCategory)
        assertEquals(listOf(home.getString(R.string.all_cat_name), "Cups & Bottles", "Tableware"), names(subCategories))

        // Index 1 skips the all-categories entry and picks Cups & Bottles; its products land in
        // the list tagged 6 and are compared as a set, so their order does not matter.
        rows(subCategories)[1].findViewById<View>(R.id.relMainHolder).performClick()
        settle()
        assertEquals("Cups & Bottles", title(home))
        assertEquals(setOf("Glass Water Bottle 500ml", "Ceramic Mug 350ml"), names(view(home, "6").findViewById(R.id.rvProductList)).toSet())

        home.onBackPressed()
        settle()
        assertEquals("Kitchen", title(home))
        assertTrue(home.supportFragmentManager.findFragmentByTag("7")!!.isVisible)

        home.onBackPressed()
        settle()
        rows(categories)[1].findViewById<View>(R.id.relMainHolder).performClick() // Bedroom has no sub-categories
        settle()
        assertEquals("Bedroom", title(home))
        home.onBackPressed()
        settle()
        // Leaving for the cart and returning must reset the title to the shops label instead of
        // keeping the last category name.
        for (tab in listOf(R.id.action_cart, R.id.action_shops)) {
            home.findViewById<View>(tab).performClick()
            settle()
        }
        assertEquals(home.getString(R.string.menu_shops), title(home))
    }

    @Test
    fun searchedCategoryOpensWithoutTheLastListsSort() {
        val home = home()
        // A list is opened through view-all first, so the category chosen in search replaces a
        // list that was already open; the new list under tag 6 must carry an empty sort argument.
        page<HomeFragment>(home).findViewById<View>(R.id.txtViewAllNew).performClick()
        settle()
        home.findViewById<View>(R.id.ivSearchToolbar).performClick()
        // The started search request is captured so receiveResult answers that same request with
        // code 509 and the category extras.
        val started = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(started.intent, 509, Intent().putExtra("id", "10").putExtra("name", "Kitchen"))
        settle()
        assertEquals("Kitchen", title(home))
        assertEquals("", home.supportFragmentManager.findFragmentByTag("6")!!.arguments?.getString("sort"))
    }

    @Test
    fun topCategoryWithNoChildrenShowsNoError() {
        // Removing every category whose parent_id is 2 leaves that parent with no children when
        // the shops tab loads; a null snackbar text view below means no snackbar was added.
        store.categories = store.categories.filter { it.parent_id != 2 }
        val home = home()
        home.findViewById<View>(R.id.action_shops).performClick()
        settle()
        assertNull(home.findViewById<TextView>(com.google.android.material.R.id.snackbar_text))
    }

    @Test
    fun pullToRefreshReloadsTheHomeAndStopsWithNoConnection() {
        val home = home()
        home.findViewById<View>(R.id.action_shops).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) // the top banner pages on by itself
        store.seed.banners.remove(0) // one slider fewer
        pull(page<HomeFragment>(home))
        assertEquals(View.VISIBLE, page<HomeFragment>(home).findViewById<View>(R.id.linMainHolder).visibility)

        offline()
        // Each page is pulled while offline and its refresh state read right after settling; both
        // false means neither spinner was left running.
        val spinning = listOf(page<HomeFragment>(home), page<ShopsFragment>(home)).map { page ->
            pull(page)
            page.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
        }
        assertEquals(listOf(false, false), spinning)
    }

    @Test
    fun viewsRebuiltDropLateResponsesAndListEachCategoryOnce() {
        // Requests scheduled on io only run when triggerActions() is called, so the test decides
        // whether a response arrives before or after a view is torn down.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        val errors = mutableListOf<Throwable>()
        // Errors that RxJava cannot hand to a subscriber go to this global handler; the last
        // assertion requires that none arrived.
        RxJavaPlugins.setErrorHandler { errors += it }
        val home = home()
        home.findViewById<View>(R.id.action_shops).performClick()
        settle()
        val fm = home.supportFragmentManager
        val screens = listOf(fm.findFragmentByTag("0")!!, fm.findFragmentByTag("1")!!)
        // Each step detaches (true) or reattaches (false) both screens with commitNow, so their
        // views are destroyed or rebuilt before the next line runs.
        fun rebuild(vararg steps: Boolean) = steps.forEach { detach ->
            screens.forEach { fm.beginTransaction().apply { if (detach) detach(it) else attach(it) }.commitNow() }
        }
        rebuild(true) // their category requests are still out
        io.triggerActions()
        rebuild(false)
        io.triggerActions()
        settle()
        rebuild(true, false)
        io.triggerActions()
        settle()
        // Exactly three tabs on each screen means every round of responses replaced the tabs
        // instead of adding to them.
        for (screen in screens) assertEquals(3, screen.requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount)

        // The last resumed shops page is detached while its first request is still pending, and
        // its response is then delivered.
        fm.beginTransaction().detach(fm.fragments.filterIsInstance<ShopsFragment>().last { it.isResumed }).commitNow() // its first load is out
        io.triggerActions()
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun pushPayloadOpensItsProduct() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // no permission screen on top
        val intent = Intent("com.melrolix.miniso.MESSAGE")
            .putExtra("PUSH_RECEIVE_EVENT", """{"target":"P","target_id":"102","name":"Ceramic Mug 350ml"}""")
        // Resolving the action through the package manager shows the manifest routes it to
        // HomeActivity.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals(HomeActivity::class.java.name, target?.activityInfo?.name)
        // Starting home with the payload makes it start ProductDetailActivity at once, with
        // target_id passed on as productID.
        val next = shadowOf(home(intent)).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component?.className)
        assertEquals("102", next.getStringExtra("productID"))
    }

    @Test
    fun eachBottomTabOpensItsScreen() {
        val home = home()
        val fm = home.supportFragmentManager
        for ((tab, tag, name) in listOf(Triple(R.id.action_cart, "2", R.string.my_cart),
                Triple(R.id.action_wishList, "3", R.string.my_wishlist), Triple(R.id.action_account, "4", R.string.menu_account))) {
            home.findViewById<View>(tab).performClick()
            settle()
            assertTrue(fm.findFragmentByTag(tag)!!.isVisible)
            assertFalse(fm.findFragmentByTag("0")!!.isVisible)
            assertEquals(home.getString(name), title(home))
        }
        // One back press after three tab switches goes straight to the fragment tagged 0 and hides
        // the account one tagged 4.
        home.onBackPressed()
        settle()
        assertTrue(fm.findFragmentByTag("0")!!.isVisible)
        assertFalse(fm.findFragmentByTag("4")!!.isVisible)
    }
}
