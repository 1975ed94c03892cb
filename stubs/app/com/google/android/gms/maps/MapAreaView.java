// View behind the MapFragment stand-in (no Google Maps Android API class of this name): own code.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.Marker;

/**
 * A plain map area: a background colour for the map type and a dot per visible marker, no tiles.
 * It reads touches itself, with no GestureDetector, so a paused test clock gives fixed results: an
 * up at least the long-press timeout after the down is a long click, anything shorter is a tap.
 */
final class MapAreaView extends View {
    private final GoogleMap map;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean down;
    private long downTime;

    MapAreaView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        markerPaint.setColor(Color.RED);
        showMapType(map.getMapType());
    }

    void showMapType(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                setBackgroundColor(Color.rgb(242, 239, 233)); // light beige
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                setBackgroundColor(Color.rgb(46, 74, 46)); // dark green
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                setBackgroundColor(Color.rgb(221, 232, 207)); // light green
                break;
            default:
                setBackgroundColor(Color.rgb(238, 238, 238)); // light grey, no map
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            if (marker.isVisible()) {
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawCircle(p.x, p.y, 4 * density, markerPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = true;
                downTime = event.getEventTime();
                return true;
            case MotionEvent.ACTION_UP:
                if (!down) {
                    return false;
                }
                down = false;
                if (event.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                    map.longPress(event.getX(), event.getY());
                } else {
                    map.tap(event.getX(), event.getY(), 24 * density);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                down = false;
                return true;
            default:
                return down;
        }
    }
}
