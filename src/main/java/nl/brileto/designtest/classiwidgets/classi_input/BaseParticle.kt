/*
 * Common base for input particles hosted by a ClassiInputWidget, each driven by its data holder.
 * Subclasses draw their value into the row view, handle row clicks and add their values to
 * submitted form data, while drawTitle fills the shared title and subtitle views for all of them.
 * onReload and onDestroy are optional hooks with empty defaults.
 */
package nl.brileto.designtest.classiwidgets.classi_input

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.ClassiInputWidget
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.dataholders.DataStructureClassiInputParticle
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.support.FormData

abstract class BaseParticle<T : DataStructureClassiInputParticle>(val parent: ClassiInputWidget, val data: T) {

    fun drawTitle(view: View) {
        view.findViewById<TextView>(R.id.title).setText(data.title)
        // Styles are functions of the parent widget, so they are resolved here on every draw.
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style.invoke(parent))
        view.findViewById<TextView>(R.id.title).setMaxLines(2)
        view.findViewById<TextView>(R.id.subtitle).setText(data.subtitle)
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style.invoke(parent))
        // An empty subtitle hides its view instead of leaving a blank line.
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.count() > 0)
    }

    abstract fun drawValue(view: View)

    abstract fun onClick(view: View)

    /**
     * Implementations add their entries to the given FormData and return it so calls can be
     * chained across particles.
     */
    abstract fun formData(formData: FormData): FormData

    open fun onReload(view: View) {

    }

    open fun onDestroy(view: View) {

    }
}
