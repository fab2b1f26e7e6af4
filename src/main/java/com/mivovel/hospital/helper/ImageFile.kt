/*
 * Keeps logo images in a fixed folder on external storage. It downloads an app or printer logo
 * from a URL and saves it as PNG, writes a rendered bitmap, reads the logos back with fallbacks to
 * a bundled drawable, and clears or creates the folders. The Save methods set url and loadType,
 * then run this AsyncTask and block on get() while doInBackground reads those fields on a worker
 * thread. MakeDefaultFolder must run before any save, because the output streams do not create
 * folders.
 */
package com.mivovel.hospital.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import com.mivovel.hospital.selfservice.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * An AsyncTask can be executed only once, so each instance serves a single SaveLogoApp,
 * SaveLogoPrinter or SaveRender call. A second execute() throws IllegalStateException, which those
 * callers catch into errorMsg.
 */
class ImageFile(val context : Context) : AsyncTask<Void, Void, String>() {

    private var url : String = ""

    private var defaultFolder : String = ""
    private var logoFolder : String = ""
    private var logoAppName : String = ""
    private var logoPrinterName : String = ""


    private var loadType : String = ""
    /**
     * Holds the message of the last exception a Save method caught; nothing here resets it.
     */
    private var errorMsg : String = ""

    private var TAG : String = "ImageFile"

    init {

        Log.d(TAG, "1 : " + url)
        // The paths are fixed at construction, and the logo folder is a child of the default
        // folder.
        defaultFolder = Environment.getExternalStorageDirectory().absolutePath + "/Kiosk_Self_Service_Submit"
        logoFolder    = defaultFolder + "/Logo"

        logoAppName     = "kiosk_selfservice_logo_app.png"
        logoPrinterName = "kiosk_selfservice_logo_printer.png"

    }



    fun ClearAllLogo(){

        val fileAppLogo  = File(LogoApp())

        if (fileAppLogo.exists()) {
            fileAppLogo.delete()
        }

        val filePrinterLogo  = File(LogoPrinter())

        if (filePrinterLogo.exists()) {
            filePrinterLogo.delete()
        }


        // This also removes the Logo folder itself, so MakeDefaultFolder has to run again before
        // the next download can be written.
        deleteRecursive(File(logoFolder))

    }

    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            // Children go first because File.delete removes only empty directories.
            for (child in fileOrDirectory.listFiles())
                deleteRecursive(child)
        fileOrDirectory.delete()
    }

    fun SaveLogoApp(url : String) {

        try {
            this.url  = url
            Log.d(TAG, "2 : " + this.url)
            this.loadType = "logo_app"
            // get() blocks this thread until doInBackground returns. Download and write errors are
            // printed there, not thrown here.
            execute().get()
        } catch (e : java.lang.Exception) {
            errorMsg = e.message.toString()
        }
    }

    fun SaveLogoPrinter(url : String) {

        try {
            this.url  = url
            this.loadType = "logo_printer"
            execute().get()
        } catch (e : java.lang.Exception) {
            errorMsg = e.message.toString()
        }


    }

    fun SaveRender(bm : Bitmap) {

        this.loadType = "render"

        val file = File(defaultFolder, "render.png")

        Log.i(TAG, file.toString())

        // Any earlier render is removed first, then the new one is written with JPEG compression
        // at quality 90.
        if (file.exists())
            file.delete()
        try {
            val out = FileOutputStream(file)
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out)
            out.flush()
            out.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            execute().get()
        } catch (e : java.lang.Exception) {
            errorMsg = e.message.toString()
        }


    }

    private fun LogoApp() : String
    {
        return this.logoFolder + '/' + this.logoAppName
    }

    private fun LogoPrinter() : String
    {
        return this.logoFolder + '/' + this.logoPrinterName
    }

    fun LogoAppBitmap() : Bitmap {

        val fileAppLogo  = File(LogoApp())

        if (fileAppLogo.exists()) {
            return BitmapFactory.decodeFile(LogoApp())
        } else {
            return BlankBitmap()
        }
    }

    fun LogoPrinterBitmap() : Bitmap {

        val filePrinterLogo  = File(LogoPrinter())
        val fileAppLogo      = File(LogoApp())

        // Tries the printer logo first, then the app logo, then the bundled drawable.
        if (filePrinterLogo.exists()) {
            return BitmapFactory.decodeFile(LogoPrinter())
        } else if (fileAppLogo.exists()){
            return BitmapFactory.decodeFile(LogoApp())
        } else {
            return BlankBitmap()
        }
    }

    fun BlankBottomImg() : Bitmap {
        // A new ARGB_8888 bitmap starts with every pixel fully transparent.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
    }

    private fun BlankBitmap() : Bitmap {
        return BitmapFactory.decodeResource(context.resources, R.drawable.queqlogo);
    }
    fun LogoPrinterBitMap() : Bitmap? {
        // Unlike LogoPrinterBitmap this has no fallback. decodeFile returns null when the file is
        // missing, and so does this.
        return BitmapFactory.decodeFile(LogoPrinter())
    }

    override fun doInBackground(vararg arg0: Void?): String {

            try {
                val url: URL
                try {
                    url = URL(this.url)
                    val image = BitmapFactory.decodeStream(url.openConnection().getInputStream())

                    // Any loadType other than "logo_app" writes to the printer logo file.
                    val name = when (loadType) {
                            "logo_app" -> this.logoAppName
                            else ->this.logoPrinterName
                    }
                    val file = File(this.logoFolder, name)
                    val out = FileOutputStream(file)
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    image.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                    out.close()

                } catch (e: MalformedURLException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } finally {

            }



            Log.i("filepath:", "")

            // The result is always empty; callers use get() only to wait.
            return ""
    }

    fun MakeDefaultFolder() {
        try {
            val dir = File(this.defaultFolder)
            if (!dir.exists()) {
                // mkdir makes one level at a time, so the default folder must exist before the
                // Logo folder inside it can be made.
                dir.mkdir()
            }

            val dir2 = File(this.logoFolder)
            if (!dir2.exists()) {
                dir2.mkdir()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
