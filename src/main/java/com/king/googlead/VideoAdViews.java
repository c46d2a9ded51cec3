/*
 * Builds and swaps the on-screen layers for a video ad on top of an activity's content frame: one
 * full-size overlay holds a container for the video view and a slot with a portrait group, a
 * landscape companion group and a close button. The constructor finds the content FrameLayout and
 * the native GLSurfaceView and prepares an orientation listener. init() must run before the other
 * view methods, since it creates every view and leaves them hidden. show() and hide() switch
 * between the video view and the GL surface. showCompanionAds() scales and reveals the companion
 * group for the current orientation and starts following rotation, and term() detaches everything
 * and stops the listener.
 */
package com.king.googlead;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.king.adprovider.AdRunnable;
import com.king.apa.AdsPlatformAbstraction;

public class VideoAdViews {

    // The Video View displays the video.
    private ModifiedCopyOf_android_widget_VideoView mVideoView;
    // The companion ad views for each orientation.
    private ViewGroup mCompanionViewLandscape;
    private ViewGroup mCompanionViewPortrait;
    /**
     * The companion slot that holds both companion groups and the close button; set while the
     * overlay is built, it is the box the companion scales are fitted to and the view painted
     * black behind them.
     */
    private ViewGroup mCompanionParentView;
    // The ad UI container holds the video view.
    private ViewGroup mAdUIContainer;
    // The close button is shown for the companion ads.
    private ImageButton mButtonCloseCompanion;
    // The native lib's surface view.
    private GLSurfaceView mGlSurfaceView;
    /**
     * The activity's android.R.id.content frame; the overlay is added to it and the GL surface is
     * looked up inside it.
     */
    private FrameLayout mFrameLayout;
    // The full-screen overlay that init() adds to mFrameLayout.
    private ViewGroup mVideoOverlay;
    /**
     * Handed to every AdRunnable this class creates.
     */
    private String mAdProviderNameForLogging;
    private Activity mActivity;
    /**
     * Created in the constructor, enabled only by showCompanionAds and disabled in term; while
     * enabled, each callback re-picks which companion group is visible.
     */
    private OrientationEventListener mOrientationEventListener;

    /**
     * Only looks up existing views and prepares the listener; no ad view exists until init() runs.
     */
    public VideoAdViews(Activity activity, String adProviderNameForLogging) {
        mActivity = activity;
        mAdProviderNameForLogging = adProviderNameForLogging;
        mFrameLayout = (FrameLayout)mActivity.findViewById(android.R.id.content);
        mGlSurfaceView = AdsPlatformAbstraction.findSurfaceView(mFrameLayout);
        createOrientationListener();
    }
    
    /**
     * Order matters here: the video view must exist before createAdUiContainer sets its layout
     * params, and both companion groups and the close button must exist before the overlay is
     * built, because createCompanionAdSlotParent adds them. hideVideoAndCompanionsView also needs
     * mCompanionParentView, which the overlay step sets.
     */
    public void init() {
        mVideoView = new ModifiedCopyOf_android_widget_VideoView(mActivity);
        mCompanionViewPortrait = createEndcardRL(mActivity);
        mCompanionViewLandscape = createEndcardRL(mActivity);
        mAdUIContainer = createAdUiContainer(mActivity);
        mAdUIContainer.addView(mVideoView);
        
        mButtonCloseCompanion = createCompanionCloseButton(mActivity);
        createVideoOverlayAndAddCompanions(mActivity, mFrameLayout, mAdUIContainer);
        hideVideoAndCompanionsView();
    }
    
    /**
     * Makes the video view invisible at once; raising the GL surface, making it visible and
     * redrawing it are left to a main-thread post through AdRunnable.
     */
    public void hide() {
        mVideoView.setVisibility(View.INVISIBLE);
        new AdRunnable(mAdProviderNameForLogging) {
            public void wrappedCode() {
                mGlSurfaceView.setVisibility(View.VISIBLE);
                mGlSurfaceView.bringToFront();
                mGlSurfaceView.invalidate();
            }
        }.postOnMainThread();
    }
    
    /**
     * Mirror of hide(): the video view becomes visible now, while bringing it to the front, hiding
     * the GL surface and the redraw run later on the main thread.
     */
    public void show() {
        mVideoView.setVisibility(View.VISIBLE);
        new AdRunnable(mAdProviderNameForLogging) {
            public void wrappedCode() {
                mVideoView.bringToFront();
                mGlSurfaceView.setVisibility(View.INVISIBLE);
                mVideoView.invalidate();
            }
        }.postOnMainThread();
    }
    
