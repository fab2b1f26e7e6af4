/*
 * Declares no fields or methods, giving a request type with no data.
 */
package com.mivovel.hospital.models.request

class M_RequestEmptyObject {
}
