/*
 * Orders objects by ascending distance from a fixed target point, so sorting puts the nearest
 * first.
 */
package app.coverage;

import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LatLngComparator<T> implements Comparator<T> {

  public final LatLng target;

  public LatLngComparator(LatLng target) {
    this.target = target;
  }

  /**
   * Both arguments must be City instances; the cast throws otherwise.
   */
  @Override public final int compare(T a, T b) {
    double distA = ((City) a).distanceTo(target);
    double distB = ((City) b).distanceTo(target);
    return ComparisonsKt.compareValues(distA, distB);
  }
}
