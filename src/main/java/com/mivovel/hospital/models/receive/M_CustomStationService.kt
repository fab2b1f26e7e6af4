/*
 * Flat record joining a station's id, code and name with the same service fields M_Queue_Self
 * holds, plus two mutable flags. It is Serializable so that P_StationList can write it whole with
 * writeSerializable.
 */
package com.mivovel.hospital.models.receive

import java.io.Serializable

/**
 * isSelect and isChild are the only var fields. Both default to false, so callers can toggle them
 * after construction.
 */
class M_CustomStationService(   val station_id:Int                 //id STN
                               ,  val station_code:String            // code STN
                               ,  val station_name:String
                               ,  val queq_self_service_id:Int       //service_id
                               ,  val code:String                    //service_code
                               ,  val name:String                    //service_name
                               ,  val desc:String
                               ,  val queue_type_id:Int
                               ,  val room_id:Int
                               ,  val font_color:String
                               ,  val icon_url:String
                               ,  val customer_level_id :Int
                               ,  var isSelect :Boolean = false
                               ,  var isChild :Boolean = false
) : Serializable
