/*
 * Shows one category's banner image and a vertical list of its child categories, and routes taps
 * to HomeActivity either to open products or to go a level deeper. onViewCreated only sizes the
 * banner view. The list is filled when onHiddenChanged reports the fragment shown and the
 * arguments hold a "categoryModel" entry. subCategoryListing refills arrListSubCategory, which is
 * the list the adapter reads, and shopSubCategoryInterface receives row taps and looks up the same
 * list by position.
 */
package com.melrolix.miniso.subcategories.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.shops.model.CategoryResponseModel
import com.melrolix.miniso.subcategories.adapter.ShopsSubCategoryAdapter
import com.melrolix.miniso.subcategories.interfaces.ShopSubCategoryInterface
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_shops_subcategory.*

class ShopsSubCategoryFragment : Fragment() {
    private var categoryModel: CategoryResponseModel? = null
    private lateinit var mActivity: HomeActivity
    private var isVisited = false
    // This is the same list object the adapter holds, so it is cleared and refilled in place
    // rather than replaced.
    private var arrListSubCategory = ArrayList<CategoryResponseModel>(0)
    private var adapterSubCategoryListing: ShopsSubCategoryAdapter? = null
    private var disposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shops_subcategory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun initializeFields() {
        // The host must be HomeActivity or this cast throws; the banner gets full width, with its
        // height and four margins taken from Global.getDimension.
        mActivity = activity as HomeActivity
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            Global.getDimension(mActivity, 100)
        )
        layoutParams.marginStart = Global.getDimension(mActivity, 10)
        layoutParams.marginEnd = Global.getDimension(mActivity, 10)
        layoutParams.topMargin = Global.getDimension(mActivity, 10)
        layoutParams.bottomMargin = Global.getDimension(mActivity, 10)
        imgCategories.layoutParams = layoutParams
    }

    private fun setFonts() {
        txtShopByProduct.typeface = Global.fontBold
    }

    private fun onClickListeners() {

    }

    private fun subCategoryListing() {
        // Clearing the list and notifying the current adapter first empties the rows even when
        // categoryModel is null; when a model is present, a new adapter is built on every call.
        arrListSubCategory.clear()
        adapterSubCategoryListing?.notifyDataSetChanged()
        if (categoryModel != null) {
            Global.loadImagesUsingGlide(mActivity, categoryModel!!.banner_image_url, imgCategories)
            // The banner opens products for the first child, labelled with its parentCategoryName.
            // With no children, indexing entry 0 throws, and the empty catch turns the tap into a
            // no-op.
            imgCategories.setOnClickListener {
                try {
                    mActivity.loadHomeProductFragment(
                        arrListSubCategory[0]?.id.toString(),
                        arrListSubCategory[0]?.parentCategoryName ?: "",
                        "subCategory", "", ""
                    )
                } catch (ex: Exception) {

                }
            }
            if (categoryModel?.children_data != null && categoryModel?.children_data!!.isNotEmpty()) {
                arrListSubCategory.addAll(categoryModel!!.children_data!!)
            }
            val layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            rvSubCategory.layoutManager = layoutManager
            adapterSubCategoryListing =
                ShopsSubCategoryAdapter(arrListSubCategory, shopSubCategoryInterface)
            rvSubCategory.adapter = adapterSubCategoryListing
            rvSubCategory.isNestedScrollingEnabled = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // onHiddenChanged fires on show/hide transactions, so the list reloads from the
            // arguments each time the fragment is shown again; the cast assumes the stored value
            // is a CategoryResponseModel.
            if (arguments != null && arguments!!.containsKey("categoryModel")) {
                this.categoryModel = arguments!!["categoryModel"] as CategoryResponseModel
                subCategoryListing()
            }
        }
    }

    private val shopSubCategoryInterface = object : ShopSubCategoryInterface {
        override fun onSubCategoryClickEvent(type: String, position: Int) {
            if (type == "subCategoryClick") {
                // A child with null or empty children_data is a leaf, so the tap opens products
                // for it by its id and name.
                if (arrListSubCategory[position]?.children_data.isNullOrEmpty()) {
                    mActivity.loadHomeProductFragment(
                        arrListSubCategory[position]?.id.toString(),
                        arrListSubCategory[position]?.name ?: "",
                        "subCategory", "", ""
                    )
                } else {
                    val childrenData = arrListSubCategory[position]?.children_data
                    // Prepend an entry for the whole category unless the first child already is one
                    if (arrListSubCategory[position]?.children_data?.get(0)?.isAllData == false && childrenData != null) {
                        // The new entry is built from the tapped category's own fields, plus the
                        // R.string.all_cat_name string, a true flag and two nulls. It is inserted
                        // into that category's children_data list itself, so it stays there for
                        // later taps, which see it as the first child. A first child whose
                        // isAllData is null fails the == false test and also gets no insertion.
                        childrenData.add(
                            0,
                            CategoryResponseModel(
                                arrListSubCategory[position]?.id,
                                arrListSubCategory[position]?.parent_id,
                                mActivity.resources.getString(
                                    R.string.all_cat_name
                                ),
                                arrListSubCategory[position]?.is_active,
                                arrListSubCategory[position]?.position,
                                null,
                                arrListSubCategory[position]?.product_count,
                                arrListSubCategory[position]?.image,
                                arrListSubCategory[position]?.banner_image_url,
                                arrListSubCategory[position]?.thumbnail_image,
                                null,
                                true,
                                arrListSubCategory[position]?.name
                            )
                        )
                    }
                    // The tapped category is passed to the next level, now carrying the extra
                    // first child if one was inserted.
                    mActivity.loadShopSubSubCategoryFragment(arrListSubCategory[position])
                }
            }
        }
    }
}
