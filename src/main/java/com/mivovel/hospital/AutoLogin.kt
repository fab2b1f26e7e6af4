package com.mivovel.hospital

import com.mivovel.hospital.language.language
import java.io.File

/**
 * The saved login entry ("username,password,pincode,serverMode") and the chosen language code, kept
 * as files beside the language file so that a restart can log in by itself. A missing file reads
 * as "".
 */
class AutoLogin {

    private val dir = File(language().PATH_FILE)
    private val authFile = File(dir, "auth.txt")
    private val langFile = File(dir, "auth_lang.txt")

    fun readAuthFile(): String = read(authFile)

    fun readAuthFileLang(): String = read(langFile)

    fun writeAuthFile(entry: String) = write(authFile, entry)

    fun writeAuthFileLang(lang: String) = write(langFile, lang)

    fun clearAuthFileUser() {
        authFile.delete()
    }

    fun clearAuthFileLang() {
        langFile.delete()
    }

    /**
     * trim drops a trailing newline or spaces, so reLogin's split sees clean fields. A missing
     * file gives "".
     */
    private fun read(file: File): String = if (file.exists()) file.readText(Charsets.UTF_8).trim() else ""

    private fun write(file: File, text: String) {
        // The folder is created before each write, because writeText fails when the folder does
        // not exist.
        dir.mkdirs()
        file.writeText(text, Charsets.UTF_8)
    }
}
