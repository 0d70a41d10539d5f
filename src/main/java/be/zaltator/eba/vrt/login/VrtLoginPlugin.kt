/*
 * Supplies the user entry for the EBA plugin chain from two values that arrive asynchronously and
 * are cached in fields: a marketing id taken from login state changes and an app set id from Play
 * services. Both are started in the constructor, and each provide call reads whatever is cached at
 * that moment. Until a callback has fired, its value is null.
 */
package be.zaltator.eba.vrt.login

import android.content.Context
import be.zaltator.eba.EbaPlugin
import be.zaltator.eba.PluginChain
import be.zaltator.eba.schemas.ProfileType
import be.zaltator.eba.schemas.User
import be.zaltator.login.core.VrtLogin
import be.zaltator.login.core.model.Result
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdClient
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

data class VrtLoginPlugin(
    private val applicationContext: Context,
    private val profileType: () -> ProfileType? = { null },
    private val localMarketingId: (() -> String?)? = null
) : EbaPlugin() {
    private var lastMarketingId: String? = null
    private var lastAppSetId: String? = null

    init {
        // Keep the marketing id in sync with the login state
        MainScope().launch {
            // Any state other than LoginComplete clears the cached id, so after logout only a
            // local marketing id can supply one.
            VrtLogin.stateChanges.collect { state ->
                lastMarketingId = (state as? Result.LoginComplete)?.userInfo?.marketingId
            }
        }

        initAppSetId()
    }

    private fun initAppSetId() {
        val client: AppSetIdClient = AppSet.getClient(applicationContext)
        val task: Task<AppSetIdInfo> = client.appSetIdInfo

        task.addOnSuccessListener { info ->
            lastAppSetId = info.id
        }
    }

    override fun provide(chain: PluginChain): PluginChain {
        // A non-null value from localMarketingId takes priority. If it is absent or returns null,
        // the id from the last login state is used.
        val marketingId = localMarketingId?.invoke() ?: lastMarketingId

        // When profileType returns null, the entry falls back to ProfileType.main.
        return chain.extend(listOf(User(marketingId, profileType() ?: ProfileType.main, null, lastAppSetId)))
    }
}
