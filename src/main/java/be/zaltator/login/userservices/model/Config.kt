package be.zaltator.login.userservices.model

/**
 * Rules config of the login back end: the Gigya API key and the e-mail rules.
 */
data class Config(val gigyaApiKey: String, val emailRules: EmailRules)

data class EmailRules(val regex: String)
