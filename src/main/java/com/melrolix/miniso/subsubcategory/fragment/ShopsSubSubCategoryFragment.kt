/*
 * Shows a banner image and a vertical list of the child categories of one category passed in the
 * fragment arguments. onViewCreated sets up the views and an adapter that shares
 * arrListSubCategory, but the list is only filled in onHiddenChanged when the fragment is shown.
 * That method reads "categoryModel" from the arguments and rebuilds the list. Tapping a row that
 * has no children, or tapping the banner, asks HomeActivity to open the product listing for that
 * category with the "subSubCategory" type.
 */
package com.melrolix.miniso.subsubcategory.fragment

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
import com.melrolix.miniso.subsubcategory.adapter.ShopsSubSubCategoryAdapter
import com.melrolix.miniso.subsubcategory.interfaces.ShopSubSubCategoryInterface
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_shops_subcategory.*

class ShopsSubSubCategoryFragment : Fragment() {

    private var adapterSubCategoryListing: ShopsSubSubCategoryAdapter? = null
    private var disposable: Disposable? = null
    // The same list instance is handed to the adapter, so it is refilled in place with clear and
    // addAll rather than reassigned.
    private var arrListSubCategory: ArrayList<CategoryResponseModel> = ArrayList(0)

    /* Interface object */
    private val shopSubSubCategoryInterface: ShopSubSubCategoryInterface = object : ShopSubSubCategoryInterface {
        override fun onSubSubCategoryClickEvent(type: String, position: Int) {
            when (type) {
                "subCategoryClick" -> {
                    // Only leaf categories, whose children_data is null or empty, open products; a
                    // tap on a category that has children does nothing here.
                    if (arrListSubCategory[position]?.children_data == null || arrListSubCategory[position]?.children_data!!.isEmpty()
                    ) {
                        // A null id becomes the string "null" through toString, and a null name
                        // becomes an empty string.
                        mActivity.loadHomeProductFragment(arrListSubCategory[position]?.id.toString(), arrListSubCategory[position]?.name ?: "", "subSubCategory", "", "")
                    }
                }
            }
        }
    }

    private var categoryModel: CategoryResponseModel? = null

    private var isVisited = false
    // Set in initializeFields, which runs from onViewCreated before any click can reach the
    // handler or the banner.
    private lateinit var mActivity: HomeActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_shops_subcategory, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeFields()
        setFonts()
        onClickListeners()
    }

    private fun onClickListeners() {

    }

    private fun initializeFields() {
        mActivity = activity as HomeActivity

        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Global.getDimension(mActivity, 100))
        params.setMarginStart(Global.getDimension(mActivity, 10))
        params.setMarginEnd(Global.getDimension(mActivity, 10))
        params.topMargin = Global.getDimension(mActivity, 10)
        params.bottomMargin = Global.getDimension(mActivity, 10)
        imgCategories.layoutParams = params

        val layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        rvSubCategory.layoutManager = layoutManager
        adapterSubCategoryListing = ShopsSubSubCategoryAdapter(arrListSubCategory, shopSubSubCategoryInterface)
        rvSubCategory.adapter = adapterSubCategoryListing
        rvSubCategory.isNestedScrollingEnabled = false
    }

    private fun setFonts() {
        txtShopByProduct.typeface = Global.fontBold
    }

    private fun subCategoryListing() {
        // Does nothing until categoryModel has been set; clearing first keeps repeated calls from
        // appending duplicates.
        if (categoryModel != null) {
            arrListSubCategory.clear()
            Global.loadImagesUsingGlide(mActivity, categoryModel?.banner_image_url, imgCategories)
            imgCategories.setOnClickListener {
                // The banner opens the first child's products under its parentCategoryName; with
                // an empty list get(0) throws, the empty catch swallows it, and the tap does
                // nothing.
                try {
                    mActivity.loadHomeProductFragment(
                        arrListSubCategory.get(0)?.id.toString(),
                        arrListSubCategory.get(0)?.parentCategoryName ?: "", "subSubCategory", "", ""
                    )
                } catch (e: Exception) {
                }
            }
            if (categoryModel?.children_data != null) {
                arrListSubCategory.addAll(categoryModel?.children_data!!)
            }
            adapterSubCategoryListing?.notifyDataSetChanged()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs every time the fragment is shown, so the list is rebuilt from the arguments each
        // time; without the argument the list stays as it was.
        if (!hidden) {
            if (arguments?.containsKey("categoryModel") == true) {
                categoryModel = arguments?.get("categoryModel") as CategoryResponseModel
                subCategoryListing()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (disposable != null && !disposable!!.isDisposed)
            disposable?.dispose()

    }
}
