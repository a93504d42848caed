/*
 * Supplies the alphabet section header rows for a FlexibleAdapter contact list. A header matches
 * search text against its letter, counts as equal to any other header with the same letter,
 * inflates the header layout and writes the letter into its text view on each bind.
 */
package nl.brileto.designtest.contactpicker

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

import nl.brileto.designtest.R

class ContactHeader(val letter: String) : ContactAbstractItem(), IFilterable {

	override fun filter(constraint: String?): Boolean {
		// A null constraint returns true straight from the function, so every header stays
		// visible; otherwise the match ignores case, so "a" keeps header "A".
		return letter.contains(constraint ?: return true, true)
	}

	override fun equals(obj: Any?): Boolean {
		return if (obj is ContactHeader) letter == obj.letter else false
	}

	override fun hashCode(): Int {
		return letter.hashCode()
	}

	override fun getLayoutRes(): Int {
		return R.layout.activity_contact_picker_header
	}

	override fun createViewHolder(adapter: FlexibleAdapter<out IFlexible<*>>?, inflater: LayoutInflater?, parent: ViewGroup?): MyViewHolder {
		val view = inflater!!.inflate(layoutRes, parent, false)
		return MyViewHolder(view, adapter!!)
	}

	override fun bindViewHolder(adapter: FlexibleAdapter<out IFlexible<*>>?, oldHolder: MyViewHolder?, position: Int, payloads: MutableList<Any>?) {
		oldHolder?.let{
			val holder: MyViewHolder = oldHolder
			(holder.view.findViewById(R.id.headername) as TextView).text = letter
		}
	}
}
