/*
 * Lists domain Report entries, one row each with the evaluator name and the date, and forwards row
 * taps to onItemClicked.
 */
package de.galveno.egmmobil.lib.corona.ui.officer.report

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.galveno.egmmobil.lib.R
import de.galveno.egmmobil.lib.corona.domain.entity.Report

class ReportAdapter : RecyclerView.Adapter<ReportHolder>(), ReportHolder.ClickListener {

	/**
	 * The imported domain Report takes precedence over this package's Report state class.
	 * Assigning a new list redraws every row.
	 */
	var reportList: List<Report> = emptyList()
		set(value) {
			field = value
			notifyDataSetChanged()
		}

	var onItemClicked: ((Report) -> Unit)? = null

	override fun getItemCount(): Int {
		return reportList.size
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_report, parent, false)
		return ReportHolder(view, this)
	}

	override fun onBindViewHolder(holder: ReportHolder, position: Int) {
		reportList.getOrNull(position)?.let {
			holder.name.text = it.evaluatorName
			holder.reportDate.text = it.date
		}
	}

	/**
	 * getOrNull drops positions outside the list, such as -1, so a stale tap does nothing.
	 */
	override fun onClick(position: Int) {
		reportList.getOrNull(position)?.let { onItemClicked?.invoke(it) }
	}
}
