/*
 * Holds the status code of a configuration fetch and maps a stored configuration timestamp to
 * SUCCESS or ERROR.
 */
package com.raltatia.datacollection.configurations;

public class ConfigResponse {
    public int status;

    public ConfigResponse(int status) {
        this.status = status;
    }

    public ConfigResponse.State toState(long timestamp) {
        ConfigResponse.State state;
        // Only the timestamp decides the state: 0 or any negative value gives ERROR, and 1 gives
        // SUCCESS. status is never consulted here.
        if(timestamp <= 0L) {
            state = ConfigResponse.State.ERROR;
        } else {
            state = ConfigResponse.State.SUCCESS;
        }

        return state;
    }

    public static enum State {
        SUCCESS,
        ERROR;

        private State() {
        }
    }
}
