/*
 * Renders the game through native calls on a GLSurfaceView. The constructors read the device's
 * reported OpenGL ES version, then init installs a context factory, a config chooser and a
 * renderer. Touch events arrive on the UI thread and are queued in a shared static vector, and the
 * renderer's onDrawFrame empties that queue on the GL thread before rendering, so the native touch
 * calls and the native render calls share one thread. Each frame can also sample CPU core
 * frequencies from sysfs, throttles itself to the target frame rate and hides the splash screen
 * after a few draws. If an EGL context is created while one is already recorded, a static flag
 * makes the next onSurfaceCreated restart the application.
 */
package com.pridaria.game2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

class GL2JNIView extends GLSurfaceView {

	private static String TAG = "GL2JNIView";
	private static final boolean DEBUG = true;
	/**
	 * Set by ContextFactory when the context is created, and passed to native code by
	 * onSurfaceChanged as 1 for ES 2 or 0 for ES 3.
	 */
	private static boolean isES2;
	/**
	 * Version string from the device configuration, such as "3.2". Each constructor sets it, and
	 * ContextFactory parses it, so a view must be constructed before its context is created.
	 */
	private static String GL_ES_VERSION;

	/**
	 * Elapsed-realtime milliseconds stamped at the end of each frame's throttling step. It is zero
	 * before the first frame, so the first gap is very large and never sleeps.
	 */
	private static long previousFrameTime = 0;

	public static boolean rendererSet = false;
	/**
	 * Set by ContextFactory when a context is recreated, and consumed once by the next
	 * onSurfaceCreated.
	 */
	static boolean forceRestart = false;

	private static int cpuFreqSampleInterval = 60; // 60 is once per second at 60fps
	/**
	 * Frames counted since the last sample. The check fires when the count passes the interval,
	 * which is every 61st frame, and then resets it to zero.
	 */
	private static int cpuFreqSampleCount = 0;

	/**
	 * Filled by onTouchEvent on the UI thread and emptied in order by onDrawFrame on the GL
	 * thread. Vector synchronizes each individual add and remove.
	 */
	private static Vector<DeferredTouchEvent> _deferredTouches = new Vector<>(16);
	/**
	 * Sysfs readers keyed by path, kept open so repeated reads reuse the same file instead of
	 * reopening it.
	 */
	private static Map<String, RandomAccessFile> openFiles = new HashMap<>(16);

	private static boolean mSplashScreenVisible = true;
	/**
	 * Counts frames only while the splash screen is still visible.
	 */
	private static int mSplashScreenGLDrawCount = 0;

	/**
	 * The last context returned by ContextFactory. If it is non-null on a later createContext
	 * call, an earlier context has already been made.
	 */
	static EGLContext eglContext;

	/**
	 * Records the GL ES version before calling init, because init installs the ContextFactory that
	 * parses it.
	 */
	public GL2JNIView(Context context) {
		super(context);

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

		GL_ES_VERSION = configurationInfo.getGlEsVersion();

		init(true, 24, 8);
	}

	public GL2JNIView(Context context, boolean translucent, int depth, int stencil) {
		super(context);

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();

		GL_ES_VERSION = configurationInfo.getGlEsVersion();

		init(translucent, depth, stencil);
	}

	/**
	 * Creates an ES 3 or ES 2 context from GL_ES_VERSION, and flags any context created after the
	 * first one.
	 */
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		private static double glVersionES2 = 2.0;
		private static double glVersionES3 = 3.0;

		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
			double glVersion;

			// A context that is already recorded means this call is a recreation. onSurfaceCreated
			// reads the flag and restarts the application instead of running native surface setup.
			if (eglContext != null) {
				FirebaseCrashlytics.getInstance().log("EGL Context lost, forcing restart!");
				Log.w("HELP", "GL Info: EGL Context lost, forcing restart\n");
				forceRestart = true;
			}

			// Use an ES 3 context when the device reports a major version above 2, otherwise ES 2.
			int esVersionMajor = Integer.parseInt(GL_ES_VERSION.split("\\.")[0]);

			// For "3.2" the split gives "3", so major version 3 selects ES 3. For "2.0" the major
			// version is 2, which selects ES 2.
			if (esVersionMajor > 2) {
				glVersion = glVersionES3;
				isES2 = false;
			} else {
				glVersion = glVersionES2;
				isES2 = true;
			}

