/*
 * Turns a comma-separated list of "key:value" entries into one M_Parameters settings object.
 * separateParameters walks the entries, matches each by its key prefix and writes the text after
 * the first colon into the matching field. Room, input-field and station values are further split
 * on "/" by the private helpers. After all entries are read, it settles the receipt count from
 * print_amount, the caller's value or a default of 2.
 */
package com.mivovel.hospital.selfservice

import com.mivovel.hospital.models.InputType
import com.mivovel.hospital.models.ListData
import com.mivovel.hospital.models.receive.M_Parameters
import com.mivovel.hospital.models.receive.M_Room
import timber.log.Timber

class checkParameter {
    private val TAG = this.javaClass.simpleName

    /**
     * Only the first matching branch runs for each entry. Keys must sit at the very start of an
     * entry, so a space after a comma stops most keys from matching. A matched entry with no colon
     * makes split(":")[1] throw, which is caught only for bottom_img. A value is cut at its second
     * colon.
     */
    fun separateParameters(parameters : String, receipt_amount: Int): M_Parameters {
        var mParameterName = M_Parameters()
        // Values cannot hold commas, since every comma starts a new entry.
        val paramList = parameters.split(",")

        for (i in paramList.indices) {
            when {
                paramList[i].startsWith("receipt_comment_room") -> {
                    mParameterName.receipt_comment_room = paramList[i].trim().split(":")[1]
                    // Rooms are parsed only when the value holds "="; otherwise mRoomList keeps
                    // the value it had before.
                    if( !(mParameterName.receipt_comment_room.contains("=") || mParameterName.receipt_comment_room.contains("==")) ){
                        arrayListOf( M_Room(  0,"null") )
                    } else {
                        mParameterName.mRoomList = getRoomFromCommentRoom(mParameterName.receipt_comment_room)
                    }
                }
                paramList[i].startsWith("print_user") -> {
                    // Any text other than "true" turns print_user off.
                    mParameterName.print_user = when (paramList[i].split(":")[1]) {
                        "true" -> true
                        "false" -> false
                        else -> false
                    }
                }
                // This branch matches any entry whose key contains "input", so it is checked by
                // substring rather than prefix.
                paramList[i].contains("input") -> {
                    var mInputRequire = arrayListOf<ListData>()
                    var mInputOption = arrayListOf<ListData>()
                    // Each input entry overwrites input, so it keeps only the last one, while
                    // inputData keeps growing.
                    mParameterName.input = paramList[i].trim().split(":")[1]
                    if (paramList[i].startsWith("input_require")) {
                        mInputRequire = getInput(mParameterName.input, true)
                        Timber.d("mParameterName.inputData 1: ${mParameterName.inputData.size} ${paramList[i]}")
                    }
                    else {
                        mInputOption = getInput(mParameterName.input, false)
                        Timber.d("mParameterName.inputData 2: ${mParameterName.inputData.size} ${paramList[i]}")
                    }
                    // Only one of the two lists is filled per entry, so the union is that list as
                    // a Set. Fields from several entries add up: "input_require:hn/tel" followed
                    // by "input_option:id" gives two required fields and one optional field.
                    mParameterName.inputData.addAll( mInputRequire.union(mInputOption) )
                    Timber.d("mParameterName.inputData 3: ${mParameterName.inputData.size} ${mParameterName.inputData}")
                }
                paramList[i].startsWith("queq_logo") -> {
                    mParameterName.queq_logo = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("queue_font_color") -> {
                    mParameterName.queue_font_color = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("title_font_color") -> {
                    mParameterName.title_font_color = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("text_heading") -> {
                    mParameterName.text_heading = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("logout_command") -> {
                    mParameterName.logout_command = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("receipt_style") -> {
                    mParameterName.receipt_style = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("receipt_show_room") -> {
                    mParameterName.receipt_show_room = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("receipt_show_department") -> {
                    // Unlike print_user, this flag and the QR-code and wait-queue flags fall back
                    // to true for any text except "false".
                    mParameterName.receipt_show_department = when( paramList[i].split(":")[1] ){
                        "true" -> true
                        "false" -> false
                        else -> true
                    }
                }
                paramList[i].startsWith("receipt_show_qrcode") -> {
                    mParameterName.receipt_show_qrcode = when( paramList[i].split(":")[1] ){
                        "true" -> true
                        "false" -> false
                        else -> true
                    }
                }
                paramList[i].startsWith("receipt_comment_line1") -> {
                    mParameterName.receipt_comment_line1 = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("receipt_comment_line2") -> {
                    mParameterName.receipt_comment_line2 = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("bottom_img") -> {
                    try {
                        if (paramList[i].contains("https")) mParameterName.bottom_img = "https:" + paramList[i].split(":")[2]
                        else if (paramList[i].contains("http")) mParameterName.bottom_img = "http:" + paramList[i].split(":")[2]
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A URL entry without a second colon throws here and clears the image.
                        mParameterName.bottom_img = ""
                    }
                }
                paramList[i].startsWith("screen_display_station") -> {
                    mParameterName.screen_display_station = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("bottom_text") ->{
                    mParameterName.bottom_text = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("lang_code") ->{
                    mParameterName.lang_code = paramList[i].split(":")[1]
                }
                paramList[i].startsWith("print_barcode") ->{
                    // getBoolean gives true only for the exact, case-sensitive "true".
                    mParameterName.print_barcode = getBoolean(paramList[i].split(":")[1])
                }
                paramList[i].startsWith("receipt_wait_queue") ->{
                    mParameterName.receipt_wait_queue = when( paramList[i].split(":")[1] ){
                        "true" -> true
                        "false" -> false
                        else -> true
                    }
                }
                paramList[i].startsWith("station_service") ->{
                    mParameterName.station_service = paramList[i].split(":")[1]
                    // For example, "station_service:A/B" stores "A/B" and the list A, B.
                    mParameterName.mStationServiceList = getServiceStation(mParameterName.station_service)
                    Timber.e("station_service : ${mParameterName.mStationServiceList}")
                }
                paramList[i].startsWith("print_amount") ->{
                    // A value that is not an integer throws NumberFormatException, which
                    // separateParameters does not catch.
                    mParameterName.print_amount = paramList[i].split(":")[1].toInt()
                }
            }
        }

        // This tests the whole raw string, so the text "print_amount" anywhere in it selects
        // print_amount. With no such entry, a caller value of 3 gives 3 and a value of 0 gives 2.
        if ( parameters.contains("print_amount") ){
            mParameterName.receipt_amount = mParameterName.print_amount
        }else{
            if (receipt_amount != 0) mParameterName.receipt_amount = receipt_amount
            else mParameterName.receipt_amount = 2
        }

        return mParameterName
    }

    /**
     * for Separate Input Data that Contain in the string command
     * @param command value of the i index of paramList variable
     */
    private fun getInput(command: String,isRequire : Boolean): ArrayList<ListData> {
        val inputList = ArrayList<ListData>()
        val inputSplit = command.split("/")

        for (j in inputSplit.indices) {
            // Tokens are matched exactly, untrimmed and in order. Unknown tokens add nothing. The
            // bare names use TYPE_TEXT_VARIATION_EMAIL_ADDRESS, and the "_number" forms map to the
            // same keys with TYPE_CLASS_NUMBER.
            when (inputSplit[j]) {
                "hn" -> inputList.add(ListData("", "ref_number_hn", isRequire, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
                "vn" -> inputList.add(ListData("", "ref_number_vn", isRequire, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
                "tel" -> inputList.add(ListData("", "phone_num", isRequire, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
                "id" -> inputList.add(ListData("", "citizen_id", isRequire, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
                "hn_number" -> inputList.add(ListData("", "ref_number_hn", isRequire, InputType.TYPE_CLASS_NUMBER))
                "vn_number" -> inputList.add(ListData("", "ref_number_vn", isRequire, InputType.TYPE_CLASS_NUMBER))
                "tel_number" -> inputList.add(ListData("", "phone_num", isRequire, InputType.TYPE_CLASS_NUMBER))
                "id_number" -> inputList.add(ListData("", "citizen_id", isRequire, InputType.TYPE_CLASS_NUMBER))
            }
        }

        return inputList
    }

    /**
     * Get rooms from the comment room command ("id=title/id=title")
     * @param commentRoom
     **/
    private fun getRoomFromCommentRoom(commentRoom: String) : ArrayList<M_Room> {
        val mRoomList = arrayListOf<M_Room>()
        val mRoomSplit = commentRoom.split("/")
        for (i in mRoomSplit.indices){
            // "==" is folded to "=" for the id and the title, so "5==Room A" gives 5 and "Room A".
            // The id must parse as Int or toInt throws.
            val mRoomMap = mRoomSplit[i].replace("==","=").split("=")[0]
            val mRoom = mRoomMap.toInt()
            // The title is the text between the first and second "="; a part with no "=" throws
            // here.
            val mTitle = mRoomSplit[i].replace("==","=").split("=")[1]

            mRoomList.add(M_Room(mRoom,mTitle))
        }
        return mRoomList
    }

    private fun getServiceStation(text: String): ArrayList<String> {
        var textProcess = ArrayList<String>()
        // "a/b" gives the list a, b. Text without a slash, the empty string included, gives a
        // one-item list holding that text.
        if (text.contains("/")){
            val st = text.split("/")
            for (i in st.indices){
                textProcess.add(st[i])
            }
        }else{
            textProcess.add(text)
        }
        return textProcess
    }

    /**
     * Get Boolean
     */
    private fun getBoolean(command: String): Boolean {
        return command == "true"
    }

    private fun getStationService(stationSerice: String): ArrayList<String> {
        // The String overload of split treats "$" literally, not as a regex, so "a$b" gives a, b.
        return ArrayList(stationSerice.split("$"))
    }

}
