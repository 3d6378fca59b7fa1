/*
 * Immutable tile coordinate plus zoom level, usable as a map or set key because equality and
 * hashing use all three fields.
 */
package app.coverage;

public final class TileParams {
  public final int tileX;
  public final int tileY;
  public final int zoom;

  public TileParams(int tileX, int tileY, int zoom) {
    this.tileX = tileX;
    this.tileY = tileY;
    this.zoom = zoom;
  }

  @Override public boolean equals(Object object) {
    if (this == object) return true;
    if (!(object instanceof TileParams)) return false;
    TileParams that = (TileParams) object;
    if (this.tileX != that.tileX) return false;
    if (this.tileY != that.tileY) return false;
    if (this.zoom != that.zoom) return false;
    return true;
  }

  /**
   * Combines the fields with multiplier 31: x=1, y=2, zoom=3 gives 1, then 33, then 1026.
   */
  @Override public int hashCode() {
    int res = tileX;
    res = 31 * res + tileY;
    res = 31 * res + zoom;
    return res;
  }

  @Override public String toString() {
    return "TileParams(x=" + tileX + ", y=" + tileY + ", zoom=" + zoom + ")";
  }
}
