/*
 * Custom RelativeLayout that shows a colour image as a bitmap and lets the user drag a round
 * marker over it. It samples the pixel under the finger and reports it to a ValueChangeListener.
 * Subclasses call setImage to load the bitmap and install the touch handler. Callers can then
 * place the marker by a target xy colour (setColor) or by a colour-temperature value (setCt); both
 * search the bitmap on a background scheduler, move the marker on the main thread, and wait
 * through a layout listener until viewBg has a height. currentColor, colorBitmap and the marker
 * view are shared by the touch path and both placement paths.
 */
package philips.hue.colorpicker;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.philips.hue.R;
import com.philips.lighting.hue.sdk.utilities.PHUtilities;

import philips.hue.ValueChangeListener;
import philips.hue.utils.DrawableUtils;

import timber.log.Timber;

public class BaseColorPicker extends RelativeLayout {

    @BindView(R.id.view_bg)
    ImageView viewBg;

    @BindView(R.id.iv_color_picker)
    ImageView ivColorPicker;

    @BindView(R.id.view_overlay)
    View viewOverlay;

    /**
     * Gets every sampled colour from the touch handler; it may stay null, and touches then only
     * move the marker.
     */
    private ValueChangeListener colorSelectedListener;

    /**
     * Last sampled pixel colour, written by touches and by the ct placement, and painted into the
     * marker's background.
     */
    private int currentColor;

    /**
     * While false, the touch handler consumes events without moving the marker or notifying the
     * listener; setScreenTouchListener, setTouchable and setViewOverlay write it.
     */
    private boolean touchable;

    private Bitmap colorBitmap;

    /**
     * Pending xy colour from setColor; the layout listener applies it only when ct is null.
     */
    private float[] targetXy;

    private ObjectAnimator xAnimator;

    private ObjectAnimator yAnimator;

    /**
     * Written by findCtPosition and read afterwards by setPositionOfCtPicker, so the ct path
     * relies on that order.
     */
    private int bitmapHeight;

    /**
     * Stays 0 until the layout listener sees viewBg laid out; setCt uses it to decide whether to
     * place the marker now or wait.
     */
    private int viewBgHeight;

    /**
     * Colour-temperature value to restore; null means none, and a non-null value wins over
     * targetXy in the layout listener.
     */
    private Integer ct;

    /**
     * Bitmap rows map linearly onto values from 153 at the bottom to 153 + 347 = 500 at the top.
     */
    private int ctSpan = 347;

    private Unbinder unbinder;

    private AnimatorSet animatorSet;

    public BaseColorPicker(Context context) {
        this(context, null, -1);
    }

    public BaseColorPicker(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseColorPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    // Finds the bitmap row whose colour temperature matches ct
    private int findCtPosition() {
        // Cached for setPositionOfCtPicker, which runs later on the main thread.
        bitmapHeight = colorBitmap.getHeight();

        // Example with a 100-row bitmap: row 50 gives 1 - 0.5 = 0.5, and 0.5 * 347 + 153 = 326.5
        // truncates to 326, so ct 326 returns 50. Row 0 is never tested.
        for (int progress = 1; progress < bitmapHeight; progress++) {
            float absoluteProgress = 1 - (float) progress / colorBitmap.getHeight();
            int value = (int) (absoluteProgress * ctSpan + 153.0F);

            // Only an exact match after truncation counts; ct is unboxed here, so a null ct throws
            // and restoreCtPosition's error handler logs it.
            if (ct == value) {
                return progress;
            }
        }

        // No row matched, so the marker goes to the top row.
        return 0;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated layout its child, which ButterKnife then
        // binds.
        View view = inflater.inflate(R.layout.content_color_picker, this, true);

        unbinder = ButterKnife.bind(this, view);

        // Start with a transparent picker background
        ((GradientDrawable) ivColorPicker.getBackground()).setColor(Color.TRANSPARENT);

        // Wait for layout to know the height of viewBg
        viewBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass. The listener removes itself only once viewBg has a
                // height and there is a ct or an xy target to apply; otherwise it stays and tries
                // again on the next pass.
                viewBgHeight = viewBg.getHeight();

                if (viewBgHeight > 0 && ct != null) {
                    restoreCtPosition();
                    viewBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else if (viewBgHeight > 0 && targetXy != null) {
                    loadSimilarColor();
                    viewBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Each call plays the new animators in a fresh AnimatorSet, so earlier ones do not replay.
     */
    private void animateTo(final View view, int x, int y) {
        ((GradientDrawable) ivColorPicker.getBackground()).setColor(currentColor);

        // Clears any view animation before the property animators move the marker from its current
        // spot to the touch point over 20 ms.
        view.clearAnimation();
        view.setAnimation(null);

        yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), y);
        xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), x);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(20L);
        animatorSet.start();
    }

