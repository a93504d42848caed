/*
 * Wraps one input field whose kind is decided by the runtime type of the parsed input data: the
 * init block picks the matching particle class, and later steps are handed to it. configureView
 * has the particle draw the title and, after clearing the value holder, the value, and routes
 * clicks on the whole row to it. Attach and detach call its reload and destroy hooks after the
 * base class, and formData lets it add to the base form data. An input type with no matching
 * particle, or no input at all, leaves type null, so the row only logs an error and shows "--" as
 * its title.
 */
package nl.brileto.designtest

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.classiwidgets.classi_input.AddressParticle
import nl.brileto.designtest.classiwidgets.classi_input.BaseParticle
import nl.brileto.designtest.classiwidgets.classi_input.CheckboxParticle
import nl.brileto.designtest.classiwidgets.classi_input.DatetimeParticle
import nl.brileto.designtest.classiwidgets.classi_input.PhonenumberParticle
import nl.brileto.designtest.classiwidgets.classi_input.SelectParticle
import nl.brileto.designtest.classiwidgets.classi_input.StopsafterParticle
import nl.brileto.designtest.classiwidgets.classi_input.TextParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputAddressParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputCheckboxParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputDatetimeParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputPhonenumberParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputSelectParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputStopsafterParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputTextParticle
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog

import org.jetbrains.anko.find
import org.jetbrains.anko.onClick
import org.json.JSONException
import org.json.JSONObject

class ClassiInputWidget @Throws(JSONException::class)
constructor(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiInputWidget(obj)

    /**
     * Mixes the input's hash into the base hash so a change to the input data changes contentHash;
     * a missing input adds 0.
     */
    override var contentHash: Int = (data.input?.hashCode() ?: 0) + super.contentHash

    val type: BaseParticle<DataStructureClassiInputParticle>?

    init {

        // Each branch smart-casts data.input to its data class for the particle's constructor;
        // null and unlisted types fall to else.
        when (data.input) {
            is DataStructureClassiInputTextParticle -> type = TextParticle(this, data.input) as? BaseParticle<DataStructureClassiInputParticle>
            is DataStructureClassiInputAddressParticle -> type = AddressParticle(this, data.input) as? BaseParticle<DataStructureClassiInputParticle>
            is DataStructureClassiInputCheckboxParticle -> type = CheckboxParticle(this, data.input) as? BaseParticle<DataStructureClassiInputParticle>
            is DataStructureClassiInputPhonenumberParticle -> type = PhonenumberParticle(this, data.input) as? BaseParticle<DataStructureClassiInputParticle>
            is DataStructureClassiInputSelectParticle -> type = SelectParticle(this, data.input) as? BaseParticle<DataStructureClassiInputParticle>
            is DataStructureClassiInputDatetimeParticle -> type = DatetimeParticle(this, data.input) as? BaseParticle<DataStructureClassiInputParticle>
            is DataStructureClassiInputStopsafterParticle -> type = StopsafterParticle(this, data.input) as? BaseParticle<DataStructureClassiInputParticle>
            else -> type = null
        }
    }

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.classi_input_widget
    }

    override fun configureView(view: View) {
        if (type != null) {
            type.drawTitle(view)
            // Emptied before drawValue runs, so nothing from an earlier binding of this view stays
            // in the holder.
            view.find<RelativeLayout>(R.id.value_holder).removeAllViews()
            type.drawValue(view)

            view.onClick { type.onClick(view) }
        } else {
            AlmaLog.e("Unknown sub widget " + data.input?.javaClass)
            view.find<TextView>(R.id.title).text = "--"
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        type?.onDestroy(view)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        type?.onReload(view)
    }

    override fun formData(): FormData {
        // The particle receives the base form data and its result is returned, so it decides what
        // is added; with no particle the base data is returned as is.
        return if (type != null) type.formData(super.formData()) else super.formData()
    }
}