			Log.w(TAG, "creating OpenGL ES " + glVersion + " context");
			// The attributes are key/value pairs ended by EGL_NONE. The cast turns 3.0 into client
			// version 3.
			int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, (int) glVersion, EGL10.EGL_NONE};
			EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
			Log.w(TAG, "Created GL context!!");
			eglContext = context;
			return context;
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Reads and logs each pending EGL error until eglGetError reports success.
	 */
	private static void checkEglError(String prompt, EGL10 egl) {
		int error;

		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	/**
	 * Reads the first integer token of the file. Any exception, such as a missing file or a
	 * non-numeric token, gives -1.
	 */
	private static int getValueFromFile(String path) {
		try {
			Scanner scanner = new Scanner(new File(path));
			int value = scanner.nextInt();
			scanner.close();
			return value;
		} catch (Exception e) {
			return -1;
		}
	}

	// Keeps the file open between calls and rereads it from the start each time.
	public static int getValueFromFileRepeatedly(String path) {
		// The first call for a path opens and caches the file. Seeking to 0 on every call makes
		// each call read the first line again rather than continuing from the end.
		try {
			RandomAccessFile file = openFiles.get(path);
			if (file == null) {
				file = new RandomAccessFile(path, "r");
				openFiles.put(path, file);
			}
			file.seek(0L);
			// At end of file readLine returns null, and Integer.valueOf then throws, so the method
			// returns -1. A non-numeric line gives -1 the same way.
			return Integer.valueOf(file.readLine());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Current frequency of the given core, read through the cached reader when keepOpen is true.
	 * Returns -1 when the core's file is absent or unreadable.
	 */
	public static int getCurrentFreq(int cpu, boolean keepOpen) {
		if (keepOpen) {
			return getValueFromFileRepeatedly("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/scaling_cur_freq");
		}
		return getValueFromFile("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/scaling_cur_freq");
	}

	/**
	 * Maximum frequency of the given core, with the same caching and -1 result as getCurrentFreq.
	 */
	public static int getMaxFreq(int cpu, boolean keepOpen) {
		if (keepOpen) {
			return getValueFromFileRepeatedly("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq");
		}
		return getValueFromFile("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq");
	}

	/**
	 * Tries three attribute sets, each smaller than the last, and then picks a config whose colour
	 * sizes match exactly and whose depth and stencil are at least the requested sizes.
	 */
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		/**
		 * Shared output slot for eglChooseConfig counts and eglGetConfigAttrib values. It is
		 * allocated in chooseConfig, so findConfigAttrib must not run before it.
		 */
		private int[] mValue;

		private static int EGL_OPENGL_ES2_BIT = 4;

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

			mValue = new int[1];

			// Try 888 colour with a 24-bit depth and 8-bit stencil buffer first.
			int[] configSpec = {
					EGL10.EGL_RED_SIZE, 8,
					EGL10.EGL_GREEN_SIZE, 8,
					EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_DEPTH_SIZE, 24,
					EGL10.EGL_STENCIL_SIZE, 8,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
					EGL10.EGL_NONE
			};

			// These sizes change together with configSpec, so the selection loop compares against
			// the spec that actually produced configs.
			int redSize = 8;
			int blueSize = 8;
			int greenSize = 8;
			int depthSize = 24;
			int stencilSize = 8;

			// A null config array makes this call only count the matches into mValue[0]. A failed
			// call throws, while zero matches moves on to the next, smaller spec.
			if (!egl.eglChooseConfig(display, configSpec, null, 0,
					mValue)) {
				throw new IllegalArgumentException("ConfigChooser: eglChooseConfig failed (8, 8, 8, 24, 8)");
			}

			int numConfigs = mValue[0];

			if (numConfigs <= 0) {
				// Fall back to a 16-bit depth buffer without stencil
				configSpec = new int[]{
						EGL10.EGL_RED_SIZE, 8,
						EGL10.EGL_GREEN_SIZE, 8,
						EGL10.EGL_BLUE_SIZE, 8,
						EGL10.EGL_DEPTH_SIZE, 16,
						EGL10.EGL_STENCIL_SIZE, 0,
						EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
						EGL10.EGL_NONE
				};

				redSize = 8;
				blueSize = 8;
				greenSize = 8;
				depthSize = 16;
				stencilSize = 0;

				if (!egl.eglChooseConfig(display, configSpec, null, 0,
						mValue)) {
					throw new IllegalArgumentException("ConfigChooser: eglChooseConfig failed (8, 8, 8, 16, 0)");
				}

				numConfigs = mValue[0];

				if (numConfigs <= 0) {
					// Fall back to 565
					configSpec = new int[]{
							EGL10.EGL_RED_SIZE, 5,
							EGL10.EGL_GREEN_SIZE, 6,
							EGL10.EGL_BLUE_SIZE, 5,
							EGL10.EGL_DEPTH_SIZE, 16,
							EGL10.EGL_STENCIL_SIZE, 0,
							EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
							EGL10.EGL_NONE
					};

					redSize = 5;
					blueSize = 5;
					greenSize = 6;
					depthSize = 16;
					stencilSize = 0;

					if (!egl.eglChooseConfig(display, configSpec, null, 0,
							mValue)) {
						throw new IllegalArgumentException("ConfigChooser: eglChooseConfig failed (5, 6, 5, 16, 0)");
					}

					numConfigs = mValue[0];

					if (numConfigs <= 0) {
						throw new IllegalArgumentException("ConfigChooser: No configs match configSpec (5, 6, 5, 16, 0)");
					}
				}
			}

			// At this point configSpec will be the config that works. Good stuff, baby!

			EGLConfig[] configs = new EGLConfig[numConfigs];

			// Second query, sized by the count, which fills configs for the spec that succeeded.
			if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs,
					mValue)) {
				throw new IllegalArgumentException("ConfigChooser: data eglChooseConfig failed");
			}

			// Now we pick one from the list of GL configurations which has the attributes the GLSurfaceView is looking for.
			EGLConfig config = null;

			for (int i = 0; i < numConfigs; i++) {
				EGLConfig configToCheck = configs[i];
				int d = findConfigAttrib(egl, display, configToCheck,
						EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, configToCheck,
						EGL10.EGL_STENCIL_SIZE, 0);

				// Depth and stencil may be larger than requested, but colour must match exactly.
				// With the first spec, a config with 8/8/8 colour, 32-bit depth and 8-bit stencil
				// qualifies, while one with 10-bit red does not.
				if ((d >= depthSize) && (s >= stencilSize)) {
					int r = findConfigAttrib(egl, display, configToCheck,
							EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, configToCheck,
							EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, configToCheck,
							EGL10.EGL_BLUE_SIZE, 0);

					if ((r == redSize) && (g == greenSize)
							&& (b == blueSize)) {
						// We've found a config that matches what the
						// GLSurfaceView is looking for.
						config = configToCheck;
						break;
					}
				}
			}

			// If for some weird reason we can't find one, just return the first configuration - it should work OK.
			if (config == null && numConfigs > 0) {
				// When no config has exactly matching colour, the first config returned by EGL is
				// used.
				config = configs[0];
				if (DEBUG) {
					int d = findConfigAttrib(egl, display, config,
							EGL10.EGL_DEPTH_SIZE, 0);
					int s = findConfigAttrib(egl, display, config,
							EGL10.EGL_STENCIL_SIZE, 0);
					int r = findConfigAttrib(egl, display, config,
							EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, config,
							EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, config,
							EGL10.EGL_BLUE_SIZE, 0);
				}
			}

			return config;
		}

		/**
		 * Writes the result into the shared mValue slot. Returns defaultValue, which is 0 in every
		 * call here, if the query fails.
		 */
		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attr, int defaultValue) {
			if (egl.eglGetConfigAttrib(display, config, attr, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}
	}

	/**
	 * GLSurfaceView requires the context factory and config chooser to be set before setRenderer,
	 * which starts the GL thread, so this order must be kept.
	 */
	private void init(boolean translucent, int depth, int stencil) {

		/* By default, GLSurfaceView() creates a RGB_565 opaque surface.
		 * If we want a translucent one, we should change the surface's
		 * format here, using PixelFormat.TRANSLUCENT for example.
		 */
		if (translucent) {
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		/* Setup the context factory for ES 2.0 or 3.0 rendering.
		 * See ContextFactory class definition above
		 */
		setEGLContextFactory(new ContextFactory());
		/* We need to choose an EGLConfig that matches the format of
		 * our surface exactly. This is going to be done in our
		 * custom config chooser. See ConfigChooser class definition
		 * above.
		 */
		setEGLConfigChooser(new ConfigChooser());

		setRenderer(new Renderer());
		// Set only after setRenderer has returned without throwing.
		rendererSet = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getActionMasked();
		final int pCount = event.getPointerCount();

		// Index of the pointer that went down or up. Only the POINTER_DOWN and POINTER_UP cases
		// use it: when a second finger lands the index is 1, so only pointer 1 becomes a
		// TouchDown.
		int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
				MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		for (int i = 0; i < pCount; i++) {
			int id = event.getPointerId(i);

			switch (action) {
				// A move event carries every pointer, so each pointer becomes its own TouchMove.
				case MotionEvent.ACTION_MOVE:
					_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchMove,
							id,
							event.getX(i),
							event.getY(i),
							event.getEventTime()));
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if (i == index) {
						_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchUp,
								id,
								event.getX(i),
								event.getY(i),
								event.getEventTime()));
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (i == index) {
						_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchDown,
								id,
								event.getX(i),
								event.getY(i),
								event.getEventTime()));
					}
					break;
				// A gesture's first touch has a single pointer, so the loop adds exactly one
				// TouchDown.
				case MotionEvent.ACTION_DOWN:
					_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchDown,
							id,
							event.getX(i),
							event.getY(i),
							event.getEventTime()));
					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture releases every pointer.
					_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchUp,
							id,
							event.getX(i),
							event.getY(i),
							event.getEventTime()));

					break;
				// The last finger lifting has a single pointer, so this adds one TouchUp.
				case MotionEvent.ACTION_UP:
					_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchUp,
							id,
							event.getX(i),
							event.getY(i),
							event.getEventTime()));
					break;
			}
		}

		return true;
	}

	/**
	 * Runs on the GL thread. Each frame does its steps in this order: sampling, throttling, queued
	 * touches, cutout insets, the multitouch update, then the render.
	 */
	private static class Renderer implements GLSurfaceView.Renderer {

		public void onDrawFrame(GL10 gl) {

			Game2Activity.onDrawFrameBegin();

			// Because of the short-circuit, the counter advances only while core updates are
			// enabled.
			if (Game2Activity.GetEnableCPUCoreUpdate() && ++GL2JNIView.cpuFreqSampleCount > GL2JNIView.cpuFreqSampleInterval) {
				int freq0 = getCurrentFreq(0, true);
				int freq1 = getCurrentFreq(1, true);
				int freq2 = getCurrentFreq(2, true);
				int freq3 = getCurrentFreq(3, true);

				int maxFreq0 = getMaxFreq(0, true);
				int maxFreq1 = getMaxFreq(1, true);
				int maxFreq2 = getMaxFreq(2, true);
				int maxFreq3 = getMaxFreq(3, true);

				// Percentage of the maximum: 1,200,000 current over 2,400,000 max gives 50. An
				// unreadable maximum (-1) or a maximum of zero gives 0 instead of dividing.
				int freq0Ratio = (maxFreq0 > 0) ? (freq0 * 100) / maxFreq0 : 0;
				int freq1Ratio = (maxFreq1 > 0) ? (freq1 * 100) / maxFreq1 : 0;
				int freq2Ratio = (maxFreq2 > 0) ? (freq2 * 100) / maxFreq2 : 0;
				int freq3Ratio = (maxFreq3 > 0) ? (freq3 * 100) / maxFreq3 : 0;

				GL2JNILib.nativeUpdateCPUCoreFrequencies(freq0Ratio, freq1Ratio, freq2Ratio, freq3Ratio);

				GL2JNIView.cpuFreqSampleCount = 0;
			}

			long now = SystemClock.elapsedRealtime();

			// The target is 90% of the frame period. At 50 fps that is 18 ms, so a frame that
			// starts 12 ms after the previous stamp sleeps 6 ms.
			if (now > 0 && now > GL2JNIView.previousFrameTime) {
				long msSincePreviousFrame = now - GL2JNIView.previousFrameTime;
				long targetMSPerFrame = (long) (1000.0f / Game2Activity.getTargetFPS() * 0.9f);

				if (msSincePreviousFrame < targetMSPerFrame) {
					try {
						Thread.sleep(targetMSPerFrame - msSincePreviousFrame);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Stamped after the sleep, so the next gap covers this frame's native work and the
			// time until the next frame starts.
			GL2JNIView.previousFrameTime = SystemClock.elapsedRealtime();

			// Hands this frame's GL object to TextCache before the touch and render calls.
			TextCache.SetGl(gl);

			// Removes queued touches oldest first until the queue is empty, so native code sees
			// all input gathered since the last frame before nativeUpdateMultiTouch and
			// nativeRender run.
			while (!_deferredTouches.isEmpty()) {

				DeferredTouchEvent dTouch = _deferredTouches.remove(0);

				switch (dTouch._type) {
					case TouchDown:
						GL2JNILib.nativeOnTouchDown(dTouch._x, dTouch._y, dTouch._id, dTouch._time);
						break;
					case TouchUp:
						GL2JNILib.nativeOnTouchUp(dTouch._x, dTouch._y, dTouch._id, dTouch._time);
						break;
					case TouchMove:
						GL2JNILib.nativeOnTouchMove(dTouch._x, dTouch._y, dTouch._id, dTouch._time);
						break;
				}
			}

			// Cutout insets set on the activity are pushed to native code once, and then the flag
			// is cleared until they change again.
			if (Game2Activity.displayCutoutFlushRequired) {
				GL2JNILib.nativeSetNotchSafeAreaInset(Game2Activity.displayCutoutTop, Game2Activity.displayCutoutBottom, Game2Activity.displayCutoutLeft, Game2Activity.displayCutoutRight);
				Game2Activity.displayCutoutFlushRequired = false;
			}

			GL2JNILib.nativeUpdateMultiTouch();
			GL2JNILib.nativeRender();

			// Hides the splash view on the fourth rendered frame. The count stops once the splash
			// is hidden.
			if (mSplashScreenVisible && ++mSplashScreenGLDrawCount > 3) {
				Game2Activity.hideSplashScreenView();
				mSplashScreenVisible = false;
			}

			Game2Activity.onDrawFrameEnd();
		}

		/**
		 * Passes native code the ES 2 flag, the surface size, the display metrics, the maximum
		 * texture size and the launch parameters as UTF-8 bytes, or an empty array when there are
		 * none.
		 */
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			int[] maxTextureSize = new int[1];

			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

			float displayDensity = Game2Activity.GetDisplayDensity();
			int displayDPIX = Game2Activity.GetDisplayXDPI();
			int displayDPIY = Game2Activity.GetDisplayYDPI();

			byte[] startupParamData;

			if (Game2Activity.launchParams != null) {
				startupParamData = Game2Activity.launchParams.getBytes(Charset.forName("UTF-8"));

				GL2JNILib.nativeSurfaceChanged(GL2JNIView.isES2 ? 1 : 0, width, height, displayDPIX, displayDPIY, displayDensity, maxTextureSize[0], startupParamData);
			} else {
				startupParamData = new byte[0];
				GL2JNILib.nativeSurfaceChanged(GL2JNIView.isES2 ? 1 : 0, width, height, displayDPIX, displayDPIY, displayDensity, maxTextureSize[0], startupParamData);
			}
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			// The flag is cleared first so it acts only once. The application is then restarted
			// and native surface setup is skipped for this surface.
			if (GL2JNIView.forceRestart) {
				GL2JNIView.forceRestart = false;
				FirebaseCrashlytics.getInstance().log("EGL Context changed, forcing restart!");
				Game2Activity.forceRestartApplication();
				return;
			}

			GL2JNILib.nativeSurfaceCreated();

			// Joins the renderer, vendor, version and extension strings with newlines for a single
			// log entry.
			String glInfo = gl.glGetString(GL10.GL_RENDERER) + "\n";

			glInfo += gl.glGetString(GL10.GL_VENDOR);
			glInfo += "\n";
			glInfo += gl.glGetString(GL10.GL_VERSION);
			glInfo += "\n";
			glInfo += gl.glGetString(GL10.GL_EXTENSIONS);

			int[] maxTextureSize = new int[1];

			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);

			Log.w(TAG, "GL Info:\n" + glInfo + " " + maxTextureSize[0]);
		}
	}
}
