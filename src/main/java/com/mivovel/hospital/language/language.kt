/*
 * Saves a language code as UTF-8 text in lang.txt, inside a folder on external storage, and writes
 * "th" when given null. Each call creates the folder if it is missing, deletes any existing file
 * and then writes the new value, so the file only ever holds the latest code. Failures are logged
 * and not rethrown.
 */
package com.mivovel.hospital.language

import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream

class language {

    /**
     * Resolved once per instance from the external storage root; writeFileLang creates the folder
     * only when it writes.
     */
    val PATH_FILE = Environment.getExternalStorageDirectory().toString() + "/QueQ_Self_Service_Submit"
    val LANG_FILE = "lang.txt"

    fun writeFileLang(lang: String?) {
        if (lang != null) {
            try {
                val dir = File(PATH_FILE)
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                val file = File(dir, LANG_FILE)
                if (file.exists()){
                    file.delete()
                }

                FileOutputStream(file).use { output ->
                    output.write(lang.toByteArray(Charsets.UTF_8))
                    output.flush()
                }
            } catch (ex: Exception) {
                Log.e("writeFileAuth", "Can not write file : " + ex)
            }
        } else {
            try {
                val dir = File(PATH_FILE)
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                val file = File(dir, LANG_FILE)
                if (file.exists()){
                    file.delete()
                }

                // Null input falls back to "th" through the same write steps as the non-null
                // branch.
                FileOutputStream(file).use { output ->
                    output.write("th".toByteArray(Charsets.UTF_8))
                    output.flush()
                }
            } catch (ex: Exception) {
                Log.e("writeFileAuth", "Can not write file : " + ex)
            }

        }

    }
}
