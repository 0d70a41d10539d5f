package be.zaltator.player.audio.mediabrowser

import android.content.Context
import android.os.Process
import androidx.annotation.XmlRes
import org.xmlpull.v1.XmlPullParser

/**
 * Tells whether a media browser client may browse: this app itself, the system, or a package
 * listed in the given XML (<caller package="..."/> elements) whose uid is the caller's.
 */
class PackageValidator(private val context: Context, @XmlRes xmlResId: Int) {
    private val allowedPackages: Set<String> = readAllowedPackages(xmlResId)

    fun isKnownCaller(callingPackage: String, callingUid: Int): Boolean = when {
        callingUid == Process.myUid() && callingPackage == context.packageName -> true
        callingUid == Process.SYSTEM_UID -> true
        callingPackage in allowedPackages ->
            context.packageManager.getPackagesForUid(callingUid)?.contains(callingPackage) == true
        else -> false
    }

    private fun readAllowedPackages(xmlResId: Int): Set<String> {
        val packages = mutableSetOf<String>()
        val parser = context.resources.getXml(xmlResId)
        parser.use {
            while (it.next() != XmlPullParser.END_DOCUMENT) {
                if (it.eventType == XmlPullParser.START_TAG && it.name == "caller") {
                    it.getAttributeValue(null, "package")?.let(packages::add)
                }
            }
        }
        return packages
    }
}
