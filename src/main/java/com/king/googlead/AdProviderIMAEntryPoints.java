/*
 * Connects a native ad state machine to an IMA-based video ad implementation. Each onEnter* call
 * marks a state entry and is forwarded to AdProviderIMAImpl by posting an AdRunnable to the main
 * thread. The constructor builds the video views from the current activity, onEnterInit stores the
 * state machine wrapper, and onEnterReadyToLoad creates the implementation. These must happen
 * before the later state methods, which use the implementation without a null check. An activity
 * lifecycle listener is added on entering about-to-play and removed on completion, failure or
 * terminate. While it is added, it passes pause and resume to the implementation as focus changes.
 */
package com.king.googlead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.king.adprovider.AdProviderStateMachineNativeFunctions;
import com.king.adprovider.AdProviderStateMachineWrapper;
import com.king.adprovider.AdRunnable;
import com.king.core.activityhelper.ActivityHelper;

public class AdProviderIMAEntryPoints
{
	/**
	 * Built from the state machine name and reused as the log tag for every posted runnable and
	 * breadcrumb.
	 */
	final String LOG_TAG;
	private final ActivityHelper activityHelper = ActivityHelper.getInstance();
	private VideoAdViews mVideoAdViews;

	private AdProviderIMAImpl mAdProviderIMAImpl;
	private AdProviderStateMachineWrapper mAdProviderStateMachine;

	//=====================================================

	public AdProviderIMAEntryPoints(String providerStateMachineName)
	{
		// For example, the name "video" gives "ads_provider_video".
		LOG_TAG = "ads_provider_" + providerStateMachineName;

		Activity activity = activityHelper.getActivity();
		mVideoAdViews = new VideoAdViews(activity, providerStateMachineName);
	}

	public View getVideoView()
	{
		if (mVideoAdViews == null)
		{
			return null;
		}
		return mVideoAdViews.getVideoView();
	}

	public double getVideoDuration()
	{
		if (mAdProviderIMAImpl == null)
		{
			// Before onEnterReadyToLoad's runnable has created the implementation, callers get
			// 0.0.
			return VIDEO_DURATION_UNAVAILABLE;
		}

		return mAdProviderIMAImpl.getVideoDuration();
	}

	public void onEnterInit(long adProviderStateMachineAddressOnStack)
	{
		// The wrapper must exist before onEnterReadyToLoad, because that method passes it into the
		// implementation.
		mAdProviderStateMachine = new AdProviderStateMachineWrapper(adProviderStateMachineAddressOnStack);
	}

	public void onEnterReadyToLoad()
	{
		new AdRunnable(LOG_TAG)
		{
			@Override
			public void wrappedCode()
			{
				// The field is only assigned when this runnable runs on the main thread, not when
				// onEnterReadyToLoad returns.
				mAdProviderIMAImpl = new AdProviderIMAImpl(LOG_TAG, mVideoAdViews, mAdProviderStateMachine, LOG_TAG);
				mAdProviderIMAImpl.onEnterReadyToLoad();
			}
		}.postOnMainThread();
	}

	public void onEnterLoading(final String completeAdTagUrl, final int bitRate, final String adUnitType)
	{
		new AdRunnable(LOG_TAG)
		{
			@Override
			public void wrappedCode()
			{
				mAdProviderIMAImpl.onEnterLoading(completeAdTagUrl, bitRate, adUnitType);
			}
		}.postOnMainThread();
	}

	public void onEnterAboutToPlay()
	{
		// The listener is registered on the calling thread, so focus changes reach the
		// implementation from this state until completion, failure or terminate.
		activityHelper.addActivityLifeCycleListener(mActivityLifeCycleListener);

		new AdRunnable(LOG_TAG)
		{
			@Override
			public void wrappedCode()
			{
				mAdProviderIMAImpl.onEnterAboutToPlay();
			}
		}.postOnMainThread();
	}

	public void onEnterPlayingPaused()
	{
		new AdRunnable(LOG_TAG)
		{
			@Override
			public void wrappedCode()
			{
				mAdProviderIMAImpl.onEnterPlayingPaused();
			}
		}.postOnMainThread();
	}

	public void onEnterPlayingResumed()
	{
		new AdRunnable(LOG_TAG)
		{
			@Override
			public void wrappedCode()
			{
				mAdProviderIMAImpl.onEnterPlayingResumed();
			}
		}.postOnMainThread();
	}

	public void onEnterDisplayingCompanionAd()
	{
		new AdRunnable(LOG_TAG)
		{
			@Override
			public void wrappedCode()
			{
				mAdProviderIMAImpl.onEnterDisplayingCompanionAd();
			}
		}.postOnMainThread();
	}

	public void onEnterAdSessionCompleted()
	{
		// The listener is removed before completion is posted, so later pause or resume events are
		// not forwarded.
		activityHelper.removeActivityLifeCycleListener(mActivityLifeCycleListener);

		new AdRunnable(LOG_TAG)
		{
			@Override
			public void wrappedCode()
			{
				mAdProviderIMAImpl.onEnterAdSessionCompleted();
			}
		}.postOnMainThread();
	}

	public void onEnterPlayFailed()
	{
		activityHelper.removeActivityLifeCycleListener(mActivityLifeCycleListener);

		new AdRunnable(LOG_TAG)
		{
			@Override
			public void wrappedCode()
			{
				mAdProviderIMAImpl.onEnterPlayFailed();
			}
		}.postOnMainThread();
	}


	public void resetAdProviderStateMachineAddress()
	{
		// This needs onEnterInit to have run first; otherwise the wrapper field is null.
		mAdProviderStateMachine.resetAdProviderStateMachineAddress();
	}

	//=====================================================

	private ActivityHelper.ActivityLifeCycleListener mActivityLifeCycleListener = new ActivityHelper.ActivityLifeCycleListener()
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
		}

		@Override
		public void onResume()
		{
			// This guards against the listener firing before the implementation has been created
			// or after it was never created.
			if (mAdProviderIMAImpl == null)
			{
				return;
			}
			mAdProviderIMAImpl.appGotFocus();
		}

		@Override
		public void onDestroy()
		{
		}

		@Override
		public void onPause()
		{
			if (mAdProviderIMAImpl == null)
			{
				return;
			}
			mAdProviderIMAImpl.appLostFocus();
		}

		@Override
		public void onNewIntent(Intent intent)
		{
		}
	};

	//=====================================================

	private static final double VIDEO_DURATION_UNAVAILABLE = 0.0;

	//=====================================================

	public void terminate()
	{
		// Any Throwable from the implementation's teardown is logged as a breadcrumb instead of
		// propagating to the caller.
		activityHelper.removeActivityLifeCycleListener(mActivityLifeCycleListener);
		if (mAdProviderIMAImpl != null)
		{
			try
			{
				mAdProviderIMAImpl.terminate();
			} catch (Throwable e)
			{
				AdProviderStateMachineNativeFunctions.logBreadcrumb(LOG_TAG, e.getMessage());
			}
		}
	}
}
