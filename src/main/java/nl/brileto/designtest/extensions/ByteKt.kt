/*
 * Turns bytes into lowercase hex, two digits each: -1 gives ff.
 */
package nl.brileto.designtest.extensions

fun ByteArray.byteToHex():String {
    val result = StringBuilder()
    for (b in this) result.append(String.format("%02x", b))
    return result.toString()
}
