package com.mivovel.hospital.models

/**
 * Picks which kind of input the entry field accepts.
 */
enum class InputType {
    /**
     * For entering numeric only.
     */
    TYPE_CLASS_NUMBER,

    /**
     * Text that will be used as an email address.
     */
    TYPE_TEXT_VARIATION_EMAIL_ADDRESS
}
