package pridatia.com.fixita.helper

import android.content.Context
import android.content.pm.PackageInfo
import android.os.AsyncTask
import android.util.Log

import org.jsoup.Jsoup

/**
 * use AsyncTask to fetch PlayStore app version
 */
class GetVersioncode(
		private val context: Context,
		private val listener: VersionListener) : AsyncTask<Void, String, String>() {


	private val TAG = javaClass.simpleName

	override fun doInBackground(vararg voids: Void): String? {
		Log.d(TAG, "====================== Get Version ================")
		// Stays null if the request, the selector match or the text read fails. onPostExecute
		// treats that as no newer version.
		var newVersion: String? = null
		try {
			val url = "https://play.google.com/store/apps/details?id=" + context.packageName + "&hl=it"
			Log.d(TAG, "======== " + url)
			// Allows up to 30 seconds before timing out. The version is the own text of the first
			// element matching the selector.
			newVersion = Jsoup.connect(url)
					.timeout(30000)
					.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com")
					.get()
					.select("div[itemprop=softwareVersion]")
					.first()
					.ownText()
		} catch (e: Exception) {
			Log.e(TAG, e.message, e)
		}

		return newVersion
	}

	/**
	 * if there is a new version in the playstore then ==> true app need to update
	 * @param onlineVersion current version from playstore
	 */
	override fun onPostExecute(onlineVersion: String?) {

		var onlineVersion = onlineVersion
		super.onPostExecute(onlineVersion)
		try {

			//notify the listener if play store version is newer than current version
			val pInfo: PackageInfo? = context.packageManager.getPackageInfo(context.packageName, 0)
			// If pInfo is null, the resulting exception is caught below, which also means "no
			// update".
			val currentVersion = pInfo!!.versionName

			// A null or empty store version skips the comparison, and the listener gets false.
			if (onlineVersion != null && !onlineVersion.isEmpty()) {
				var vals = currentVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				var vals1 = onlineVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

				// A two-part name such as "2.1" is padded to 2.1.0 so index 2 exists for the patch
				// parse.
				if (vals.size == 2) {
					vals = arrayOf(vals[0], vals[1], "0")
				}
				if (vals1.size == 2) {
					vals1 = arrayOf(vals1[0], vals1[1], "0")
				}

				// A non-numeric part, or a name with fewer than two parts, throws here. The catch
				// below turns that into "no update".
				val cur_major = Integer.parseInt(vals[0])
				val cur_minor = Integer.parseInt(vals[1])
				val cur_patch = Integer.parseInt(vals[2])

				val play_major = Integer.parseInt(vals1[0])
				val play_minor = Integer.parseInt(vals1[1])
				val play_patch = Integer.parseInt(vals1[2])

				// Parts are compared in order major, minor, patch. For example, current 1.4.9
				// against store 1.5.0 is decided at minor, so an update is reported.
				if (cur_major < play_major) {
					listener.gotVersion(true, onlineVersion)
					return
				} else if (cur_major == play_major && cur_minor < play_minor) {
					listener.gotVersion(true, onlineVersion)
					return
				} else if (cur_major == play_major && cur_minor == play_minor && cur_patch < play_patch) {
					listener.gotVersion(true, onlineVersion)
					return
				}
			}
			Log.d("update", "Current version $currentVersion" + "playstore version $onlineVersion")
		} catch (e: Exception) {
			Log.e(TAG, e.message, e)
		}

		// Reached whenever no newer version was found or any step failed. The listener is called
		// exactly once per run.
		listener.gotVersion(false, "")
	}


	interface VersionListener {
		/**
		 * @param shouldUpdate true if play store version is higher then this version
		 * @param version      version name form playstore app
		 */
		fun gotVersion(shouldUpdate: Boolean, version: String)
	}
}
