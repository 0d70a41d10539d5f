/*
 * Holds a page's uri and title; only login is defined.
 */
package be.zaltator.login.core.analytics

internal enum class TrackablePage(val uri: String, val title: String) {
    LOGIN("vrtprofiel/login", "Aanmelden"),
}
