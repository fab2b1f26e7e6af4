package com.mivovel.hospital.sunmi

/**
 * ESC/POS commands sent to the Sunmi printer as raw data.
 */
object ESCUtil {

    /**
     * The prefix byte of each command here.
     */
    private const val ESC: Byte = 0x1B

    /** ESC E 1: bold on. */
    fun boldOn(): ByteArray = byteArrayOf(ESC, 0x45, 0x01)

    /** ESC - 1: underline one dot wide. */
    fun underlineWithOneDotWidthOn(): ByteArray = byteArrayOf(ESC, 0x2D, 0x01)
}
