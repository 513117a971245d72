/*
 * Displays one creative file. A GIF is decoded as a Movie that onDraw advances and redraws frame
 * after frame; any other file is decoded as a bitmap. setFromFile always clears the previous
 * creative first.
 */
package com.greedygame.android.adhead;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.widget.ImageView;

import com.greedygame.android.logger.Logger;
import com.greedygame.android.utilities.FileUtils;

/**
 * Shows a float unit's creative from its file, animated when it is a GIF.
 */
public class GifImageView extends ImageView {

    private Movie mMovie;
    /**
     * Zero means the animation hasn't started; onDraw sets it on the first frame it draws.
     */
    private long mMovieStart;

    public GifImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setFromFile(String path) {
        // Without this, a GIF's Movie would outlive a later non-GIF file.
        clear();
        if ("gif".equalsIgnoreCase(FileUtils.getExtension(path))) {
            mMovie = Movie.decodeFile(path);
        }
        if (mMovie != null) {
            // Movie frames are drawn in software only.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            invalidate();
        } else {
            // If decoding fails this sets a null bitmap, leaving the view empty.
            setImageBitmap(BitmapFactory.decodeFile(path));
        }
        Logger.getLogger().d("[0.3.0] Creative shown from " + path + (mMovie != null ? " animated" : ""));
    }

    /**
     * Drops the creative.
     */
    public void clear() {
        mMovie = null;
        mMovieStart = 0;
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A Movie that reports zero duration loops over 1000 ms, so the modulo never divides by
        // zero.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        // Example: with 2500 ms elapsed and an 800 ms movie, the frame at 100 ms is shown.
        mMovie.setTime((int) ((now - mMovieStart) % duration));
        canvas.save();
        // Stretches the movie to the view; for example, a 100x50 GIF in a 200x100 view is scaled
        // by 2 both ways.
        canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Asking for another draw from inside onDraw keeps the animation running.
        invalidate();
    }
}
