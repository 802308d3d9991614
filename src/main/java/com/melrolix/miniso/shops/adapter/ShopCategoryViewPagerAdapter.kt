/*
 * Turns each category into a ShopsFragment page for a ViewPager2, passing that category's name and
 * id, and gives tab titles from the same list. The list is held by reference, so changes to it
 * change the page count.
 */
package com.melrolix.miniso.shops.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.melrolix.miniso.shops.fragment.ShopsFragment
import com.melrolix.miniso.shops.model.CategoryResponseModel

class ShopCategoryViewPagerAdapter(
    private val mActivity: FragmentActivity,
    private val arrTabList: ArrayList<CategoryResponseModel?>
) : FragmentStateAdapter(mActivity) {
    override fun createFragment(position: Int): Fragment {
        // Entries must be non-null here, or the !! throws, while getPageTitle turns a null entry
        // into the text "null".
        return ShopsFragment.newInstance(
            arrTabList[position]!!.name.toString(),
            arrTabList[position]!!.id.toString()
        )
    }

    override fun getItemCount(): Int {
        return arrTabList.size
    }

    fun getPageTitle(position: Int): CharSequence {
        return arrTabList[position]?.name.toString()
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }
}
