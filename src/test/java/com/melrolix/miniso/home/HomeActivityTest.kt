package com.melrolix.miniso.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.StoreTest
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity
import com.melrolix.miniso.shops.fragment.ShopsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeActivityTest : StoreTest() {

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun home(intent: Intent? = null) = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { settle() }

    private fun title(home: HomeActivity) = home.findViewById<TextView>(R.id.txtToolbarHeader).text.toString()

    private fun view(home: HomeActivity, tag: String) = home.supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 480, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.txtName) != null }
    }

    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.txtName).text.toString() }

    @Test
    fun shopsDrillDownEndsInTheCategoryProducts() {
        val home = home()
        home.findViewById<View>(R.id.action_shops).performClick()
        settle()
        val page = home.supportFragmentManager.fragments.filterIsInstance<ShopsFragment>().first { it.arguments?.getString("id") == "3" }
        val categories = page.requireView().findViewById<RecyclerView>(R.id.rvCategories)
        assertEquals(listOf("Kitchen", "Bedroom", "Storage"), names(categories))

        rows(categories)[0].findViewById<View>(R.id.relMainHolder).performClick()
        settle()
        assertEquals("Kitchen", title(home))
        val subCategories = view(home, "7").findViewById<RecyclerView>(R.id.rvSubCategory)
        assertEquals(listOf(home.getString(R.string.all_cat_name), "Cups & Bottles", "Tableware"), names(subCategories))

        rows(subCategories)[1].findViewById<View>(R.id.relMainHolder).performClick()
        settle()
        assertEquals("Cups & Bottles", title(home))
        assertEquals(setOf("Glass Water Bottle 500ml", "Ceramic Mug 350ml"), names(view(home, "6").findViewById(R.id.rvProductList)).toSet())

        home.onBackPressed()
        settle()
        assertEquals("Kitchen", title(home))
        assertTrue(home.supportFragmentManager.findFragmentByTag("7")!!.isVisible)
    }

    @Test
    fun pushPayloadOpensItsProduct() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // no permission screen on top
        val intent = Intent("com.melrolix.miniso.MESSAGE")
            .putExtra("PUSH_RECEIVE_EVENT", """{"target":"P","target_id":"102","name":"Ceramic Mug 350ml"}""")
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
        assertEquals(HomeActivity::class.java.name, target?.activityInfo?.name)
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
        home.onBackPressed()
        settle()
        assertTrue(fm.findFragmentByTag("0")!!.isVisible)
        assertFalse(fm.findFragmentByTag("4")!!.isVisible)
    }
}
