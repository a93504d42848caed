// Stand-in for eu.davidea.flexibleadapter.items.IFilterable (FlexibleAdapter 5.0.0-rc; only an
// AndroidX build is served): an item that says whether it matches the adapter's search text.
package eu.davidea.flexibleadapter.items

interface IFilterable {
    fun filter(constraint: String?): Boolean
}
