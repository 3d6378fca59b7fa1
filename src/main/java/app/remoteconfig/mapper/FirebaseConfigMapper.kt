package app.remoteconfig.mapper

/**
 * The mapper registered next to the remote config client; nothing reads values through it yet.
 */
class FirebaseConfigMapper
