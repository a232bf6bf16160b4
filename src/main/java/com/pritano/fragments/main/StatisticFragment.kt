/*
 * Shows a statistic as a chart plus three numbers. The injected navigation helper is needed by the
 * click listener, so injection happens in onAttach, before onViewCreated runs. onViewCreated looks
 * up the views and then subscribes to the data view model's statistic. Each emitted entity goes
 * through showStatistic, which writes the same three counts to the chart and to the text views.
 */
package com.pritano.fragments.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pritano.R
import com.pritano.entities.StatisticEntity
import com.pritano.fragments.base.BaseFragment
import com.pritano.helpers.NavigationHelper
import com.pritano.views.BottomNavigationBarView
import com.pritano.views.StatisticChartView
import javax.inject.Inject

class StatisticFragment : BaseFragment() {

    @Inject
    lateinit var navigationHelper: NavigationHelper

    /**
     * Nullable because the views exist only after onViewCreated; findViewById gives null for an id
     * missing from the layout, and the safe calls in showStatistic then skip that view.
     */
    private var vChartView: StatisticChartView? = null
    private var tvUploaded: TextView? = null
    private var tvWithoutProblems: TextView? = null
    private var tvDiagnosedProblems: TextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before onViewCreated, because the click listener there reads the lateinit
        // navigationHelper, which throws if it is still unset.
        applicationComponent.inject(this)
    }

    /**
     * The observer is tied to the view's lifecycle, so each new view gets the current statistic.
     * LiveData delivers only once the view is started, after onViewCreated has looked up the views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_statistic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vChartView = view.findViewById(R.id.v_chart)
        tvUploaded = view.findViewById(R.id.tv_photos_uploaded_value)
        tvWithoutProblems = view.findViewById(R.id.tv_photos_without_problems_value)
        tvDiagnosedProblems = view.findViewById(R.id.tv_photos_diagnosed_problems_value)
        // Tapping the statistic background acts like pressing the HISTORY item of the bottom
        // navigation bar.
        view.findViewById<View>(R.id.v_stat_bg).setOnClickListener { navigationHelper.performBottomNavigationClick(BottomNavigationBarView.Item.HISTORY) }
        dataViewModel.getStatistic().observe(viewLifecycleOwner, { showStatistic(it) })
    }

    private fun showStatistic(entity: StatisticEntity) {
        // The chart takes uploaded, without-problems and diagnosed counts in that order; for
        // example 10, 7, 3 gives a chart of those values and the texts "10", "7", "3".
        vChartView?.setData(entity.uploadedCount, entity.withoutProblemsCount, entity.diagnosedProblems)
        tvUploaded?.text = entity.uploadedCount.toString()
        tvWithoutProblems?.text = entity.withoutProblemsCount.toString()
        tvDiagnosedProblems?.text = entity.diagnosedProblems.toString()
    }
}
