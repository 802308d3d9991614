/*
 * Supplies product image pages to a ViewPager, one inflated banner per URL, and opens ImageViewer
 * when a banner is tapped. instantiateItem adds the page to the pager and returns it as the page
 * key, isViewFromObject matches by identity, and destroyItem removes the same view. The page root
 * must therefore be a RelativeLayout, and mActivity must be a non-null Activity.
 */
package com.melrolix.miniso.product_detail.adapter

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
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.ImageViewer

class ProductDetailBannerAdapter(val mActivity: Context?, val arrListImages: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int {
        return arrListImages.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object` as RelativeLayout
    }

    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val mainLayout = (mActivity as Activity).layoutInflater.inflate(
            R.layout.viewpager_product_details_banner,
            null
        )
        (view as ViewPager).addView(mainLayout)


        var imageUrl=arrListImages.get(position).replace("s3.minisokw.com","minisokw.com")

        Global.loadImagesUsingGlide(mActivity,imageUrl,mainLayout.findViewById<ImageView>(R.id.ivBanner))


        mainLayout.findViewById<ImageView>(R.id.ivBanner).setOnClickListener {
            var intentImageViewer= Intent(mActivity,ImageViewer::class.java)
            // The viewer receives the unrewritten URL list, with the tapped index sent as a String
            // rather than an Int.
            intentImageViewer.putExtra("arrayOfImages",arrListImages)
            intentImageViewer.putExtra("currentPosition",position.toString())
            mActivity.startActivity(intentImageViewer)
        }
        return mainLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as RelativeLayout)
    }
}
