/*
 * Wraps a Contact as a FlexibleAdapter row that can be filtered by name and toggled by tapping. On
 * bind it fills in the name and avatar, builds a grey ring and a green filled mark, and turns the
 * mark to match contact.selected. A tap flips the flag on the shared Contact, reports the new
 * state through ContactPickerActivity.selectItem, and animates the mark. The state lives in the
 * Contact, so a recycled view shows the right mark when it is bound again.
 */
package nl.brileto.designtest.contactpicker

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.utilities.AppColor

class ContactItem(val contact: Contact, val contact_pickerActivity: ContactPickerActivity) : ContactAbstractItem(), IFilterable {

	override fun filter(constraint: String?): Boolean {
		// A null constraint keeps the row; otherwise a case-insensitive substring check runs, so
		// "ann" matches "Joanna".
		return contact.name.contains(constraint ?: return true, true)
	}

	override fun equals(obj: Any?): Boolean {
		return if (obj is ContactItem) contact == obj.contact else false
	}

	override fun hashCode(): Int {
		// Contact is a data class whose equality covers the var selected flag, so a toggled item
		// no longer equals or hashes like one built from the unselected contact.
		return contact.hashCode()
	}

	override fun getLayoutRes(): Int {
		return R.layout.activity_contact_picker_contact
	}

	override fun createViewHolder(adapter: FlexibleAdapter<out IFlexible<*>>?, inflater: LayoutInflater?, parent: ViewGroup?): MyViewHolder {
		val view = inflater!!.inflate(layoutRes, parent, false)
		return MyViewHolder(view, adapter!!)
	}


	override fun bindViewHolder(adapter: FlexibleAdapter<out IFlexible<*>>?, oldholder: MyViewHolder?, position: Int, payloads: MutableList<Any>?) {
		oldholder?.let {
			val holder: MyViewHolder = oldholder
			(holder.view.findViewById(R.id.name) as TextView).text = contact.name

			// Uses the placeholder drawable when thumb is null, empty or only whitespace.
			if (contact.thumb != null && !contact.thumb.isNullOrBlank()) {
				(holder.view.findViewById(R.id.imageView) as ImageHolder).setImage(contact.thumb!!)
			} else {
				(holder.view.findViewById(R.id.imageView) as ImageHolder).setImageResource(R.drawable.placeholder)
			}

			// Passing 0 skips the duration override, so the mark turns to the current state with
			// the animators' own default length.
			holder.animateCheckbox(0)

			// The ring and the mark are both ovals with a 4-pixel grey stroke; only the mark gets
			// the green fill.
			val checkmarkBackground = GradientDrawable()
			checkmarkBackground.setStroke(4,AppColor.classi_grey.toInt())
			checkmarkBackground.shape = GradientDrawable.OVAL
			(holder.view.findViewById(R.id.checkmark_holder) as FrameLayout).background = checkmarkBackground

			val checkMarkDrawable = GradientDrawable()
			checkMarkDrawable.setStroke(4, AppColor.classi_grey.toInt())
			checkMarkDrawable.setColor(AppColor.classi_green.toInt())
			checkMarkDrawable.shape = GradientDrawable.OVAL
			(holder.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout).background = checkMarkDrawable

			holder.animateCheckbox(0)
			holder.view.setRipple(AppColor.transparent(), AppColor.black())
			(holder.view.findViewById(R.id.checkmark) as ImageHolder).setIcon("md-check", 10, AppColor.white())
			// The flag flips before selectItem is called, so the activity receives the new state;
			// -1 also keeps the default animation length.
			holder.view.setOnClickListener {
				contact.selected = !contact.selected
				contact_pickerActivity.selectItem(contact, contact.selected)
				holder.animateCheckbox(-1)
			}

		}
	}

	/**
	 * Turns the mark holder on both X and Y, to 0 degrees (facing, visible) when selected or to 90
	 * degrees (edge-on, hidden) when not.
	 */
	private fun MyViewHolder.animateCheckbox(duration: Long) {
		val animatorSet: AnimatorSet
		if (contact.selected) {
			val frontAnimator = ObjectAnimator.ofFloat(this.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout,
					"rotationX", 0.0f)
			val backAnimator = ObjectAnimator.ofFloat(this.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout, "rotationY", 0.0f)
			animatorSet = AnimatorSet()
			animatorSet.playTogether(frontAnimator, backAnimator)

		} else {


			val frontAnimator = ObjectAnimator.ofFloat(this.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout,
					"rotationX", 90.0f)
			val backAnimator = ObjectAnimator.ofFloat(this.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout, "rotationY", 90.0f)
			animatorSet = AnimatorSet()
			animatorSet.playTogether(frontAnimator, backAnimator)
		}
		// Only a positive value overrides the length; 0 or a negative value leaves the default in
		// place.
		if (duration > 0) {
			animatorSet.duration = duration
		}
		animatorSet.start()

	}
}
