/*
 * Builds its whole screen in code: a black ViewPager whose adapter creates one ImageView per URL
 * when a page is needed and removes it when that page is dropped. The start page comes from the
 * intent.
 */
package com.melrolix.miniso.helper

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * Full-screen product images, swiped one by one. Extras: "arrayOfImages" (ArrayList of URLs) and
 * "currentPosition" (the first page, as a String).
 */
class ImageViewer : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val images = intent.getSerializableExtra("arrayOfImages") as? ArrayList<String> ?: ArrayList()
        val pager = ViewPager(this)
        // ViewPager needs an id to save and restore its state, so this view built in code gets a
        // generated one.
        pager.id = View.generateViewId()
        pager.setBackgroundColor(Color.BLACK)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size

            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val imageView = ImageView(this@ImageViewer)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                Global.loadImagesUsingGlide(this@ImageViewer, images[position], imageView)
                return imageView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(`object` as View)
            }
        }
        // A missing or non-numeric position opens the first page.
        pager.currentItem = intent.getStringExtra("currentPosition")?.toIntOrNull() ?: 0
        setContentView(pager)
    }
}
