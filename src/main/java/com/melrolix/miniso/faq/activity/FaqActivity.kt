/*
 * Shows FAQ sections fetched over the network and opens CmsQuestionAnsActivity for the tapped one.
 * onCreate sets up the toolbar and the RecyclerView and its adapter, then calls getFaqs. getFaqs
 * shows a shimmer skeleton while an RxJava request runs on the io scheduler, and its result
 * arrives on the main thread. The adapter and the click callback share arrListSections, so the
 * success handler refills that list and notifies the adapter. The subscription is held in
 * disposable until onDestroy.
 */
package com.melrolix.miniso.faq.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.melrolix.miniso.R
import com.melrolix.miniso.faq.adapter.FaqSectionAdapter
import com.melrolix.miniso.faq.interfaces.CmsQuestionAnswerInterface
import com.melrolix.miniso.faq.model.Faq
import com.melrolix.miniso.helper.BaseActivity
import com.melrolix.miniso.helper.Global
import com.melrolix.miniso.helper.NetworkUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_faq.*

class FaqActivity : BaseActivity() {

    private lateinit var adapterSections: FaqSectionAdapter
    // The same list instance is handed to the adapter, so it is changed in place rather than
    // reassigned.
    private var arrListSections = ArrayList<Faq>()

    private var disposable: Disposable? = null
    private var progressDialog: Dialog? = null

    private val interfaceCms = object : CmsQuestionAnswerInterface {
        // position indexes arrListSections directly, and the chosen Faq is passed whole under the
        // "section" extra.
        override fun onItemClick(type: String, position: Int) {
            val intent = Intent(this@FaqActivity, CmsQuestionAnsActivity::class.java)
            intent.putExtra("section", arrListSections[position])
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        initializeToolbar()
        initializeFields()
        setFonts()
        onClickListeners()

        // Runs last because the success callback uses adapterSections, which initializeFields
        // assigns.
        getFaqs()
    }

    private fun initializeToolbar() {
        Global.setBackArrowColor(
            this,
            findViewById(R.id.ivArrow),
            findViewById(R.id.linBackArrow),
            findViewById(R.id.ivToolbarHeader),
            findViewById(R.id.txtToolbarHeader)
        )
        txtToolbarHeader.text = resources.getString(R.string.frequently_asked_questions)

        // A caller-supplied "strTitle" extra replaces the default header set just above.
        if (intent.hasExtra("strTitle")) {
            txtToolbarHeader.text = intent.getStringExtra("strTitle");
        }
    }

    private fun initializeFields() {
        val layoutmanager = LinearLayoutManager(this)
        adapterSections = FaqSectionAdapter(arrListSections, interfaceCms)
        rvCms.layoutManager = layoutmanager
        rvCms.adapter = adapterSections
    }

    private fun setFonts() {
        txtToolbarHeader.typeface = Global.getFontNavBar()
    }

    private fun onClickListeners() {
        linBackArrow.setOnClickListener { onBackPressed() }
    }

    private fun showAppSkeleton() {
        shimmerFaq.visibility = View.VISIBLE
        // The list is hidden here and becomes visible again only when getFaqs receives a non-empty
        // faqs list.
        rvCms.visibility = View.GONE
        shimmerFaq.startShimmer()
        showSkeletonDialog()
    }

    private fun hideAppSkeleton() {
        shimmerFaq.visibility = View.GONE
        shimmerFaq.stopShimmer()
        hideSkeletonProgressDialog()
    }

    private fun getFaqs() {
        // When the status is 0, nothing is requested, so neither the skeleton nor an error
        // snackbar appears.
        if (NetworkUtil.getConnectivityStatus(this) != 0) {
            this.showAppSkeleton()
            disposable = Global.getApiService()
                .getFaq("faq?lang=" + Global.getLanguage(this))
                .subscribeOn(Schedulers.io())
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribe({ result ->
                    if (result != null) {
                        hideAppSkeleton()
                        // Clearing before adding keeps a repeated load from duplicating sections;
                        // if faqs is null or empty, the list stays hidden.
                        arrListSections.clear()
                        if ((result[0].faqs != null) && result[0].faqs.isNotEmpty()) {
                            rvCms.visibility = View.VISIBLE
                            arrListSections.addAll(result[0].faqs)
                            adapterSections.notifyDataSetChanged()
                        }
                    } else {
                        hideAppSkeleton()
                        Global.showSnackBar(
                            this,
                            resources.getString(R.string.error),
                            linMainHolder
                        )
                    }
                }, { error ->
                    hideAppSkeleton()
                    // Any error from the stream ends here, removing the skeleton and showing the
                    // same generic error as a null result.
                    Global.showSnackBar(
                        this,
                        resources.getString(R.string.error),
                        linMainHolder
                    )
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing keeps the pending request's callbacks from touching this activity's views
        // after it is destroyed.
        if (disposable != null && disposable?.isDisposed == false) {
                disposable?.dispose()
        }
    }
}
