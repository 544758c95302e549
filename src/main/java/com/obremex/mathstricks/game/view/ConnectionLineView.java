/*
 * Keeps a list of tile pairs and, on every draw, reads where each tile sits in the window, so
 * lines follow the tiles if they move. Callers add a pair when it is matched, fade it out by the
 * same two views, or clear the list. Each change calls invalidate to redraw.
 */
package com.obremex.mathstricks.game.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obremex.mathstricks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay over the expression and value columns: draws a line from the centre of each matched
 * expression tile to the centre of its value tile, fades a line out with its tiles, and clears
 * them all for a new round.
 */
public class ConnectionLineView extends View {

    private static class Connection {
        final View from;
        final View to;
        /**
         * Opacity of this line; 255 is opaque, and a fade lowers it step by step.
         */
        int alpha = 255;

        Connection(View from, View to) {
            this.from = from;
            this.to = to;
        }
    }

    private final List<Connection> connections = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ConnectionLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.success_green));
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void drawConnection(View from, View to) {
        connections.add(new Connection(from, to));
        invalidate();
    }

    /**
     * Finds the pair by view identity and fades only the first match; an unknown pair does
     * nothing. The line is removed from the list only when the 600 ms fade ends.
     */
    public void fadeConnection(View from, View to) {
        for (Connection c : connections) {
            if (c.from == from && c.to == to) {
                ValueAnimator fade = ValueAnimator.ofInt(255, 0).setDuration(600);
                fade.addUpdateListener(a -> {
                    c.alpha = (int) a.getAnimatedValue();
                    invalidate();
                });
                fade.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        connections.remove(c);
                        invalidate();
                    }
                });
                fade.start();
                return;
            }
        }
    }

    public void clearConnections() {
        // A fade still running afterwards tries to remove a line that is already gone, which
        // leaves the list unchanged.
        connections.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] origin = new int[2];
        // Tile positions come in window coordinates; subtracting this view's own origin turns them
        // into canvas coordinates.
        getLocationInWindow(origin);
        int[] from = new int[2];
        int[] to = new int[2];
        for (Connection c : connections) {
            c.from.getLocationInWindow(from);
            c.to.getLocationInWindow(to);
            paint.setAlpha(c.alpha);
            // Draws from centre to centre: each tile's left and top plus half its width and
            // height.
            canvas.drawLine(from[0] - origin[0] + c.from.getWidth() / 2f,
                    from[1] - origin[1] + c.from.getHeight() / 2f,
                    to[0] - origin[0] + c.to.getWidth() / 2f,
                    to[1] - origin[1] + c.to.getHeight() / 2f, paint);
        }
    }
}
