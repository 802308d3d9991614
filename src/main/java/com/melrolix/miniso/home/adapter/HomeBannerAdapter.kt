/*
 * Shows home banners in a ViewPager. Each page inflates a banner layout, loads its image through
 * Global.loadImagesUsingGlide, and routes taps by the banner's target code. The Context must be an
 * Activity, and for b or c targets it must be a HomeActivity.
 */
package com.melrolix.miniso.home.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.melrolix.miniso.R
import com.melrolix.miniso.cms.activity.WebViewActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.home.model.ItemDataModel
import com.melrolix.miniso.product_detail.activity.ProductDetailActivity

class HomeBannerAdapter(val mActivity: Context?, val arrListImages: ArrayList<ItemDataModel>?) : PagerAdapter() {

    /**
     * A null image list throws here.
     */
    override fun getCount(): Int = arrListImages!!.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The object is the page root that instantiateItem returns, so the layout root must be a
        // RelativeLayout or this cast throws.
        return view === `object` as RelativeLayout
    }
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent and then added to the pager by hand, because a PagerAdapter
        // must attach its own pages.
        val imageLayout = (mActivity as Activity).layoutInflater.inflate(R.layout.viewpager_home_banner, null)
        val pager = container as ViewPager
        pager.addView(imageLayout)

        val images = arrListImages!!
        val imageURL = images[position]?.image_url
        val ivBanner = imageLayout.findViewById<ImageView>(R.id.ivBanner)
        Global.loadImagesUsingGlide(mActivity, imageURL, ivBanner!!)

        // The banner model is captured when the page is created
        val model = images[position]
        imageLayout.findViewById<ImageView>(R.id.ivBanner).setOnClickListener {
            // A null or empty target_id ignores taps. Codes are lowercased first, so "P" and "p"
            // both open product detail. b or c opens a product fragment in HomeActivity, e opens a
            // web view with the banner name as title, and any other code does nothing.
            if (model?.target_id?.isEmpty() == false) {
                if (model.target?.lowercase() == "b" || model.target?.lowercase() == "c") {
                    (mActivity as HomeActivity).loadHomeProductFragment(
                        model.target_id.toString(),
                        model.name ?: "",
                        "home", "", ""
                    )
                } else if (model.target?.lowercase() == "p") {
                    val intent = Intent(mActivity, ProductDetailActivity::class.java)
                    intent.putExtra("productID", model.target_id ?: "")
                    mActivity.startActivity(intent)
                } else if (model.target?.lowercase() == "e") {
                    val intent = Intent(mActivity, WebViewActivity::class.java)
                    intent.putExtra("value", model.target_id ?: "")
                    intent.putExtra("strTitle", model.name ?: "")
                    mActivity.startActivity(intent)
                }
            }
        }
        return imageLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the root that instantiateItem added and returned.
        container.removeView(`object` as RelativeLayout)
    }
}
