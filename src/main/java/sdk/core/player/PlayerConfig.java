package sdk.core.player;

/**
 * The player settings of a page-based video test; the defaults. The buffer durations come from the
 * SDK settings (VideoMeasurement).
 */
public class PlayerConfig {
}
