/*
 * Shows a photo center-cropped and draws tappable circular markers over it for the points of
 * interest held by a PoiAdapter. Setting a photo moves a LoadState machine. Once the view has a
 * size, two Glide requests run: one reads the image's intrinsic size to compute the scale and crop
 * offset that map image pixels to view pixels, and the other shows the image. Adapter change
 * notifications rebuild the markers from that mapping. Touches set the pressed and selected ids in
 * the adapter, onDraw colours each marker by those ids, and taps report the new selection to
 * registered listeners.
 */
package com.talrerel.osmose.android.util.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.renderscript.Float2;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.ResourceUtils;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.core.files.DirectoryFiles;
import com.talrerel.osmose.core.math.geometry.IntPoint;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Interactive ImageView for displaying POIs. */
public class InteractiveImageView
        extends TalrerelImageView implements InteractiveImageViewInterface {

    /**
     * Display request: loads at three quarters of the target size and shows the error placeholder
     * if loading fails.
     */
    private static final com.bumptech.glide.request.RequestOptions displayOptions = new com.bumptech.glide.request.RequestOptions().sizeMultiplier(0.75F)
            .error(R.drawable.placeholder_photo_error);
    /**
     * Size request: applies no transformation, so the drawable it delivers is not cropped to the
     * view before its intrinsic size is read.
     */
    private static final com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().dontTransform();
    /**
     * Marker icons and circle paints, indexed by IconState value minus one: 0 is normal, 1 is
     * pressed and 2 is activated.
     */
    private final Drawable[] icons = new Drawable[3];
    private final Paint[] paints = new Paint[3];
    /**
     * Rebuilds the markers whenever the current adapter calls notifyChanged, which includes right
     * after setAdapter and after every setPois.
     */
    private final DataSetObserver dataObserver =
            new DataSetObserver() {
                @Override
                public final void onChanged() {
                    super.onChanged();
                    refreshMarkers();
                }
            };
    /**
     * Markers keyed by POI id and placed in view coordinates. They are cleared whenever a photo
     * starts loading and rebuilt by refreshMarkers.
     */
    private final Map<Integer, PoiMarker> markers = new HashMap<>();
    private boolean interactive;
    /**
     * Intrinsic image size in image pixels, set when the size request completes.
     */
    private final IntPoint imageSize = new IntPoint(0, 0);
    /**
     * Crop offset in image pixels, subtracted from POI locations before scaling.
     */
    private final IntPoint offset = new IntPoint(0, 0);
    private GestureDetectorCompat gestureDetector;
    private LoadState loadState;
    private Photo photo;
    private PoiAdapter adapter;
    /**
     * Factor from image pixels to view pixels. It stays 1 until the first size request completes.
     */
    private float scale = 1;
    /**
     * A set, so a listener added twice is notified once.
     */
    private final Set<InteractiveImageListener> listeners = new HashSet<>();

    public InteractiveImageView(Context context) {
        super(context);
        init();
    }

    public InteractiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InteractiveImageView(Context ctx, AttributeSet atts, int da) {
        super(ctx, atts, da);
        init();
    }

    /**
     * Every constructor calls this after the superclass constructor, to set up tap handling, the
     * marker paints and the starting load state.
     */
    private void init() {
        interactive = true;
        setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Taps are resolved here. ACTION_DOWN and ACTION_UP in onTouchEvent only drive the pressed
        // highlight.
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override public final boolean onDown(MotionEvent e) {
                // We need to handle this to ensure we receive future events.
                return true;
            }

            @Override public final boolean onSingleTapUp(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                if (adapter != null) {
                    // Markers are checked in HashMap order, so where touch areas overlap the first
                    // match wins. The tap point is truncated to whole pixels.
                    for (Map.Entry<Integer, PoiMarker> entry : markers.entrySet()) {
                        if (entry.getValue().touchArea.contains((int) x, (int) y)) {
                            int tapped = entry.getKey();
                            // Tapping the marker that is already selected deselects it and reports
                            // no POI.
                            if (adapter.selectedId == tapped) {
                                adapter.selectedId = -1;
                                for (InteractiveImageListener listener : listeners) {
                                    listener.onPoiChanged(Optional.of(InteractiveImageView.this), Optional.absent());
                                }
                            } else {
                                if (adapter.pois.containsKey(tapped)) {
                                    adapter.selectedId = tapped;
                                } else {
                                    adapter.selectedId = -1;
                                }
                                for (InteractiveImageListener listener : listeners) {
                                    listener.onPoiChanged(Optional.of(InteractiveImageView.this),
                                            Optional.of(adapter.pois.get(tapped)));
                                }
                            }
                            invalidate();
                            return true;
                        }
                    }
                    // A tap outside every marker clears the selection, reports no POI and still
                    // consumes the tap.
                    adapter.selectedId = -1;
                    for (InteractiveImageListener listener : listeners) {
                        listener.onPoiChanged(Optional.of(InteractiveImageView.this), Optional.absent());
                    }
                    return true;
                }
                // Without an adapter the tap is not consumed.
                return false;
            }
        });

        // Each state's circle colour comes from a colour resource, drawn antialiased.
        paints[IconState.NORMAL - 1] = new Paint();
        paints[IconState.NORMAL - 1].setColor(ResourceUtils.getColorCompat(getContext(), R.color.icons_trend_poi));
        paints[IconState.NORMAL - 1].setAntiAlias(true);
        paints[IconState.PRESSED - 1] = new Paint();
        paints[IconState.PRESSED - 1]
                .setColor(ResourceUtils.getColorCompat(getContext(), R.color.icons_trend_poi_pressed));
        paints[IconState.PRESSED - 1].setAntiAlias(true);
        paints[IconState.ACTIVATED - 1] = new Paint();
        paints[IconState.ACTIVATED - 1]
                .setColor(ResourceUtils.getColorCompat(getContext(), R.color.icons_trend_poi_activated));
        paints[IconState.ACTIVATED - 1].setAntiAlias(true);
        setBackgroundColor(ResourceUtils.getColorCompat(getContext(), R.color.background));

        // Picks the starting load state from whether the view already has a size and a photo.
        if (hasSize()) {
            loadState = LoadState.SIZED;
            if (photo != null) {
                loadPhoto();
            }
        } else if (photo != null) {
            loadState = LoadState.PENDING;
        } else {
            loadState = LoadState.INIT;
        }
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
        // Old markers are dropped at once so they are neither drawn nor hit-tested over the new
        // photo.
        markers.clear();
        switch (loadState) {
            case INIT:
            case PENDING:
                // Loaded once the view is sized.
                if (!hasSize()) {
                    loadState = LoadState.PENDING;
                    break;
                }
                // The view is already sized, so it falls through and loads now.
            default:
                // Any later state, including LOADING or LOADED from a previous photo, starts a
                // fresh load.
                loadState = LoadState.LOADING;
                loadPhoto();
        }
    }

    public final void setIcons(
            Drawable idle, Drawable active, Drawable activated) {
        icons[IconState.NORMAL - 1] = idle;
        icons[IconState.PRESSED - 1] = active;
        icons[IconState.ACTIVATED - 1] = activated;

        // Icons also set the marker size, so the markers are rebuilt straight away.
        refreshMarkers();
    }

    /**
     * Moves the change observer from the old adapter to the new one, then notifies so markers are
     * built from its current POIs at once.
     */
    public void setAdapter(InteractiveImageView.PoiAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerObserver(dataObserver);
        this.adapter.notifyChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Once out of INIT, every resize reloads so that scale and offset match the new size.
        if (loadState != LoadState.INIT) {
            loadPhoto();
        }
    }

    /**
     * Adds a listener to receive image events.
     */
    public final void addListener(InteractiveImageListener listener) {
        listeners.add(listener);
    }

    /**
     * Selects a POI from outside the view. An id missing from the adapter, or an absent POI,
     * clears the selection. Listeners are not notified, and without an adapter only a redraw
     * happens.
     */
    @Override
    public final void onPoiSelected(
            Optional<PhotoPointOfInformation> poi) {
        if (adapter != null) {
            if (poi.isPresent()) {
                if (adapter.pois.containsKey(poi.get().getId())) {
                    adapter.selectedId = poi.get().getId();
                } else {
                    adapter.selectedId = -1;
                }
            } else {
                adapter.selectedId = -1;
            }
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the gesture detector first, so onSingleTapUp handles taps before the
        // switch below runs.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            // Marks the marker under the finger as pressed. DOWN is consumed even when no marker
            // is hit, so later events of the gesture still arrive.
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                if (adapter != null) {
                    for (Map.Entry<Integer, PoiMarker> entry :
                            markers.entrySet()) {
                        if (entry.getValue().touchArea
                                .contains((int) x, (int) y)) {
                            adapter.activeId = entry.getKey();
                            invalidate();
                            break;
                        }
                    }
                }
                return true;
            }

            // Moves are passed on to the superclass.
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
            // Lifting or cancelling clears the pressed marker and consumes the event.
            case MotionEvent.ACTION_UP: {
                return onPoiTapped();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (adapter == null) {
            return;
        }

        // Markers are drawn only after the display request has succeeded.
        switch (loadState) {
            case LOADED:
                for (Map.Entry<Integer, PoiMarker> entry : markers
                        .entrySet()) {
                    // Pressed takes precedence over selected: a selected marker that is touched
                    // again draws with the pressed paint and icon.
                    int state = IconState.NORMAL;
                    if (entry.getKey() == adapter.activeId) {
                        state = IconState.PRESSED;
                    } else if (entry.getKey() == adapter.selectedId) {
                        state = IconState.ACTIVATED;
                    }
                    // The circle is drawn first, then the icon for the same state on top of it if
                    // one was set.
                    canvas.drawPath(entry.getValue().path, paints[state - 1]);
                    if (icons[state - 1] != null) {
                        icons[state - 1].setBounds(entry.getValue().bounds);
                        icons[state - 1].draw(canvas);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Clears the pressed marker when the touch ends.
     */
    private boolean onPoiTapped() {
        if (adapter != null) {
            adapter.activeId = -1;
            invalidate();
        }
        return true;
    }

    /**
     * Regenerates POI markers from their original locations.
     */
    private void refreshMarkers() {
        // Rebuilt from scratch from the adapter's current POIs and the current scale and offset.
        // With no adapter the map stays empty.
        markers.clear();
        if (adapter != null) {
            for (Map.Entry<Integer, PhotoPointOfInformation> entry :
                    adapter.pois.entrySet()) {
                markers.put(entry.getKey(),
                        createMarker(entry.getValue().getLocation()));
            }
        }
        invalidate();
    }

    /**
     * Loads the current image.
     */
    private void loadPhoto() {
        // Restores the plain background and drops old markers until the new size is known.
        setBackgroundColor(ResourceUtils.getColorCompat(getContext(), R.color.background));
        markers.clear();

        // Grab the image size, before the image itself.
        com.bumptech.glide.Glide.with(getContext())
                .load(DirectoryFiles.sourceOf(photo.asDocument()))
                .apply(requestOptions)
                .into(new com.bumptech.glide.request.target.SimpleTarget() {
                    @Override
                    public final void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                        Drawable drawable = (Drawable) resource;
                        imageSize.set(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        Float2 scale = new Float2(1, 1);
                        // Per-axis ratios of view size to image size. Taking the larger one fills
                        // the view in both directions, as CENTER_CROP does.
                        scale.x = (float) InteractiveImageView.this.getWidth() / imageSize.x;
                        scale.y = (float) InteractiveImageView.this.getHeight() / imageSize.y;
                        InteractiveImageView.this.scale = Math.max(scale.x, scale.y);

                        offset.set(0, 0);
                        // Example: for a 1000x500 view and a 2000x2000 image, scale.x is 0.5 and
                        // scale.y is 0.25, so scale is 0.5. newHeight is ceil(2000 * 0.5) = 1000
                        // and offset.y is (2000 - 1000) / 2 = 500, so a POI at (1000, 1000) maps
                        // to (500, 250), the view's centre.
                        if (scale.x > scale.y) {
                            int newHeight = (int) Math.ceil(imageSize.y * (scale.y / scale.x));
                            offset.y = (imageSize.y - newHeight) / 2;
                        } else {
                            int newWidth = (int) Math.ceil(imageSize.x * (scale.x / scale.y));
                            offset.x = (imageSize.x - newWidth) / 2;
                        }

                        // Markers are placed only after scale and offset are set here.
                        refreshMarkers();
                    }
                });

        // Load the image itself.
        com.bumptech.glide.Glide.with(getContext())
                .load(DirectoryFiles.sourceOf(photo.asDocument()))
                .apply(displayOptions)
                .thumbnail(0.1F)
                .listener(new com.bumptech.glide.request.RequestListener() {
                    // Returning false lets Glide still put the image into this view. The
                    // background is removed because the image now covers it.
                    @Override
                    public final boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target,
                            com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // Only this state lets onDraw paint markers.
                        loadState = LoadState.LOADED;
                        ViewUtils.setBackgroundKeepPadding(
                                (View) InteractiveImageView.this, (Drawable) null);
                        return false;
                    }

                    @Override
                    public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                        // On failure the state goes back to SIZED, so no markers are drawn and the
                        // background colour returns.
                        loadState = LoadState.SIZED;
                        setBackgroundColor(
                                ResourceUtils.getColorCompat(getContext(), R.color.background));
                        return false;
                    }
                })
                .into(this);
    }

    /**
     * Creates a marker for a location on the image.
     */
    private PoiMarker createMarker(IntPoint location) {
        PoiMarker marker = new PoiMarker();

        // Map the location into view coordinates.
        IntPoint poi =
                new IntPoint((int) ((location.x - offset.x) * scale),
                        (int) ((location.y - offset.y) * scale));

        // Size the marker from the first available icon.
        int width = 5;
        // Falls back to 5 by 5 pixels when no icon is set. Otherwise the first non-null icon, in
        // normal, pressed, activated order, sets the size.
        int height = 5;
        int defaultState = IconState.NORMAL;
        if (icons[defaultState - 1] != null) {
            width = icons[defaultState - 1].getIntrinsicWidth();
            height = icons[defaultState - 1].getIntrinsicHeight();
        } else if (icons[IconState.PRESSED - 1] != null) {
            width = icons[IconState.PRESSED - 1].getIntrinsicWidth();
            height = icons[IconState.PRESSED - 1].getIntrinsicHeight();
        } else if (icons[IconState.ACTIVATED - 1] != null) {
            width = icons[IconState.ACTIVATED - 1].getIntrinsicWidth();
            height = icons[IconState.ACTIVATED - 1].getIntrinsicHeight();
        }
        // The radius is the larger icon side divided by 1.5. A 48x48 icon gives a radius of 32,
        // which reaches past the icon's own 48-pixel bounds.
        marker.path.addCircle(poi.x, poi.y, Math.max(height, width) / 1.5f, Path.Direction.CW);
        marker.path.close();

        // Icon bounds are centred on the point. With odd sizes the integer halves make them one
        // pixel smaller than the icon.
        marker.bounds.set(poi.x - width / 2, poi.y - height / 2,
                poi.x + width / 2, poi.y + height / 2);

        RectF pathBounds = new RectF();
        marker.path.computeBounds(pathBounds, false);
        // The touch area is the circle's bounding square, so its corners outside the circle still
        // count as hits. In the 48x48 case it spans 32 pixels on each side of the point.
        marker.touchArea.set((int) pathBounds.left, (int) pathBounds.top,
                (int) pathBounds.right, (int) pathBounds.bottom);

        return marker;
    }

    /**
     * Checks whether the view has non-zero width and height values.
     */
    private boolean hasSize() {
        // Both stay 0 until the view has been laid out.
        return getWidth() != 0 && getHeight() != 0;
    }

    /**
     * Dataset of POIs.
     */
    public static final class PoiAdapter extends DataSetObservable {
        /**
         * POIs keyed by id. The view reads and writes this map and the two ids below directly.
         */
        private final Map<Integer, PhotoPointOfInformation>
                pois = new HashMap<>();
        /**
         * Pressed marker id and selected marker id; -1 means none.
         */
        private int activeId = -1;
        private int selectedId = -1;

        public final void setPois(
                Collection<PhotoPointOfInformation> receiveList) {
            // Adds or replaces entries by id, without removing POIs that are absent from the list.
            // An empty list only triggers a marker rebuild.
            for (PhotoPointOfInformation poi : receiveList) {
                pois.put(poi.getId(), poi);
            }
            notifyChanged();
        }
    }

    /**
     * Loading states of the photo.
     */
    enum LoadState {
        /**
         * INIT means no photo and no size. PENDING is a photo waiting for a size. SIZED is sized
         * with no image shown, including after a failed load. LOADING means requests are running,
         * and LOADED means the image is shown.
         */
        INIT, SIZED, LOADING, PENDING, LOADED;
    }

    /**
     * State descriptions of POI markers.
     */
    static final class IconState {
        /**
         * Values start at 1 and are used minus one as indices into icons and paints.
         */
        public final static int NORMAL = 1;
        public final static int PRESSED = NORMAL + 1;
        public final static int ACTIVATED = PRESSED + 1;
        private final static int[] STATES = { NORMAL, PRESSED, ACTIVATED };

        protected IconState() {}
    }

    /**
     * A clickable POI marker.
     */
    static final class PoiMarker {
        /**
         * Icon drawing bounds, the rectangle used for hit tests, and the circle drawn under the
         * icon.
         */
        private final Rect bounds = new Rect();
        private final Rect touchArea = new Rect();
        private final Path path = new Path();

        private PoiMarker() {}
    }
}
