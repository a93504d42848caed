package nl.brileto.designtest.contactpicker

import android.support.v7.widget.RecyclerView
import android.view.View

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * Holds one inflated row; the items look up their views in [view] when they bind.
 */
class MyViewHolder(val view: View, val adapter: FlexibleAdapter<out IFlexible<*>>) : RecyclerView.ViewHolder(view)
