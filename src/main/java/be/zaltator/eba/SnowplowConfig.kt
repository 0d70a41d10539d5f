package be.zaltator.eba

/**
 * Where and as which app events are sent. The debugger code is kept in the preferences file named
 * preferencesSuiteName.
 */
data class SnowplowConfig(
    val appId: String,
    val env: Env,
    val preferencesSuiteName: String = "eba",
) {
    data class Env(val endPoint: String)
}
