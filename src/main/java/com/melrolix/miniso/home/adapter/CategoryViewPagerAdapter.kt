/*
 * Builds one HomeFragment page per category tab in a ViewPager2, passing each category's name and
 * id as strings.
 */
package com.melrolix.miniso.home.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.melrolix.miniso.home.fragment.HomeFragment
import com.melrolix.miniso.shops.model.CategoryResponseModel

class CategoryViewPagerAdapter(private val mActivity:FragmentActivity,private val arrTabList: ArrayList<CategoryResponseModel?>) :
    FragmentStateAdapter(mActivity) {

    override fun createFragment(position: Int): Fragment {
        // Entries must be non-null here because !! throws on a null entry. getPageTitle instead
        // turns a null entry into the text "null".
        return HomeFragment.newInstance(arrTabList[position]!!.name.toString(),arrTabList[position]!!.id.toString())
    }

    override fun getItemCount(): Int = arrTabList.size


    fun getPageTitle(position: Int): CharSequence {
        return arrTabList[position]?.name.toString()
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }
}
