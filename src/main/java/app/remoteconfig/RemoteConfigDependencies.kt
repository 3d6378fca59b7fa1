/*
 * Bundles the Firebase remote config instance with a FirebaseConfigMapper so both are injected
 * together.
 */
package app.remoteconfig

import app.remoteconfig.mapper.FirebaseConfigMapper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigDependencies(
    val firebaseRemoteConfig: FirebaseRemoteConfig,
    val firebaseConfigMapper: FirebaseConfigMapper
)
