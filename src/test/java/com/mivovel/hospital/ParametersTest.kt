/*
 * Plain JUnit tests of checkParameter.separateParameters. It turns a comma-separated list of
 * prefix:value entries, plus a receipt amount, into a parameters object; each test parses one
 * string and checks the fields that result.
 */
package com.mivovel.hospital

import com.mivovel.hospital.models.InputType
import com.mivovel.hospital.selfservice.checkParameter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ParametersTest {

    /**
     * receiptAmount defaults to 0. With 0 and no print_amount entry, the parsed receipt_amount
     * comes out as 2.
     */
    private fun parse(parameters: String, receiptAmount: Int = 0) = checkParameter().separateParameters(parameters, receiptAmount)

    @Test
    fun inputRequireAndInputGiveOneListEach() {
        // Names after a prefix are split on "/": hn_number maps to ref_number_hn, id to citizen_id
        // and tel to phone_num. input_require fields are required; input fields are not.
        val p = parse("input_require:hn_number/id,input:tel")
        assertEquals(listOf("ref_number_hn", "citizen_id", "phone_num"), p.inputData.map { it.ref })
        assertEquals(listOf(true, true, false), p.inputData.map { it.is_require })
        assertEquals(InputType.TYPE_CLASS_NUMBER, p.inputData[0].inputType)
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, p.inputData[1].inputType)
    }

    @Test
    fun earlierPrefixTakesTheEntry() {
        // "receipt_comment_room" is tested before "input": its value is a room list, not fields.
        val p = parse("receipt_comment_room:5=Room input desk/7=Pharmacy")
        assertTrue(p.inputData.isEmpty())
        assertEquals(listOf(5, 7), p.mRoomList.map { it.room_id })
        assertEquals(listOf("Room input desk", "Pharmacy"), p.mRoomList.map { it.room_name })
        // A doubled "=" between the id and the name still yields the name "Room A".
        assertEquals(listOf("Room A"), parse("receipt_comment_room:5==Room A").mRoomList.map { it.room_name })
    }

    @Test
    fun commentRoomWithoutRoomsKeepsTheList() {
        // A value with no id=name pairs is kept as plain text, and the room list stays empty.
        val p = parse("receipt_comment_room:see the desk")
        assertEquals("see the desk", p.receipt_comment_room)
        assertTrue(p.mRoomList.isEmpty())
    }

    @Test
    fun printAmountWinsOverReceiptAmount() {
        // An explicit print_amount of 1 beats the passed 3. Without print_amount the passed 3 is
        // used, and 0 falls back to 2.
        assertEquals(1, parse("print_amount:1", 3).receipt_amount)
        assertEquals(3, parse("lang_code:en", 3).receipt_amount)
        assertEquals(2, parse("lang_code:en", 0).receipt_amount)
    }

    @Test
    fun flagsAndStationFilter() {
        val p = parse("print_user:yes,receipt_show_qrcode:maybe,station_service:1/2,screen_display_station:hide")
        // "yes" gives false for print_user, while "maybe" gives true for receipt_show_qrcode, so
        // the two flags are read by different rules.
        assertEquals(false, p.print_user)
        assertEquals(true, p.receipt_show_qrcode)
        assertEquals(listOf("1", "2"), p.mStationServiceList)
        assertEquals("hide", p.screen_display_station)
    }
}
