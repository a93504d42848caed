/*
 * Collects form fields by name. Plain names keep only the last value put, while names ending in
 * "[]" keep every value in order. toList returns the single values first, then all array values,
 * and putAll, toMap and toString build on it.
 */
package nl.brileto.designtest.support

class FormData {
    private val list = mutableMapOf<String, FormItem>()
    private val listList = mutableMapOf<String, MutableList<FormItem>>()

    fun put(name: String, value: String) {
        val nameAsArray = name.endsWith("[]")

        val formItem = FormItem(name, value)
        if (nameAsArray) {
            if (listList.containsKey(name)) {
                listList[name]?.add(formItem)
            } else {
                listList[name] = mutableListOf(formItem)
            }
        } else {
            if (list.containsKey(name)) {
                // Removing before putting moves the key to the end of the map's insertion order,
                // so a re-put field is listed last.
                list.remove(name)
            }
            list[name] = formItem
        }
    }

    fun toList() = list.values + listList.values.flatten()

    override fun toString(): String {
        return "" + toList().map { it.name + ":" + it.value }.joinToString(", ")
    }

    fun putAll(other: FormData) {
        other.toList().forEach {
            this.put(it.name, it.value)
        }
    }

    /**
     * Only plain names are looked up, so array fields always give null here.
     */
    operator fun get(key: String): String? {
        return list[key]?.value
    }

    fun isNotEmpty(): Boolean {
        return list.isNotEmpty() || listList.isNotEmpty()
    }

    fun containsKey(key: String) = list.containsKey(key)

    /**
     * Array entries share one name, so only the last one survives. For example, a[]=1 and a[]=2
     * become a[]=2.
     */
    fun toMap(): Map<String, String> {
        return toList().map { it.name to it.value }.toMap()
    }

    fun isVerbose(): Boolean {
        return get("verbose") == "true"
    }
}
