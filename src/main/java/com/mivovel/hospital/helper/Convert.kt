/*
 * Turns date text in "day Mon year" form (space-separated) or "year-mm-dd" form into display text,
 * and for Thai swaps the month for a Thai abbreviation from getMonthTH. dateByLanguage adds 543 to
 * the year and joins the parts with spaces. printDate joins them with slashes and takes 543 off
 * unless the year equals the current one. Both try the space form before the hyphen form.
 */
package com.mivovel.hospital.helper

import android.util.Log
import org.joda.time.DateTime
import java.util.Locale

object Convert {

    /**
     * Picks the table by length alone: two characters must be "01" to "12" and three must be the
     * capitalised English short name, so "1", "jan" or "January" give null.
     */
    private fun getMonthTH(monthIn: String): String? {

        Log.d("monthIn", monthIn)

        return when (monthIn.length) {
            2 -> mapOf(
                "01" to "ม.ค.",
                "02" to "ก.พ.",
                "03" to "มี.ค.",
                "04" to "เม.ย.",
                "05" to "พ.ค.",
                "06" to "มิ.ย.",
                "07" to "ก.ค.",
                "08" to "ส.ค.",
                "09" to "ก.ย.",
                "10" to "ต.ค.",
                "11" to "พ.ย.",
                "12" to "ธ.ค.")[monthIn]
            3 -> mapOf(
                "Jan" to "ม.ค.",
                "Feb" to "ก.พ.",
                "Mar" to "มี.ค.",
                "Apr" to "เม.ย.",
                "May" to "พ.ค.",
                "Jun" to "มิ.ย.",
                "Jul" to "ก.ค.",
                "Aug" to "ส.ค.",
                "Sep" to "ก.ย.",
                "Oct" to "ต.ค.",
                "Nov" to "พ.ย.",
                "Dec" to "ธ.ค.")[monthIn]
            else -> {
                null
            }
        }
    }

    fun dateByLanguage(date: String, language: String): String {
        var dateSubstr = date
        // Only the exact code "TH" converts; any other value, "th" included, returns the input
        // untrimmed.
        if(language == "TH"){
            dateSubstr = date.trim()
            if( dateSubstr.indexOf(' ') > 0){
                val parts = dateSubstr.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                // Example: "05 Jan 2020" gives "05 ม.ค. 2563". Fewer than three parts throw
                // IndexOutOfBoundsException, and a non-numeric year throws NumberFormatException.
                dateSubstr = parts[0]+" "+getMonthTH(parts[1])+" "+ (parts[2].toInt()+543).toString()
            }else if(dateSubstr.indexOf('-') > 0){
                val parts = dateSubstr.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
                // The year comes first here, so "2020-01-05" gives "05 ม.ค. 2563".
                dateSubstr = parts[2]+" "+getMonthTH(parts[1])+" "+ (parts[0].toInt()+543).toString()
            }
        }

        return  dateSubstr
    }

    fun printDate(date: String, language: String): String {
        var dateSubstr = date.trim()
        var parts: Array<String>
        // Read from the clock on each call; an input year equal to it is kept as is, and any other
        // has 543 taken off.
        val yearNow = DateTime.now().year.toString()

        // Unlike dateByLanguage, this match ignores case, and the input is trimmed on every path.
        if(language.lowercase(Locale.getDefault()) == "th"){
            Log.d("printDate 1", language)

            if( dateSubstr.indexOf(' ') > 0) {
                parts = dateSubstr.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                // Example, when the current year is 2024: "05 Jan 2567" gives "05/ม.ค./2024",
                // while "05 Jan 2024" keeps 2024.
                dateSubstr = parts[0] + "/" + getMonthTH(parts[1]) + "/" + if(parts[2] == yearNow) parts[2] else (parts[2].toInt()-543).toString()
            } else if(dateSubstr.indexOf('-') > 0) {
                parts = dateSubstr.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
                dateSubstr = parts[2] + "/" + getMonthTH(parts[1]) + "/" + if(parts[0] == yearNow) parts[0] else (parts[0].toInt()-543).toString()
            }

        } else {
            Log.d("printDate 2", language)

            if( dateSubstr.indexOf(' ') > 0) {
                parts = dateSubstr.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
                Log.d("parts[1] 1", " " + parts[1] + " , " + dateSubstr)

                // The month stays as given, so "05 Jan 2567" gives "05/Jan/2024".
                dateSubstr = parts[0] + "/" + parts[1] + "/" + if(parts[2] == yearNow) parts[2] else (parts[2].toInt()-543).toString()
            } else if(dateSubstr.indexOf('-') > 0) {
                parts = dateSubstr.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
                val year = if(parts[0] == yearNow) parts[0] else (parts[0].toInt()-543).toString()

                Log.d("parts[1] 2", " " + parts[1] + " , " + dateSubstr)
                // Example: "2567-01-05" gives "05/01/2024". Text with neither separator comes back
                // trimmed but otherwise unchanged.
                dateSubstr = parts[2] + "/" + parts[1] + "/" + year
            } else {
                Log.d("parts[1] 1", " " + dateSubstr)
            }
        }

        return  dateSubstr
    }

}
