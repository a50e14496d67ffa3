// Stand-in for an Exif metadata reader of an image file, written from this project's callers.
package metadata

import android.media.ExifInterface

class ExifReader(path: String) : ExifInterface(path)