    /**
     * Euclidean distance between two xy colour points, compared with the given limit.
     */
    private boolean isWithinDistance(float[] p1, float[] p2, double distance) {
        return Math.sqrt(Math.pow((p1[0] - p2[0]), 2) + Math.pow((p1[1] - p2[1]), 2)) <= distance;
    }

    /**
     * The single empty-string item only triggers the chain: the scan runs on the io scheduler, and
     * the found coordinates are applied on the main thread.
     */
    private void loadSimilarColor() {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(trigger -> getSimilarColor())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setColorInPicker);
    }

    /**
     * Same pattern on the computation scheduler; errors in the search are logged, not delivered to
     * the view.
     */
    private void restoreCtPosition() {
        Observable.just("")
                .subscribeOn(Schedulers.computation())
                .map(trigger -> findCtPosition())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setPositionOfCtPicker, throwable -> Timber.d(throwable, "error restoring picker to position"));
    }

    // Scans the bitmap for a pixel whose xy colour is close to targetXy
    private int[] getSimilarColor() {
        // Stays (0, 0) if no pixel is close enough, which puts the marker in the top-left corner.
        int x = 0, y = 0;
        boolean foundSimilar = false;
        // Only every fifth row and column is visited, which cuts the calls to calculateXY roughly
        // 25-fold.
        int step = 5;

        int width = colorBitmap.getWidth();
        int height = colorBitmap.getHeight();

        // Each step tests up to three pixels, and the first match wins: the grid point, the point
        // a third of the height further down, and the point mirrored through the bitmap centre.
        // Starting at 1 keeps width - column and height - row inside the bitmap.
        for (int row = 1; row < height; row += step) {
            for (int column = 1; column < width; column += step) {
                int pixel2 = colorBitmap.getPixel(column, row);
                float[] xy2 = PHUtilities.calculateXY(pixel2, "LCT001");
                if (isWithinDistance(xy2, targetXy, 0.01)) {
                    x = column;
                    y = row;
                    foundSimilar = true;
                    break;
                }

                // The shifted row is probed only while it stays inside the bitmap; with height
                // 300, row 201 gives 100 + 201 = 301 and is skipped.
                if ((height / 3) + row < height) {
                    int pixel3 = colorBitmap.getPixel(column, (height / 3) + row);
                    float[] xy3 = PHUtilities.calculateXY(pixel3, "LCT001");

                    if (isWithinDistance(xy3, targetXy, 0.01)) {
                        x = column;
                        y = (height / 3) + row;
                        foundSimilar = true;
                        break;
                    }
                }

                int pixel = colorBitmap.getPixel(width - column, height - row);
                float[] xy = PHUtilities.calculateXY(pixel, "LCT001");

                if (isWithinDistance(xy, targetXy, 0.01)) {
                    x = width - column;
                    y = height - row;
                    foundSimilar = true;
                    break;
                }
            }

            // The inner break leaves only the column loop, so this flag ends the row loop too.
            if (foundSimilar) {
                break;
            }
        }

        return new int[]{x, y};
    }

    /**
     * Converts bitmap coordinates to viewBg coordinates so the marker's centre lands on the match.
     * Example: bitmap width 500, view width 1000, x = 100 and marker width 80 give 100 * 1000 /
     * 500 - 40 = 160.
     */
    private void setColorInPicker(int[] imageCoords) {
        // Undoes the INVISIBLE set by setColor.
        ivColorPicker.setVisibility(VISIBLE);

        int x = imageCoords[0];
        int y = imageCoords[1];
        // Multiplying before dividing keeps integer precision.
        imageCoords[0] = (x * viewBg.getWidth() / colorBitmap.getWidth()) - ivColorPicker.getWidth() / 2;
        imageCoords[1] = (y * viewBg.getHeight() / colorBitmap.getHeight()) - ivColorPicker.getHeight() / 2;
        if (imageCoords[0] < 0) {
            imageCoords[0] = 0;
        }
        if (imageCoords[1] < 0) {
            imageCoords[1] = 0;
        }

        // The colour is read at the unscaled bitmap point, not at the marker's new position.
        int colorAtPoint = colorBitmap.getPixel(x, y);

        ivColorPicker.setX(imageCoords[0]);
        ivColorPicker.setY(imageCoords[1]);
        ((GradientDrawable) ivColorPicker.getBackground()).setColor(colorAtPoint);
    }

    private void setPositionOfCtPicker(int progress) {
        // Works out to the bitmap's middle column; for example, 500 * 800 / 1000 = 400 for an
        // 800-wide bitmap in a 1000-wide view.
        int xPos = (viewBg.getWidth() / 2) * colorBitmap.getWidth() / viewBg.getWidth();

        currentColor = colorBitmap.getPixel(xPos, progress);
        ((GradientDrawable) ivColorPicker.getBackground()).setColor(currentColor);

        // Scales the bitmap row to viewBg height and centres the marker on it in integer
        // arithmetic. Example: view height 600, bitmap height 300, row 150 and marker height 60
        // give 600 * 150 / 300 - 30 = 270.
        float yPos = viewBgHeight * progress / bitmapHeight - ivColorPicker.getHeight() / 2;

        // Puts the marker's left edge, not its centre, at the horizontal middle of viewBg.
        ivColorPicker.setX(viewBg.getWidth() / 2);
        ivColorPicker.setY(yPos);
    }

    /**
     * colorBitmap is null until this runs, so it must come before touches or placements.
     * isCtPicker chooses which listener method the touch handler calls.
     */
    protected void setImage(int image, boolean isCtPicker) {

        if (image == -1) {
            throw new RuntimeException("resource cannot be null");
        }

        Drawable drawable = ContextCompat.getDrawable(getContext(), image);
        colorBitmap = DrawableUtils.toBitmap(drawable);

        // Below API 16 the bitmap is still sampled but is not shown in viewBg.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewBg.setImageBitmap(colorBitmap);
        }

        setScreenTouchListener(isCtPicker);

        ivColorPicker.setX(viewBg.getWidth() / 2);
        ivColorPicker.setY(viewBg.getHeight() / 2);

        animatorSet = new AnimatorSet();
    }

    public ValueChangeListener getColorSelectedListener() {
        return colorSelectedListener;
    }

    public int getCurrentCtColor() {
        return currentColor;
    }

    /**
     * Hides the marker until the background scan finishes and setColorInPicker shows it again; a
     * null target leaves it hidden.
     */
    public void setColor(float[] targetXy) {
        ivColorPicker.setVisibility(INVISIBLE);
        this.targetXy = targetXy;
        if (this.targetXy != null) {
            loadSimilarColor();
        }
    }

    public void setColorSelectedListener(ValueChangeListener colorSelectedListener) {
        this.colorSelectedListener = colorSelectedListener;
    }

    /**
     * If viewBg has no height yet, the layout listener restores the position once layout
     * completes.
     */
    public void setCt(Integer ct) {
        this.ct = ct;

        if (viewBgHeight > 0) {
            restoreCtPosition();
        }
    }

    /**
     * Replaces any earlier touch handler and turns touches back on.
     */
    public void setScreenTouchListener(boolean isCtPicker) {
        touchable = true;

        viewBg.setOnTouchListener((view, motionEvent) -> {

            // Don't do anything if we can't touch.
            if (!touchable) {
                return true;
            }

            // Stops parent views from intercepting the gesture while the finger is on the picker;
            // it is released again on ACTION_UP.
            getParent().requestDisallowInterceptTouchEvent(true);

            // The actual x and y
            int y = (int) (motionEvent.getY() - ivColorPicker.getHeight() / 2);
            int x = (int) (motionEvent.getX() - ivColorPicker.getWidth() / 2);

            // Keep the circle in bounds
            if (x < -ivColorPicker.getWidth() / 2)
                x = -ivColorPicker.getWidth() / 2;
            if (y < -ivColorPicker.getHeight() / 2)
                y = -ivColorPicker.getHeight() / 2;
            // With the lower clamps above, each edge ranges from minus half the marker size to the
            // view size minus half, so the marker's centre never leaves viewBg.
            if (x > (viewBg.getWidth() - ivColorPicker.getWidth() / 2))
                x = (viewBg.getWidth() - ivColorPicker.getWidth() / 2);
            if (y > (viewBg.getHeight() - ivColorPicker.getHeight() / 2))
                y = (viewBg.getHeight() - ivColorPicker.getHeight() / 2);

            // The translated x and y
            float yPos = (motionEvent.getY() / (viewBg.getHeight()) * colorBitmap.getHeight());
            // Example: a touch at x = 250 in a 1000-wide view over an 800-wide bitmap samples
            // column 200. The clamps below hold touches outside the view to the edge pixels.
            float xPos = (motionEvent.getX() / (viewBg.getWidth()) * colorBitmap.getWidth());

            // Keep the coordinates in bounds.
            if (xPos < 0) {
                xPos = 0;
            }
            if (xPos >= colorBitmap.getWidth()) {
                xPos = colorBitmap.getWidth() - 1;
            }
            if (yPos < 0) {
                yPos = 0;
            }
            if (yPos >= colorBitmap.getHeight()) {
                yPos = colorBitmap.getHeight() - 1;
            }

            currentColor = colorBitmap.getPixel((int) xPos, (int) yPos);

            // MOVE jumps straight to the finger and DOWN animates there; other actions leave the
            // marker where it is.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                ivColorPicker.setX(x);
                ivColorPicker.setY(y);
                ((GradientDrawable) ivColorPicker.getBackground()).setColor(currentColor);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                animateTo(ivColorPicker, x, y);
            }

            // Inverse of findCtPosition: row 0 gives 500, and the bottom row of a 300-row bitmap
            // gives (1 - 299 / 300) * 347 + 153 = 154.
            int progress = (int) ((1.0 - yPos / colorBitmap.getHeight()) * ctSpan + 153.0);

            // Every event reports with applyValue false, including UP, which then reports a second
            // time with true.
            if (colorSelectedListener != null) {
                if (isCtPicker) {
                    colorSelectedListener.onCtPicked(currentColor, progress, false);
                } else {
                    colorSelectedListener.onColorPicked(currentColor, false);
                }
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(false);

                if (colorSelectedListener != null) {
                    if (isCtPicker) {
                        colorSelectedListener.onCtPicked(currentColor, progress, true);
                    } else {
                        colorSelectedListener.onColorPicked(currentColor, true);
                    }
                }
            }

            // Consuming each event keeps the following MOVE and UP events coming to this handler.
            return true;
        });
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * Touch is off exactly while the overlay is VISIBLE, and the marker is then GONE; INVISIBLE
     * and GONE both turn touch back on.
     */
    public void setViewOverlay(int visibility) {
        viewOverlay.setVisibility(visibility);
        touchable = viewOverlay.getVisibility() != View.VISIBLE;

        if (touchable) {
            ivColorPicker.setVisibility(View.VISIBLE);
        } else {
            ivColorPicker.setVisibility(View.GONE);
        }
    }
}
