/*
 * Groups nine non-null, reassignable String fields; all are required constructor parameters with
 * no defaults.
 */
package com.mivovel.hospital.models

data class Print( var queue_before_you : String , var queue : String ,
                  var detail_barcode_queue : String, var submit_queue_complete: String,
                  var detail_submit_queue_complete: String, var phone: String,
                  var hn : String , var vn : String ,var id : String )
