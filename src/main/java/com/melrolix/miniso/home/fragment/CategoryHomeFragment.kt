/*
 * Loads the category tree once the view exists and builds one ViewPager2 page and one TabLayout
 * tab for each child category. The call order is onViewCreated, then initializeFields, which must
 * set mActivity first, then getHomeData, whose successful response goes to setData. The request's
 * Disposable is shared with onDestroyView, which cancels it. currentTabCode tracks the id of the
 * tab the user last selected.
 */
package com.melrolix.miniso.home.fragment

import android.app.Dialog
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
import com.melrolix.miniso.home.adapter.CategoryViewPagerAdapter
import com.melrolix.miniso.shops.model.CategoryResponseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CategoryHomeFragment : Fragment() {
    private var disposable: Disposable? = null
    /**
     * This is set in initializeFields. The cast throws if the host activity is not a HomeActivity.
     */
    private lateinit var mActivity: HomeActivity
    private var skeletonProgressDialog: Dialog? = null
    private var arrCategories=ArrayList<CategoryResponseModel?>()
    /**
     * This holds the selected category's id as text. It stays empty until a tab-selected event
     * arrives.
     */
    var currentTabCode: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeFields must run before getHomeData, because the request and hideLoading both
        // read the lateinit mActivity.
        initializeFields()
        setFonts()
        getHomeData()
    }



    private fun initializeFields() {
        mActivity = activity as HomeActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    private fun setFonts() {

    }

    private fun getHomeData() {
        // 0 means no connection
        if (NetworkUtil.getConnectivityStatus(mActivity) != 0) {

            // The path carries the current language as a query value. The call runs on the IO
            // scheduler and its result is handled on the main thread, so setData can touch views.
            disposable = Global.getApiService().categoriesApi("category/2?lang=" + Global.getLanguage(mActivity)).subscribeOn(
                Schedulers.io()
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result != null) {
                        // Both the success branch and the null branch dismiss the host's progress
                        // dialog before showing data or an error snackbar.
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
                }, { _ ->
                    hideLoading()
                    Global.showSnackBar(
                        mActivity,
                        resources.getString(R.string.error),
                        requireView().findViewById(R.id.rootView)
                    )
                })
        }
    }

    private fun setData(result: CategoryResponseModel) {

        // A null or empty children list leaves arrCategories empty, so no tabs or pages are built.
        // It is cleared first, since a rebuilt view fetches the categories again.
        arrCategories.clear()
        if (result.children_data != null && result.children_data.isNotEmpty()){
            arrCategories.addAll(result.children_data)
        }

        val categoryViewPagerAdapter = CategoryViewPagerAdapter(mActivity, arrCategories)
        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).setAdapter(categoryViewPagerAdapter)
        // With saving through the parent hierarchy turned off, the pager does not restore its own
        // saved state when the view is recreated.
        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).isSaveFromParentEnabled = false

        // Keeps every category page alive. With 5 categories, all 5 stay created; ViewPager2 takes
        // no limit below 1.
        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).offscreenPageLimit = arrCategories.size.coerceAtLeast(1)
        // Swiping is turned off, so pages change only through the tabs.
        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).isUserInputEnabled = false
        requireView().findViewById<TabLayout>(R.id.tabLayout).isTabIndicatorFullWidth = true

        requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).adapter = categoryViewPagerAdapter

        TabLayoutMediator(
            requireView().findViewById(R.id.tabLayout),
            requireView().findViewById(R.id.viewPagerCategory),
            TabLayoutMediator.TabConfigurationStrategy {
                    tab: TabLayout.Tab, position: Int ->
                tab.text = categoryViewPagerAdapter.getPageTitle(position)
                // This strategy runs once for each tab as the mediator creates it. Each run also
                // moves the pager to the item given by the adapter's getItemId(0).
                requireView().findViewById<ViewPager2>(R.id.viewPagerCategory).setCurrentItem(categoryViewPagerAdapter.getItemId(0).toInt())
            }).attach()

        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab position indexes arrCategories directly. A null category entry makes the
                // id expression null, and toString turns it into the text "null".
                currentTabCode = arrCategories[tab!!.position]?.id.toString()

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

    }



    override fun onResume() {
        super.onResume()
        if (currentTabCode.length == 0) {

        } else {

        }
    }
    /**
     * Loading is shown and hidden by the host HomeActivity, not by this fragment.
     */
    private fun hideLoading() {
        mActivity.hideProgressDialog()
    }



    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    /**
     * Disposing stops a late response from calling hideLoading or requireView after the fragment's
     * view is gone. A rebuilt view fetches the categories again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (disposable != null && !disposable!!.isDisposed)
            disposable!!.dispose()
    }
}
