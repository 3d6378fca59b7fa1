package api.secrets

/** Handed to TaskExecutionDecider, which asks it nothing. */
class SdkProcessChecker
