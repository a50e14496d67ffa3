// Stand-in for the Exif copier of the image picker, written from this project's callers.
package exif

import android.media.ExifInterface

object ExifCopier {
    private val TAGS = arrayOf(
        "FNumber", "ExposureTime", "ISOSpeedRatings", "GPSAltitude", "GPSAltitudeRef", "FocalLength",
        "GPSDateStamp", "WhiteBalance", "GPSProcessingMethod", "GPSTimeStamp", "DateTime", "Flash",
        "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef", "Make", "Model", "Orientation"
    )

    @JvmStatic
    fun copyExif(source: ExifInterface, target: ExifInterface) {
        for (tag in TAGS) source.getAttribute(tag)?.let { target.setAttribute(tag, it) }
        target.saveAttributes()
    }
}
