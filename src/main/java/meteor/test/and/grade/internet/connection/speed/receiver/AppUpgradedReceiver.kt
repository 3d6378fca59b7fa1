package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import java.util.concurrent.Executors

class AppUpgradedReceiver : BroadcastReceiver() {
  override fun onReceive(
    context: Context,
    intent: Intent
  ) {
    if (Intent.ACTION_MY_PACKAGE_REPLACED == intent.action) {
      // Nothing is done after an upgrade.
    }
  }

  companion object {
    // Registers a new receiver for the package-replaced broadcast on a background thread.
    @JvmStatic
    fun register(
      context: Context
    ) {
      val receiver = AppUpgradedReceiver()
      val filter = IntentFilter()
      filter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED)
      // Registration runs later on a pool thread, so a broadcast sent before it runs is missed.
      // Each call also registers another receiver. Without a Handler, onReceive still runs on the
      // main thread.
      Executors.newCachedThreadPool().execute {
        context.registerReceiver(receiver, filter)
      }
    }
  }
}