    /**
     * Each view is removed from whatever parent it has and its reference dropped; detachView
     * accepts nulls, so a second call also completes. Afterwards hasCompanionsLoaded returns false
     * and the view getters return null, while the content frame and the listener are kept, so
     * init() can build the views again.
     */
    public void term() {
        detachView(mAdUIContainer);
        mAdUIContainer = null;
        detachView(mCompanionViewPortrait);
        mCompanionViewPortrait = null;
        detachView(mCompanionViewLandscape);
        mCompanionViewLandscape = null;
        detachView(mVideoView);
        mVideoView = null;
        detachView(mCompanionParentView);
        mCompanionParentView = null;
        mButtonCloseCompanion = null;
        detachView(mVideoOverlay);
        mVideoOverlay = null;
        mOrientationEventListener.disable();
    }
    
    public Activity getActivity() {
        return mActivity;
    }
    
    /**
     * A null view, or one without a parent, is left as it is.
     */
    private void detachView(View view) {
        if(view != null && view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
    }
    
    /**
     * Idle state after init: every ad view is invisible and the slot is transparent, so the
     * content beneath shows through.
     */
    private void hideVideoAndCompanionsView() {
        mVideoView.setVisibility(View.INVISIBLE);
        // Hide the companion close button and views.
        mButtonCloseCompanion.setVisibility(View.INVISIBLE);
        mCompanionViewPortrait.setVisibility(View.INVISIBLE);
        mCompanionViewLandscape.setVisibility(View.INVISIBLE);
        mCompanionParentView.setBackgroundColor(Color.TRANSPARENT);
    }
    
    /**
     * True only once layout has given both companion groups a non-zero width and height, which
     * setCompanionScales divides by; before init or after term it is false.
     */
    public boolean hasCompanionsLoaded() {
        return mCompanionViewPortrait != null && mCompanionViewLandscape != null &&
                mCompanionViewPortrait.getWidth() > 0 && mCompanionViewPortrait.getHeight() > 0 &&
                mCompanionViewLandscape.getWidth() > 0 && mCompanionViewLandscape.getHeight() > 0;
    }
    
    /**
     * Meant to follow a true hasCompanionsLoaded(). Scales both groups, paints the slot black
     * behind them, shows the close button, picks the group for the current orientation and then
     * lets the listener keep that choice current.
     */
    public void showCompanionAds() {
        setCompanionScales();
        mCompanionParentView.setBackgroundColor(Color.BLACK);
        mButtonCloseCompanion.setVisibility(View.VISIBLE);
        updateOrientation();
        mOrientationEventListener.enable();
    }

    /**
     * Uses the configuration's orientation, not the sensor angle, so anything other than portrait
     * counts as landscape in updateOrientation and setCompanionScales.
     */
    public boolean isPortrait() {
        return mActivity.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
    }

    public ModifiedCopyOf_android_widget_VideoView getVideoView() {
        return mVideoView;
    }

    public ViewGroup getAdUIContainer() {
        return mAdUIContainer;
    }

    public ViewGroup getCompanionViewPortrait() {
        return mCompanionViewPortrait;
    }

    public ViewGroup getCompanionViewLandscape() {
        return mCompanionViewLandscape;
    }

    public ImageButton getButtonCloseCompanion() {
        return mButtonCloseCompanion;
    }

    public Context getContext() {
        return mActivity;
    }
    
    /**
     * Delegates to the video view, so it is usable only between init and term.
     */
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * Puts the video container and the companion slot into one full-size RelativeLayout, adds that
     * to the content frame, and records both the overlay and the slot.
     */
    private ViewGroup createVideoOverlayAndAddCompanions(Activity activity,
                                                         FrameLayout frameLayout,
                                                         ViewGroup adUIContainer) {
        RelativeLayout videoOverlay = new RelativeLayout(activity);
        // The companion slot contains the companion view and close button.
        RelativeLayout companionAdSlotParent = createCompanionAdSlotParent(activity);

        videoOverlay.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        videoOverlay.setId(2);
        videoOverlay.addView(adUIContainer);
        videoOverlay.addView(companionAdSlotParent);

        frameLayout.addView(videoOverlay,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        mVideoOverlay = videoOverlay;
        // createCompanionAdSlotParent added the portrait group to the slot, so its parent is the
        // slot itself.
        mCompanionParentView = (ViewGroup) mCompanionViewPortrait.getParent();

        return mCompanionParentView;
    }

    /**
     * Returns a full-size container; the video view only gets centred, full-size params here and
     * is added to the container by init().
     */
    private ViewGroup createAdUiContainer(Activity activity) {
        ViewGroup adUIContainer = new RelativeLayout(activity);
        adUIContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        mVideoView.setLayoutParams(layoutParams);
        return adUIContainer;
    }

    /**
     * Children are added in this order, so the close button is drawn above both companion groups.
     */
    private RelativeLayout createCompanionAdSlotParent(Activity activity) {
        RelativeLayout companionAdSlotParent = new RelativeLayout(activity);
        companionAdSlotParent.setBackgroundColor(Color.TRANSPARENT);
        companionAdSlotParent.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        companionAdSlotParent.addView(mCompanionViewPortrait);
        companionAdSlotParent.addView(mCompanionViewLandscape);
        companionAdSlotParent.addView(mButtonCloseCompanion);
        return companionAdSlotParent;
    }

    /**
     * 48 dp is converted to pixels for the screen density, for example 144 px at a density of 3.0;
     * with ALIGN_PARENT_RIGHT and no vertical rule the button sits in the slot's top-right corner.
     */
    private ImageButton createCompanionCloseButton(Activity activity) {
        int COMPANION_CLOSE_BUTTON_SIZE = 48;
        int COMPANION_CLOSE_BUTTON_ICON = R.drawable.companion_close_button_icon;
        ImageButton buttonCloseCompanion = new ImageButton(activity);
        int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                COMPANION_CLOSE_BUTTON_SIZE, activity.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonCloseCompanion.setLayoutParams(layoutParams);
        buttonCloseCompanion.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonCloseCompanion.setImageDrawable(activity.getResources().getDrawable(COMPANION_CLOSE_BUTTON_ICON));
        // Resource 0 removes the default button background so that only the icon shows.
        buttonCloseCompanion.setBackgroundResource(0);
        buttonCloseCompanion.setContentDescription("closeAd");
        return buttonCloseCompanion;
    }

    private void createOrientationListener() {
        mOrientationEventListener = new OrientationEventListener(mActivity) {

            // The sensor angle passed in is ignored; each callback re-applies the choice from the
            // current configuration.
            @Override
            public void onOrientationChanged(int orientation) {
                updateOrientation();
            }
        };
    }
    
    /**
     * After this call exactly one of the two companion groups is visible.
     */
    private void updateOrientation() {
        if (isPortrait()) {
            mCompanionViewPortrait.setVisibility(View.VISIBLE);
            mCompanionViewLandscape.setVisibility(View.INVISIBLE);
        } else {
            mCompanionViewPortrait.setVisibility(View.INVISIBLE);
            mCompanionViewLandscape.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits each group inside the slot while keeping its aspect ratio: the scale is the smaller of
     * the width ratio and the height ratio. The group for the other orientation is fitted against
     * the slot with width and height swapped. Example in portrait with a 1080x1920 slot: a 320x480
     * portrait group gets min(3.375, 4.0) = 3.375, and a 480x320 landscape group gets
     * min(1920/480, 1080/320) = 3.375.
     */
    private void setCompanionScales() {
        float scalePortrait;
        float scaleLandscape;
        if(isPortrait()) {
            scalePortrait = Math.min((float) mCompanionParentView.getWidth() / mCompanionViewPortrait.getWidth(),
                    (float) mCompanionParentView.getHeight() / mCompanionViewPortrait.getHeight());
            scaleLandscape = Math.min((float) mCompanionParentView.getHeight() / mCompanionViewLandscape.getWidth(),
                    (float) mCompanionParentView.getWidth() / mCompanionViewLandscape.getHeight());
        } else {
            scalePortrait = Math.min((float) mCompanionParentView.getHeight() / mCompanionViewPortrait.getWidth(),
                    (float) mCompanionParentView.getWidth() / mCompanionViewPortrait.getHeight());
            scaleLandscape = Math.min((float) mCompanionParentView.getWidth() / mCompanionViewLandscape.getWidth(),
                    (float) mCompanionParentView.getHeight() / mCompanionViewLandscape.getHeight());
        }
        
        mCompanionViewPortrait.setScaleX(scalePortrait);
        mCompanionViewPortrait.setScaleY(scalePortrait);
        mCompanionViewLandscape.setScaleX(scaleLandscape);
        mCompanionViewLandscape.setScaleY(scaleLandscape);
    }

    /**
     * Each companion group wraps its content, is centred in the slot and centres its own children
     * by gravity.
     */
    private ViewGroup createEndcardRL(Activity activity) {
        RelativeLayout endcardRL = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF);
        endcardRL.setLayoutParams(layoutParams);

        endcardRL.setGravity(Gravity.CENTER);
        return endcardRL;
    }
}
