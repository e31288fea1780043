/*
 * Rounds a bitmap's corners for Picasso: transform paints the whole source through a clamped
 * shader as a rounded rectangle on a new transparent bitmap, then recycles the source, while key
 * folds in the radius and corners so Picasso caches each setting apart.
 */
package com.obsaza.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: draws the bitmap with rounded corners of the given radius in px.
 */
public class Rounded implements Transformation {

    public enum Corners {
        ALL
    }

    private final int radius;
    /**
     * Read only by key; the drawing rounds all four corners whatever this holds.
     */
    private final Corners corners;

    public Rounded(int radius, Corners corners) {
        this.radius = radius;
        this.corners = corners;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        // ARGB_8888 so the cut corners stay transparent.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        // The same radius on both axes gives circular arcs at each corner.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "rounded(radius=" + radius + ", corners=" + corners.name() + ")";
    }
}
