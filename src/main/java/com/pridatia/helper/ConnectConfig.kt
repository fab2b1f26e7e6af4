/*
 * Holds fixed connect and read timeout values, both 60.
 */
package com.pridatia.helper

class ConnectConfig {
    val CONNECT_TIME_OUT = 60
    val READ_TIME_OUT = 60
}
