/*
 * Groups fourteen non-null, reassignable String fields in one data class, so equals, hashCode,
 * copy and toString cover them all; each must be given at construction.
 */
package com.mivovel.hospital.models

data class Main(var select_type : String , var select_language : String ,
                var cancel_language : String , var logout : String , var confirm_logout : String  ,
                var cancel_logout : String , var command : String , var confirm : String ,
                var submit_queue_complete: String , var detail_submit_queue_complete: String ,
                var warning_printer: String , var warning_printer_ok: String ,
                var warning_internet: String , var warning_internet_ok: String )
