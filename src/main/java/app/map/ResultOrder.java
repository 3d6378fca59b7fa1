package app.map;

/**
 * Which end of the results BestWorstTask loads: the fastest or the slowest download.
 */
public enum ResultOrder {
    BEST,
    WORST
}
