package com.king.googlead;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.king.adprovider.AdProviderNameValuePairs;
import com.king.adprovider.AdProviderStateMachineWrapper;
import com.king.apa.AdsPlatformAbstraction;
import com.king.logging.Logging;

import java.util.ArrayList;

/***
 * This class handles playing an advert within the IMA SDK.  It is controlled by the ad provider state machine
 * and controls the AdVideoPlayerWithAdPlaybackController and the IMA SDK AdsLoader and AdsManager.
 */
class AdProviderIMAImpl implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener,
        AdVideoPlayerWithAdPlaybackController.OnUrlRetrievedListener,
        AdVideoPlayerWithAdPlaybackController.MediaPlayerErrorListener, VolumeObserver.OnAudioStreamVolumeChangedListener,
        CompanionAdSlot.ClickListener {

    private final String LOG_TAG;
    private static final int DEFAULT_BITRATE = -1;

    private VideoAdViews mVideoAdViews;
    private AdVideoPlayerWithAdPlaybackController mVideoPlayerWithAdPlayback;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private CompanionAdSlot mCompanionAdSlotPortrait;
    private CompanionAdSlot mCompanionAdSlotLandscape;
    /**
     * Static, so the size is shared by every instance and is overwritten each time any instance is
     * constructed.
     */
    private static int mCompanionWidth;
    private static int mCompanionHeight;
    private VolumeObserver mVolumeObserver;
    /**
     * onEnterLoading stores the caller's bitrate before requestAds, so the value read in
     * onAdsManagerLoaded is always the one for the current request.
     */
    private int mWantedBitrate = DEFAULT_BITRATE;
    private ImaAdMetadataBuilder mAdMetadataBuilder;
    private AdProviderStateMachineWrapper mStateMachine;
    /**
     * One builder is kept for the whole session. Media player errors add entries here, and those
     * entries stay until the next load or show error builds and clears it.
     */
    private AdError.AdErrorBuilder mAdErrorBuilder = AdError.newBuilder();
    private PreloadingVideoBehaviour mVideoDownloadBehaviour;
    private String mDownloadUrl;
    private String mAdProviderNameForLogging;
    private String mAdUnitType;
    /**
     * A duration of 0.0f means no ad has reported its duration yet. getVideoDuration returns this
     * until a LOADED event arrives, and again after endAdSession.
     */
    private static final float VIDEO_DURATION_UNAVAILABLE = 0.0f;
    private float mVideoDuration = VIDEO_DURATION_UNAVAILABLE;

    AdProviderIMAImpl(String logTag, VideoAdViews videoAdViews, AdProviderStateMachineWrapper stateMachineWrapper,
            String adProviderNameForLogging) {
        LOG_TAG = logTag;
        mVideoAdViews = videoAdViews;
        mStateMachine = stateMachineWrapper;
        mVolumeObserver = new VolumeObserver(mVideoAdViews.getContext());
        mAdMetadataBuilder = new ImaAdMetadataBuilder(mVideoAdViews);
        mAdProviderNameForLogging = adProviderNameForLogging;
        setCompanionWidthAndHeight();
        // Any failure here leaves mAdsLoader null rather than throwing. Every later onEnterLoading
        // then returns without requesting anything.
        attemptToCreateAdsLoader();
    }

    //
    //<editor-fold desc="Interface methods for the state machine to call">
    // *****************************************************************************************
    // These methods will be called by the ad provider state machine

    //These are getters along with enter state method implementations for the state machine
    //to call based on its current state.  It allows the state machine to control the
    //AdProviderIMAImpl in unison with its own changing state.

    float getVideoDuration() {
        return mVideoDuration;
    }

    void onEnterReadyToLoad(){
        destroyAndSetAdsManagerToNull();
        mVideoAdViews.term();
    }

    void onEnterLoading(String adTagUrl, int wantedBitrate, String adUnitType) {
        // Without a loader nothing is requested and no error is reported from here.
        if(mAdsLoader == null){
            return;
        }
        // The order matters. The player must exist before requestAds builds the display container
        // from it. The download behaviour must exist before onAdsManagerLoaded or onUrlRetrieved
        // use it. The bitrate must be stored before the manager loads and reads it.
        mVideoAdViews.init();
        createPlaybackVideo();
        setCompanionClosingListeners();
        // Drops any previous manager so its listeners no longer deliver events into the new
        // session.
        destroyAndSetAdsManagerToNull();
        createPreloadingVideoDownloadBehaviour();
        mWantedBitrate = wantedBitrate;
        mAdUnitType = adUnitType;
        requestAds(adTagUrl);
    }

    void onEnterAboutToPlay() {
        // A manager only exists after onAdsManagerLoaded, which follows onEnterLoading. That is
        // also what makes mVideoDownloadBehaviour and the player non-null below.
        if (mAdsManager == null || mAdsLoader == null) {
            return;
        }
        // Views are shown before the manager starts so playback begins in a visible container.
        mVideoAdViews.show();
        mVideoDownloadBehaviour.onShowAd(mVideoAdViews.getVideoView());
        mVolumeObserver.start(AudioManager.STREAM_MUSIC, this);
        mAdsManager.start();
        mVideoPlayerWithAdPlayback.setAsDisplayed();
    }

    void onEnterPlayingPaused() {
        // The position is saved even when no ad is displayed, so restorePosition has a value to
        // return to.
        mVideoPlayerWithAdPlayback.savePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.pause();
        }
    }

    void onEnterPlayingResumed() {
        mVideoPlayerWithAdPlayback.restorePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.resume();
        }
    }

    void onEnterDisplayingCompanionAd() {
        mVideoAdViews.showCompanionAds();
    }

    void onEnterAdSessionCompleted() {
        endAdSession();
    }

    void onEnterPlayFailed() {
        // Views are hidden and the manager is destroyed before the player is stopped.
        endAdSession();
        mVideoPlayerWithAdPlayback.forceStop();
    }

    void terminate() {
        // Once the loader is null, every later onEnterLoading returns early.
        destroyAndSetAdsLoaderToNull();
        destroyAndSetAdsManagerToNull();
    }
    // *****************************************************************************************
    //</editor-fold>

    //
    //<editor-fold desc="Listener to events triggered by the 3rd Party IMA SDK">
    // *****************************************************************************************
    // These are event listener callbacks for AdsLoader, AdsManager and VideoPlayer.

    /**
     * AdsLoadedListener implementation
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Get the ads manager.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        // Uses the bitrate stored by onEnterLoading for this request.
        AdsRenderingSettings adsRenderingSettings = createAdsRenderingSettings(mWantedBitrate);

        // Add listeners to the ads manager.
        mAdsManager.addAdErrorListener(this);
        // Listeners are attached before init so events raised during init are received.
        mAdsManager.addAdEventListener(this);

        mAdsManager.init(adsRenderingSettings);
    }

    /**
     * AdEventListener implementation
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {
        Logging.logInfo(LOG_TAG, "Event recieved " + adEvent.getType().name());
        switch (adEvent.getType()) {
            case LOADED:
                // The duration is stored before the metadata is built so the LoadingAd parameters
                // carry it.
                mVideoDuration = (float) adEvent.getAd().getDuration();
                mStateMachine.moveTo(AdProviderStateMachineWrapper.State.LoadingAd,
                        mAdMetadataBuilder.makeFromAdEvent(adEvent, mVideoDuration));
                break;
            case STARTED:
                mStateMachine.logBreadcrumb(mAdProviderNameForLogging, "Playing");
                mStateMachine.moveTo(AdProviderStateMachineWrapper.State.Playing);
                break;
            case FIRST_QUARTILE:
                mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.Playing);
                mStateMachine.sendAdProviderEvent(
                        AdProviderStateMachineWrapper.NonStateEvent.VideoFirstQuartile,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                break;
            case MIDPOINT:
                mStateMachine.sendAdProviderEvent(
                        AdProviderStateMachineWrapper.NonStateEvent.VideoMidPoint,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                break;
            case THIRD_QUARTILE:
                mStateMachine.sendAdProviderEvent(
                        AdProviderStateMachineWrapper.NonStateEvent.VideoThirdQuartile,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                break;
            case CLICKED:
                mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.LearnMoreTouched,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                break;
            case COMPLETED:
                // The machine is resumed first in case the ad completed while paused. Then
                // PlayCompleted is reached before the branch to the companion or to session end.
                mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.PlayingResumed,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                mStateMachine.moveTo(AdProviderStateMachineWrapper.State.PlayCompleted,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                //the video ad has completed, but there may be companion ads to display
                if(hasCompanions()) {
                    mStateMachine.moveTo(AdProviderStateMachineWrapper.State.DisplayingCompanionAd);
                } else {
                    mStateMachine.moveTo(AdProviderStateMachineWrapper.State.AdSessionCompleted);
                }
                break;
            // Repeats the COMPLETED path with tryMoveTo only, since COMPLETED may already have
            // driven these transitions.
            case ALL_ADS_COMPLETED:
                mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.PlayingResumed,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.PlayCompleted,
                        mAdMetadataBuilder.makeParametersWithPlayHeadPos());
                if(hasCompanions()) {
                    mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.DisplayingCompanionAd);
                } else {
                    mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.AdSessionCompleted);
                }
                break;
            default:
                break;
        }
    }

    /**
     * OnUrlRetrievedListener implementation
     */
    @Override
    public void onUrlRetrieved(String downloadUrl) {
        // Kept so loadComplete can report it as mainAssetURL.
        mDownloadUrl = downloadUrl;
        mVideoDownloadBehaviour.onUrlRetrieved(downloadUrl, mVideoAdViews.getContext(),
                mVideoAdViews.getVideoView(), mAdUnitType);
    }

    /**
     * CompanionAdSlot.ClickListener implementation
     */
    @Override
    public void onCompanionAdClick() {
        mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.EndCardClicked);
    }

    /**
     * VolumeObserver.OnAudioStreamVolumeChangedListener implementation
     */
    @Override
    public void onAudioStreamVolumeChanged(int audioStreamType, int newVolume) {
        // Volume changes are reported only while the machine is in Playing.
        if (mStateMachine != null && mStateMachine.currentState() == AdProviderStateMachineWrapper.State.Playing) {
            mStateMachine.sendAdProviderEvent(AdProviderStateMachineWrapper.NonStateEvent.VideoVolumeChanged,
                    mAdMetadataBuilder.makeParametersWithPlayHeadPos());
        }
    }

    /**
     * AdErrorListener implementation
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        //Report Error
        com.google.ads.interactivemedia.v3.api.AdError error = adErrorEvent.getError();

        mAdErrorBuilder
                .setErrorTypeName(error.getErrorType().name())
                .setErrorCode(error.getErrorCodeNumber())
                .addToErrorLog("IMAAdErrorMessage", error.getMessage());

        //The state machine may have moved on since the load was requested, so the current
        //state decides whether this is reported as a load error or as a show error.
        AdProviderStateMachineWrapper.State currentState = mStateMachine.currentState();
        // The state at the time the error arrives decides the report. Loading or LoadingAd give a
        // load error; any later state gives a show error that carries the play head.
        if (currentState == AdProviderStateMachineWrapper.State.Loading ||
                currentState == AdProviderStateMachineWrapper.State.LoadingAd) {
            onTriggerAdLoadError(AdProviderStateMachineWrapper.State.LoadFailed,
                    error.getErrorType().name(),
                    error.getErrorCodeNumber(),
                    error.getMessage());
        } else {
            // Falls back to -1.0f when the parameters have no adPlayHead entry.
            Float adPlayHead = (Float)mAdMetadataBuilder.makeParametersWithPlayHeadPos()
                    .getValue("adPlayHead", -1.0f);
            onTriggerAdShowError(AdProviderStateMachineWrapper.State.LoadFailed,
                    error.getErrorType().name(),
                    error.getErrorCodeNumber(),
                    error.getMessage(),
                    adPlayHead);
        }
    }

    /**
     * AdVideoPlayerWithAdPlaybackController.MediaPlayerErrorListener implementation
     */
    @Override
    public void mediaPlayerError(int what, int extra) {
        // The download behaviour writes to the builder first, then the media player codes are
        // appended. Nothing is reported here; the entries wait for the next build.
        mVideoDownloadBehaviour.onMediaPlayerError(mAdErrorBuilder);
        mAdErrorBuilder.addToErrorLog("mediaPlayerErrorCodeWhat", Integer.toString(what))
                .addToErrorLog("mediaPlayerErrorCodeExtra", Integer.toString(extra));
    }
    // *****************************************************************************************
    //</editor-fold>

    //<editor-fold desc="Callbacks to move the state machine to another state">
    // *****************************************************************************************
    // These are methods that allow the AdProviderIMAImpl to move the state machine

    void loadComplete() {
        AdProviderNameValuePairs extraParams = new AdProviderNameValuePairs();
        // mDownloadUrl is whatever onUrlRetrieved last stored.
        extraParams.add("mainAssetURL", mDownloadUrl);
        extraParams.add("adProvider", "IMA");
        mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.ReadyToPlay, extraParams);
    }

    void videoDownloadError(String errorMessage) {
        // The manager is destroyed before the error is reported, so no further ad events arrive
        // for this session.
        destroyAndSetAdsManagerToNull();
        onTriggerAdLoadError(AdProviderStateMachineWrapper.State.LoadFailed,  "LOAD_ERR",
                AdProviderStateMachineWrapper.ErrorCode.VIDEO_DOWNLOAD_FAILED.value, errorMessage);
    }

    // *****************************************************************************************
    //</editor-fold>

    private void onTriggerAdLoadError(AdProviderStateMachineWrapper.State errorState, String errorTypeName,
                                      int errorCode, String errorMessage) {
        AdError adError = mAdErrorBuilder
                .setErrorState(errorState)
                .setErrorTypeName(errorTypeName)
                .setErrorCode(errorCode)
                .addToErrorLog("IMAAdErrorMessage", errorMessage)
                .build();
        // Cleared after build so the next error starts from an empty builder.
        mAdErrorBuilder.clearBuilder();
        mStateMachine.moveToLoadErrorState(
                adError.getErrorTypeName(),
                adError.getErrorCode(),
                adError.getErrorLog());
    }

    private void onTriggerAdShowError(AdProviderStateMachineWrapper.State errorState, String errorTypeName,
                                      int errorCode, String errorMessage, float adPlayHead) {
        AdError adError = mAdErrorBuilder
                .setErrorState(errorState)
                .setErrorTypeName(errorTypeName)
                .setErrorCode(errorCode)
                .addToErrorLog("IMAAdErrorMessage", errorMessage)
                .build();
        mAdErrorBuilder.clearBuilder();
        mStateMachine.moveToShowErrorState(
                adError.getErrorTypeName(),
                adError.getErrorCode(),
                adError.getErrorLog(),
                adPlayHead);
    }

    /**
     * Request ads from IMA SDK
     *
     * @param adTagUrl Ad Tag Url Generated by VAST service for Ad video
     */
    private void requestAds(String adTagUrl) {
        // Create the ad display container.
        AdDisplayContainer adDisplayContainer = createAdsDisplayContainer();

        // Create the ads request.
        AdsRequest request = ImaSdkFactory.getInstance().createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);

        // Request the ad.
        mAdsLoader.requestAds(request);
    }

    /**
     * Create Ad Rendering settings for IMA SDK Ad Manager.  This is where the wanted bitrate
     * is set, along with the preloading setup.
     *
     * @param wantedBitrateKbps the wanted bitrate in kbps.
     * @return IMA SDK AdsRenderingSettings
     */
    private AdsRenderingSettings createAdsRenderingSettings(int wantedBitrateKbps) {
        AdsRenderingSettings adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
        //Set maximum bitrate for player
        adsRenderingSettings.setBitrateKbps(wantedBitrateKbps);
        attemptToUsePreloading(adsRenderingSettings);
        return adsRenderingSettings;
    }

    /**
     * Lets the video download behaviour decide whether the assets are preloaded.
     */
    private void attemptToUsePreloading(AdsRenderingSettings adsRenderingSettings) {
        mVideoDownloadBehaviour.onAttemptToUsePreloading(adsRenderingSettings);
    }


    //
    //<editor-fold desc="Creating or destroying ImaSDK objects">
    // *****************************************************************************************
    // These methods create or destroy ImaSdk objects
    private AdDisplayContainer createAdsDisplayContainer() {
        AdDisplayContainer adDisplayContainer =
                ImaSdkFactory.getInstance().createAdDisplayContainer();
        // Requires createPlaybackVideo to have run, which onEnterLoading ensures before
        // requestAds.
        adDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());
        // New slots are created on every request and replace the fields that hasCompanions reads.
        adDisplayContainer.setCompanionSlots(createAndConfigureCompanionAdSlots());
        return adDisplayContainer;
    }

    //Companions are only shown if the network is reachable, as they need it to load successfully.
    private boolean hasCompanions() {
         // All four checks must hold. Both orientation slots must be filled, not just one.
         return  isInternetReachable()
                 && mCompanionAdSlotPortrait.isFilled()
                 && mCompanionAdSlotLandscape.isFilled()
                 && mVideoAdViews.hasCompanionsLoaded();
    }

    private void createPreloadingVideoDownloadBehaviour() {
        mVideoDownloadBehaviour = new PreloadingVideoBehaviour(LOG_TAG, this);
    }

    private void destroyAndSetAdsManagerToNull() {
        if (mAdsManager != null) {
            // Listeners are removed before destroy so no callback reaches this object afterwards.
            mAdsManager.removeAdEventListener(this);
            mAdsManager.removeAdErrorListener(this);
            mAdsManager.destroy();
            mAdsManager = null;
        }
    }

    private void attemptToCreateAdsLoader() {
        // Throwable is caught, so errors as well as exceptions during SDK setup end here.
        try {
            // Create an AdsLoader
            mAdsLoader = ImaSdkFactory.getInstance().createAdsLoader(mVideoAdViews.getContext());

            // Add listeners for when ads are loaded and for errors.
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);
        }
        catch(Throwable e) {
            // Any failure while setting up the SDK leaves us without an AdsLoader
            destroyAndSetAdsLoaderToNull();
        }
    }

    private void destroyAndSetAdsLoaderToNull() {
        if (mAdsLoader != null) {
            mAdsLoader.removeAdErrorListener(this);
            mAdsLoader.removeAdsLoadedListener(this);
            // The loader is only detached and dropped here, not destroyed.
            mAdsLoader = null;
        }
    }
    // *****************************************************************************************
    //</editor-fold>


    //<editor-fold desc="Close button for companion ads">
    // *****************************************************************************************
    // These methods set the closing button and back button listener for the displayed companion ad.
    //They will move the AdProviderStateMachineWrapper to AdState.AdSessionCompleted.
    private void setCompanionClosingListeners(){
        setCloseButtonListener();
        setBackButtonListener();
    }

    //When the user clicks the close button of the ad.
    //this forces a move to State.AdSessionCompleted.
    private void setCloseButtonListener() {
        mVideoAdViews.getButtonCloseCompanion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStateMachine.moveTo(AdProviderStateMachineWrapper.State.AdSessionCompleted);
            }
        });
    }

    //When the user hits back on the phone when the end card is showing
    //this forces a move to State.AdSessionCompleted.
    private void setBackButtonListener() {
        mVideoAdViews.getVideoView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While the companion is shown, both the down and up events of back are consumed.
                // Acting only on ACTION_UP means one press moves the machine once.
                if (mStateMachine.currentState() == AdProviderStateMachineWrapper.State.DisplayingCompanionAd &&
                        keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        mStateMachine.moveTo(AdProviderStateMachineWrapper.State.AdSessionCompleted);
                    }
                    return true;
                }
                // Every other key, and back in any other state, passes through to the view.
                return false;
            }
        });
    }
    // *****************************************************************************************
    //</editor-fold>

    private void endAdSession() {
        mVideoAdViews.hide();
        mVolumeObserver.stop();
        // Reset so a stale duration is not reported between sessions.
        mVideoDuration = VIDEO_DURATION_UNAVAILABLE;
        destroyAndSetAdsManagerToNull();
    }

    //Create the video player with our video controls that the IMA SDK plays the ad through.
    private void createPlaybackVideo() {
        mVideoPlayerWithAdPlayback = new AdVideoPlayerWithAdPlaybackController(
                new AdVideoPlayerController(LOG_TAG, mVideoAdViews),
                mVideoAdViews.getAdUIContainer(),
                this,
                this);
        mVideoPlayerWithAdPlayback.init();
    }

    private ArrayList<CompanionAdSlot> createAndConfigureCompanionAdSlots() {
        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<>();
        mCompanionAdSlotPortrait = ImaSdkFactory.getInstance().createCompanionAdSlot();
        mCompanionAdSlotPortrait.setContainer(mVideoAdViews.getCompanionViewPortrait());
        // The portrait slot takes width by height. For example, 720 and 1280 give a 720x1280
        // portrait slot.
        mCompanionAdSlotPortrait.setSize(mCompanionWidth, mCompanionHeight);
        mCompanionAdSlotPortrait.addClickListener(this);
        companionAdSlots.add(mCompanionAdSlotPortrait);

        mCompanionAdSlotLandscape = ImaSdkFactory.getInstance().createCompanionAdSlot();
        mCompanionAdSlotLandscape.setContainer(mVideoAdViews.getCompanionViewLandscape());

        // Ensure that the size of the landscape ad slot is correct by swapping
        // the width and heights.
        mCompanionAdSlotLandscape.setSize(mCompanionHeight, mCompanionWidth);
        mCompanionAdSlotLandscape.addClickListener(this);
        companionAdSlots.add(mCompanionAdSlotLandscape);

        return companionAdSlots;
    }

    /**
     * Set the width and the height of the companion ad slots.
     */
    private void setCompanionWidthAndHeight() {
        // Read once per construction, but stored in static fields shared by all instances.
        mCompanionWidth = AdsPlatformAbstraction.getWidth();
        mCompanionHeight = AdsPlatformAbstraction.getHeight();
    }

    @SuppressWarnings("deprecation")
    private boolean isInternetReachable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mVideoAdViews.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final int networkVersion = Build.VERSION.SDK_INT;
        // From Lollipop the per-network query is used; older releases use getAllNetworkInfo. In
        // both cases any connected network counts as reachable.
        if (networkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        } else {
            NetworkInfo[] networkInfoList = connectivityManager.getAllNetworkInfo();
            if (networkInfoList != null) {
                for (NetworkInfo networkInfo : networkInfoList) {
                    if (networkInfo.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    void appGotFocus() {
        // tryMoveTo is used because focus changes can arrive in states where resuming does not
        // apply.
        mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.PlayingResumed,
                mAdMetadataBuilder.makeParametersWithPlayHeadPos());
    }

    void appLostFocus() {
        // tryMoveTo is used because focus changes can arrive in states where pausing does not
        // apply.
        mStateMachine.tryMoveTo(AdProviderStateMachineWrapper.State.PlayingPaused,
                mAdMetadataBuilder.makeParametersWithPlayHeadPos());
    }
}
