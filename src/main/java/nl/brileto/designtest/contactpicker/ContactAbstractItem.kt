package nl.brileto.designtest.contactpicker

import eu.davidea.flexibleadapter.items.IFlexible

/**
 * A row of the contact picker list: a letter header or a contact. All rows share MyViewHolder.
 */
abstract class ContactAbstractItem : IFlexible<MyViewHolder>
