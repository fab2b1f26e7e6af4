/*
 * Shows AlertDialogs built on the spot, each with a message and one or two buttons. The instance
 * method uses the context stored at construction. The companion overloads take a context or
 * activity per call, so no instance is needed. Every variant creates, configures and shows its
 * dialog immediately and returns nothing, so callers react only through the listeners they pass.
 */
package com.pridatia.helper

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

class DialogCreate constructor(context: Context) {
    internal var dialog: ProgressDialog
    internal var context: Context = context

    init {
        dialog = ProgressDialog(context)
    }

    /**
     * This uses the context captured by the constructor, so that context must still be able to
     * show windows when this is called.
     */
    fun Alert(charSequence: CharSequence) {
        val dialog = AlertDialog.Builder(this@DialogCreate.context)
        dialog.setMessage(charSequence)
        // With a null listener, tapping OK only closes the dialog, because AlertDialog buttons
        // dismiss it by default.
        dialog.setNegativeButton("OK", null)
        dialog.show()
    }

    companion object {

        /**
         * This variant is the same as the two-argument one, plus a title line above the message.
         */
        fun Alert(context: Context, charSequence: CharSequence, title: CharSequence) {
            val dialog = AlertDialog.Builder(context)
            dialog.setTitle(title)
            dialog.setMessage(charSequence)
            dialog.setNegativeButton("OK", null)
            dialog.show()
        }


        fun Alert(context: Context, charSequence: CharSequence) {
            val dialog = AlertDialog.Builder(context)
            dialog.setMessage(charSequence)
            dialog.setNegativeButton("OK", null)
            dialog.show()
        }

        /**
         * Both the single button's label and its click handler come from the caller, which lets it
         * run code when the dialog is closed.
         */
        fun Alert(context: Context, charSequence: CharSequence, textButton: CharSequence, listerner: DialogInterface.OnClickListener) {
            val dialog = AlertDialog.Builder(context)
            dialog.setMessage(charSequence)
            dialog.setNegativeButton(textButton, listerner)
            dialog.show()
        }

        /**
         * The left handler is attached as the negative button and the right handler as the
         * positive one. The platform theme decides where each is drawn.
         */
        fun Alert2Button(
            activity: Activity,
            textMessage: String,
            textButtonLeft: String,
            textButtonRight: String,
            listernerLeft: DialogInterface.OnClickListener,
            listernerRight: DialogInterface.OnClickListener
        ) {
            val dialog = AlertDialog.Builder(activity)
            dialog.setMessage(textMessage)
            dialog.setNegativeButton(textButtonLeft, listernerLeft)
            dialog.setPositiveButton(textButtonRight, listernerRight)
            dialog.show()

        }

    }

}
