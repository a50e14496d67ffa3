// Stand-in for the media player's period id and media load data, written from this project's callers.
package media

/** A period of a timeline; an ad period has an ad group index other than -1. */
data class PeriodId(@JvmField val periodUid: Any?, @JvmField val sequenceNumber: Long, @JvmField val adGroupIndex: Int = -1) {
    fun isAd() = adGroupIndex != -1

    fun withPeriodUid(uid: Any?) = if (uid == periodUid) this else copy(periodUid = uid)
}

open class LoadInfo
