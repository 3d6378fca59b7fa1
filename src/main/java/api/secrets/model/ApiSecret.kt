package api.secrets.model

/** The task SDK's client credentials and endpoints, as its client key holds them. */
class ApiSecret(
    val hmac: String,
    val id: String,
    val secret: String,
    val code: String,
    val sentryUrl: String,
    val apiEndpoint: String,
    val dataEndpoint: String
)
