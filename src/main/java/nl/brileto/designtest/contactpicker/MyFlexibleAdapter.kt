package nl.brileto.designtest.contactpicker

import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The contact picker's adapter. It starts empty; the contacts are added once they are read.
 */
class MyFlexibleAdapter : FlexibleAdapter<ContactAbstractItem>()
