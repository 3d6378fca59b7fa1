package app.remoteconfig

/**
 * The owner a remote-config fetch reports its end to; the listeners cast it to its class.
 */
interface ConnectionSettingsListener
