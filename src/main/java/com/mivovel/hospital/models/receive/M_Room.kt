/*
 * Pairs a room's numeric id with its name, and both can be reassigned.
 */
package com.mivovel.hospital.models.receive

class M_Room(var room_id: Int, var room_name: String)
