/*
 * Shows shop categories as tabs over a ViewPager2 of ShopsFragment pages. Once the view exists, it
 * takes the HomeActivity host and, if NetworkUtil reports a nonzero status, requests the category
 * tree on an io thread and handles the reply on the main thread. On success, setData fills the
 * shared arrCategories list, builds the pager adapter on it and links the TabLayout through
 * TabLayoutMediator. A null reply or an error shows an error snackbar instead. The host's progress
 * dialog is hidden in every reply path, and the request is disposed when the view is destroyed.
 */
package com.melrolix.miniso.shops.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.melrolix.miniso.R
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil
import com.melrolix.miniso.home.activity.HomeActivity
import com.melrolix.miniso.shops.adapter.ShopCategoryViewPagerAdapter
import com.melrolix.miniso.shops.model.CategoryResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CategoryShopFragment : Fragment() {
    private lateinit var mActivity: HomeActivity
    private var disposable: Disposable? = null
    private var skeletonProgressDialog: Dialog? = null
    private var arrCategories: ArrayList<CategoryResponseModel?> = ArrayList(0)
    /**
     * Id of the most recently selected tab's category; it stays empty until a tab is selected.
     */
    var currentTabCode: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before getCategoryData, which reads the lateinit mActivity.
        initializeFields()
        setFonts()
        getCategoryData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    private fun setFonts() {
    }

    private fun initializeFields() {
        // The host must be a HomeActivity, or this cast fails.
        mActivity = activity as HomeActivity
    }


    private fun getCategoryData() {
        // With a zero status no request is sent, so neither data nor an error is shown and the
        // progress dialog is left as it is.
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {
            disposable = Global.getApiService().categoriesApi("category/2?lang=" + Global.getLanguage(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (result != null) {
                            // Loading is hidden before the pages are built; observeOn delivers
                            // this callback on the main thread, where the views are changed.
                            hideLoading()
                            setData(result)
                        } else {
                            hideLoading()
                            Global.showSnackBar(
                                mActivity,
                                resources.getString(R.string.error),
                                requireView().findViewById(R.id.rootView)
                            )
                        }
                    },
                    { error ->
                        hideLoading()
                        Global.showSnackBar(
                            mActivity,
                            resources.getString(R.string.error),
                            requireView().findViewById(R.id.rootView)
                        )
                    }
                )
        }
    }

    private fun setData(result: CategoryResponseModel) {
        // Children replace the list, which a rebuilt view fetches again. Missing or empty children
        // leave no pages.
        arrCategories.clear()
        if (result.children_data != null && !result.children_data.isEmpty()) {
            arrCategories.addAll(result.children_data)
        }
        // The adapter keeps arrCategories itself, so the list must be filled before this point.
        val adapter =
            ShopCategoryViewPagerAdapter(
                mActivity,
                arrCategories
            )

        // set adapter to view pager
        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).adapter = adapter
        // The pager's state is not saved or restored along with the parent view hierarchy.
        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).setSaveFromParentEnabled(false);
        // Keeps every category page alive, e.g. 6 categories keep 6 fragments; ViewPager2 takes no
        // limit below 1.
        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).offscreenPageLimit =
            arrCategories.size.coerceAtLeast(1)
        // Swiping is turned off, so pages change only through tab selection.
        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).isUserInputEnabled = false

        //setting TabLayout
        requireView().findViewById<TabLayout>(R.id.tabLayout).isTabIndicatorFullWidth = true

        // attach runs the strategy once per page. Each call labels a tab with its category name
        // and moves the pager to page 0's item id, which the default FragmentStateAdapter id makes
        // position 0.
        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.viewPagerCategory),
            TabLayoutMediator.TabConfigurationStrategy { tab, pos ->
                tab.text = adapter.getPageTitle(pos)
                requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).setCurrentItem(
                    adapter.getItemId(0).toInt()
                )
            }).attach()

        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // The tab must be non-null; its position indexes arrCategories, which follows
                    // the pager order.
                    currentTabCode = arrCategories[tab?.position!!]?.id.toString()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
    }

    private fun hideLoading() {
        // Delegates to the host activity's progress dialog.
        mActivity.hideProgressDialog()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onResume() {
        super.onResume()
        if (currentTabCode.isNotEmpty()) {
        }


    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending request so its callbacks aren't delivered after the fragment's view is
        // destroyed. A rebuilt view fetches the categories again.
        if (disposable != null && !disposable!!.isDisposed()) {
            disposable!!.dispose();
        }
    }


}
