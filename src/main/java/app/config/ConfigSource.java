package app.config;

/**
 * Where ConfigLoader gets the SDK config from; ConfigDownloader is the one kind it accepts.
 */
public interface ConfigSource {
}
