/*
 * Keeps the SdkEnvironment given at construction, four NrState constants valued 0 to 3 in
 * declaration order, and one precompiled pattern.
 */
package com.raltatia.sdk.current.common.measurements.base;

import java.util.regex.Pattern;

import sdk.core.common.current.environment.SdkEnvironment;

public class NrStateRegexMatcher {

    public SdkEnvironment helper;

    /**
     * The lazy .*? stops at the first "]" and the lookarounds drop the brackets, so
     * "availableServices=[A, B]" matches "A, B".
     */
    public static final Pattern AVAILABLE_SERVICES_PATTERN = Pattern.compile("(?<=availableServices=\\[)(.*?)(?=\\])");

    public enum NrState {
        NONE(0),
        RESTRICTED(1),
        NOT_RESTRICTED(2),
        CONNECTED(3);

        public Integer value;

        NrState(Integer v) {
            value = v;
        }
    }

    public NrStateRegexMatcher(SdkEnvironment ctx) {
        helper = ctx;
    }
}
