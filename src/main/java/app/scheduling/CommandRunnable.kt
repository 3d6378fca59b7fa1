package app.scheduling

import app.scheduling.command.Command

/** Runs a dispatched command on the background executor. */
class CommandRunnable<T : CommandDispatcher.CommandParameters>(
    val dispatcher: CommandDispatcher<T>,
    val command: Command,
    val commandParameters: T
) : Runnable {
    override fun run() {
        command.run()
    }
}
