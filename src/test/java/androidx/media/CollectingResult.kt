package androidx.media

/** A browser result a test can read (Result's constructor is package-private). */
class CollectingResult<T> : MediaBrowserServiceCompat.Result<T>("test") {
    var value: T? = null

    override fun onResultSent(result: T?) {
        value = result
    }
}
