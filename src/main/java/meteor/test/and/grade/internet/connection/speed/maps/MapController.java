package meteor.test.and.grade.internet.connection.speed.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import app.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

/**
 * The map tab's Google Map: one marker per speed-test result, keyed by the result's id, labelled with
 * the result's name on a background in its grade's colour.
 */
public class MapController {

    /** Where the camera starts before the device's location is known (a placeholder: central London). */
    public static final LatLng DEFAULT_LOCATION = new LatLng(51.5074, -0.1278);

    public final HashMap<Long, Marker> markers = new HashMap<>();
    public final IconFactory iconFactory;
    public GoogleMap googleMap;

    public MapController(Context context) {
        iconFactory = new IconFactory(context);
    }

    public void setMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public void setMapStyle(MapStyleOptions style) {
        if (googleMap != null) {
            googleMap.setMapStyle(style);
        }
    }

    /**
     * Adds the result's marker, graded by the overall requirements, in place of any marker the
     * result already has (loads started before the map was ready may finish after a newer one); a
     * higher zIndex draws on top.
     */
    public void addResultMarker(SpeedTestResult result, float zIndex) {
        if (googleMap == null) {
            return;
        }
        Performance performance = Application.getTestService().getPerformance(result);
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(result.latitude, result.longitude))
                .icon(iconFactory.createIcon(result.name, performance))
                .zIndex(zIndex));
        marker.setTag(result);
        Marker previous = markers.put(result.id, marker);
        if (previous != null) {
            previous.remove();
        }
    }

    /** Centres the camera on the result at zoom level 12. */
    public void focusOnResult(SpeedTestResult result) {
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(result.latitude, result.longitude), 12.0f));
        }
    }

    /** Draws marker icons: the label in white on a rounded box in the grade's colour. */
    public static class IconFactory {
        private final float density;

        public IconFactory(Context context) {
            density = context.getResources().getDisplayMetrics().density;
        }

        public BitmapDescriptor createIcon(String label, Performance performance) {
            String text = label == null ? "" : label;
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(14 * density);
            float padding = 8 * density;
            int width = (int) Math.ceil(textPaint.measureText(text) + 2 * padding);
            int height = (int) Math.ceil(textPaint.getTextSize() + 2 * padding);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boxPaint.setColor(ColorResolver.getColorForPerformance(performance));
            canvas.drawRoundRect(new RectF(0, 0, width, height), 4 * density, 4 * density, boxPaint);
            canvas.drawText(text, padding, padding - textPaint.ascent(), textPaint);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
    }
}
