/*
 * Converts date strings from one fixed text pattern to another, using the SimpleDateFormat
 * instances kept as private fields at the bottom of the object. Each converter parses its input
 * with one pattern and formats the result with another. On a ParseException it prints the stack
 * trace and returns the input unchanged. The exception is getTimeStampFormDateTime, which returns
 * an empty string. A few members read the clock instead, and getAge turns a Buddhist-calendar
 * birth date into an age in years.
 */
package pridatia.com.fixita.helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {
    /**
     * Builds a new formatter on each read and returns today's date in the device's default time
     * zone as eight digits, year first.
     */
    val dateTimeFormat: String
        get() {
            val sdf = SimpleDateFormat("yyyyMMdd")
            val currentDate = Date()
            return sdf.format(currentDate)
        }

    /**
     * Whole seconds since the epoch. The integer division drops the milliseconds, so 1700000000999
     * ms gives "1700000000".
     */
    val timeStamp: String
        get() = (System.currentTimeMillis() / 1000).toString()

    /**
     * Expects "dd/MM/yyyy HH:mm:ss" input and returns only the two-digit day. If parsing fails,
     * the caller gets the original string back rather than a day.
     */
    fun getDay(dateTime: String): String {
        var dateTime = dateTime
        try {
            dateTime = dateTimeDayFormat.format(dateTimeddMMYYYYFormat.parse(dateTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateTime
    }

    fun getTextMonth(dateTime: String): String {
        var dateTime = dateTime
        try {
            dateTime = dateTimeTextMonthFormat.format(dateTimeddMMYYYYFormat.parse(dateTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateTime
    }

    fun getYear(dateTime: String): String {
        var dateTime = dateTime
        try {
            dateTime = dateTimeTextYearFormat.format(dateTimeddMMYYYYFormat.parse(dateTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateTime
    }

    /**
     * Same as getDay, but the input pattern is "yyyy-MM-dd". The other ByEgg methods differ from
     * their counterparts in the same way.
     */
    fun getDayByEgg(dateTime: String): String {
        var dateTime = dateTime
        try {
            dateTime = dateTimeDayFormat.format(dateTimeyyyyMMddFormat.parse(dateTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateTime
    }

    fun getTextMonthByEgg(dateTime: String): String {
        var dateTime = dateTime
        try {
            dateTime = dateTimeTextMonthFormat.format(dateTimeyyyyMMddFormat.parse(dateTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateTime
    }

    fun getYearByEgg(dateTime: String): String {
        var dateTime = dateTime
        try {
            dateTime = dateTimeTextYearFormat.format(dateTimeyyyyMMddFormat.parse(dateTime))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return dateTime
    }

    /**
     * Reformats "yyyy-MM-dd HH:mm:ss" as "yy/MM/dd HH:mm:ss", so the century is dropped and year
     * 2019 prints as 19.
     */
    fun customerDateFormat(lmgDateFormat: String): String {
        var lmgDateFormat = lmgDateFormat
        try {
            lmgDateFormat = customerDateformatterNew.format(customerDateformatter.parse(lmgDateFormat))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return lmgDateFormat
    }

    /**
     * The input carries no seconds, and the output "yyyy-MM-dd HH:mm" has none either.
     */
    fun changeDateFormat(lmgDateFormat: String): String {
        var lmgDateFormat = lmgDateFormat
        try {
            lmgDateFormat = lmgTimeFormat.format(dateTimeFormatNew.parse(lmgDateFormat))
        } catch (e: ParseException) {
            e.printStackTrace()

        }
        return lmgDateFormat
    }

    /**
     * Input has seconds, but the output pattern omits them, so they are discarded.
     */
    fun changeDateExpireFormat(lmgDateFormat: String): String {
        var lmgDateFormat = lmgDateFormat
        try {
            lmgDateFormat = lmgTimeFormat.format(dateTimeddMMYYYYFormat.parse(lmgDateFormat))
        } catch (e: ParseException) {
            e.printStackTrace()

        }
        return lmgDateFormat
    }

    fun ddMMyyyyDateToyyyyMMdFormat(date: String): String {
        var date = date
        try {
            date = dateTimeyyyyMMddFormat.format(dateTimeddMMyyyyFormat.parse(date))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * Turns a month number into its full name in the default locale. For example, "03" gives
     * "March" under an English locale.
     */
    fun monthTextToMonthFormat(month: String): String {
        var month = month
        try {
            month = monthTextFormat.format(monthFormat.parse(month))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return month
    }

    fun yyyyMMddDateToddMMyyyyFormat(month: String): String {
        var month = month
        try {
            month = dateTimeddMMyyyyFormat.format(dateFormat.parse(month))
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return month
    }

    /**
     * Reads the input in the default time zone. Unlike the other converters, an unparsable input
     * yields "" instead of echoing the input.
     */
    fun getTimeStampFormDateTime(dateTime: String): String {
        var timeStamp: String
        try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime)
            timeStamp = (date.time / 1000).toString()
        } catch (e: ParseException) {
            e.printStackTrace()
            timeStamp = ""
        }

        return timeStamp
    }


    /**
     * month goes to Calendar.set, so it must be zero-based: 0 is January.
     */
    fun getAge(year: Int, month: Int, day: Int): String {
        val dob = Calendar.getInstance()
        var today = Calendar.getInstance()

        // year is given in the Buddhist calendar
        dob.set(year-543, month, day)
        // A difference in calendar years only. The check below corrects it when this year's
        // birthday is still ahead.
        var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)

        // The birthday counts as not yet reached when today's month and day come before the birth
        // month and day. Only then is one year taken off.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
            (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--
        }

        return age.toString()
    }

    /**
     * Created once and reused by every call above; all of them use the default locale and time
     * zone.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd")
    private val dateTimeddMMyyyyFormat = SimpleDateFormat("dd/MM/yyyy")
    private val dateTimeyyyyMMddFormat = SimpleDateFormat("yyyy-MM-dd")
    private val monthTextFormat = SimpleDateFormat("MMMM")
    private val monthFormat = SimpleDateFormat("MM")
    private val lmgTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    private val dateTimeFormatNew = SimpleDateFormat("dd/MM/yyy HH:mm")
    private val customerDateformatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    private val customerDateformatterNew = SimpleDateFormat("yy/MM/dd HH:mm:ss")
    private val dateTimeddMMYYYYFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
    private val dateTimeDayFormat = SimpleDateFormat("dd")
    private val dateTimeTextMonthFormat = SimpleDateFormat("MMM")
    private val dateTimeTextYearFormat = SimpleDateFormat("yyyy")
}
