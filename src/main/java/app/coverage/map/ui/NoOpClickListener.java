/*
 * Click listener that ignores clicks; reuse the shared INSTANCE instead of creating new ones.
 */
package app.coverage.map.ui;

import android.view.View;

public final class NoOpClickListener
    implements View.OnClickListener {
  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  @Override public void onClick(View v) {
    //NoOp
  }
}
