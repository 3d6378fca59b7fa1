package task.execution

import app.di.ServiceLocator

/** Gives TaskExecutionDecider the clock, the wifi state and the triggers of the service locator. */
class TaskExecuteExponentialBackoff(val serviceLocator: ServiceLocator)
