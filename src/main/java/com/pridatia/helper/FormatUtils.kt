/*
 * Turns numeric strings into display text with fixed decimals and grouping, and masks account
 * numbers. Each formatter removes commas, parses the rest as a Double and formats it with one of
 * the shared DecimalFormat patterns. If parsing or formatting throws, the input is returned
 * unchanged. The two fee formatters first cut the input at its first semicolon.
 */
package com.pridatia.helper

import android.util.Log

import java.text.DecimalFormat
import kotlin.math.ceil

object FormatUtils {

    private val moneyFormat = DecimalFormat("###,###,##0.00")
    private val moneyServiceFormat = DecimalFormat("########0.00")
    private val feeFormat = DecimalFormat("###,###,##0.0000")
    private val feeTransferFormat = DecimalFormat("###,###,##0.00")
    private val pointFormat = DecimalFormat("###,###,###.##")
    private val vatFormat = DecimalFormat("###,###,###.##")
    private var MASK_COUNT = 4
    private var MASK_CHAR = 'X'

    fun formatBalance(balance: String): String {
        var format = balance
        try {
            // For example, "1,234.5" becomes 1234.5 and then "1,234.50", using the default
            // locale's symbols.
            format = moneyFormat.format(format.replace(",", "").toDouble())
        }catch (e: Exception) {}
        return format
    }

    fun formatBalanceServices(balance: String): String {
        var format = balance
        try {
            // There is no grouping here, so "1,234.5" gives "1234.50".
            format = moneyServiceFormat.format(format.replace(",", "").toDouble())
        }catch (e: Exception) {}
        return format
    }

    fun formatFee(fee: String): String {
        var formatFee = fee
        if (fee.contains(";")){
            // Only the text before the first semicolon is kept, so "0.5;abc" is formatted as
            // "0.5000".
            formatFee = fee.substring(0, fee.indexOf(";"))
        }
        try {
            formatFee = feeFormat.format(formatFee.replace(",", "").toDouble())
        }catch (e: Exception) {}
        return formatFee
    }

    fun formatTransferFee(fee: String): String {
        var formatFee = fee
        if (fee.contains(";")){
            formatFee = fee.substring(0, fee.indexOf(";"))
        }
        try {
            formatFee = feeTransferFormat.format(formatFee.replace(",", "").toDouble())
        }catch (e: Exception) {}
        return formatFee
    }

    fun formatPoint(point: String): String{
        var formatPoint = point
        try {
            // The optional fraction digits drop trailing zeros, so "1200.50" gives "1,200.5" and
            // "3.00" gives "3".
            formatPoint = pointFormat.format(formatPoint.replace(",", "").toDouble())
        }catch (e: Exception) {}
        return formatPoint
    }

    // Replaces the first MASK_COUNT characters with MASK_CHAR; shorter inputs yield an empty string
    fun maskAcc(acc: String): String{
        try{
            val sb = StringBuilder()
            if (acc.length >=4) {
                for (i in 0 until acc.length){
                    if (i < MASK_COUNT)
                        sb.append(MASK_CHAR)
                    else
                        sb.append(acc[i])
                }
            }
            return sb.toString()
        }catch (e: Exception){
            Log.e("ERROR_MASK_ACC_FORMAT", e.message, e)
        }

        // This is reached only when building the masked string throws, and it returns the input
        // unmasked.
        return acc
    }

    fun roundUp(dividend: Double, divisor: Double): Double {
        // The quotient is rounded up to a whole number, so 10 / 4 = 2.5 gives 3.0. A zero divisor
        // gives Infinity or NaN rather than throwing.
        return ceil(dividend / divisor)
    }
}
