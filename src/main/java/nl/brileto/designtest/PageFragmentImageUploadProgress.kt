package nl.brileto.designtest

import nl.brileto.designtest.utilities.datastructures.WidgetMessage

/**
 * Broadcasts progress as an Int percentage. The Long argument is ignored.
 */
internal class PageFragmentImageUploadProgress(private val outer: PageFragmentImageUpload): Function2<Long, Int, Unit> {
    override fun invoke(b: Long, i: Int) {
        val newMsg = WidgetMessage(WidgetMessage.Type.PROGRESS, "upload")
        newMsg.parameters.put("progress", i)
        outer.fragment.broadcastMessage(newMsg)
    }
}
