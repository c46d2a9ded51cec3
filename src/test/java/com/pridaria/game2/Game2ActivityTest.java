/*
 * Robolectric tests of the game activity. One test launches it with a title extra and reads that
 * extra back from the static launchParams JSON. It then follows a touch from the GL view's static
 * deferred queue, through the renderer's draw calls, until the queue is empty. The other test
 * checks that the static foreground flag tracks pause and resume. Private fields are read by
 * reflection through the field helper.
 */
package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Game2ActivityTest {
    @Test
    public void aTouchIsQueuedAndTheRendererHandsItToTheEngine() throws Exception {
        Intent launch = new Intent().putExtra("title", "Sale");
        Game2Activity activity = Robolectric.buildActivity(Game2Activity.class, launch).setup().get();
        assertEquals("Sale", new JSONObject(Game2Activity.launchParams).getString("title"));
        ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
        // The lookup depends on the layout: the content frame's first child is the screen, and the
        // GL view is the screen's own first child. Any other arrangement makes these casts throw.
        ViewGroup screen = (ViewGroup) frame.getChildAt(0);
        GL2JNIView view = (GL2JNIView) screen.getChildAt(0);

        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
        // The queue is a static field, so it is read with a null instance.
        List<?> queue = (List<?>) field(GL2JNIView.class, "_deferredTouches").get(null);
        DeferredTouchEvent touch = (DeferredTouchEvent) queue.get(0);
        assertEquals(DeferredTouchEventType.TouchDown, touch._type);
        assertEquals(12f, touch._x, 0f);
        assertEquals(34f, touch._y, 0f);

        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field(GLSurfaceView.class, "mRenderer").get(view);
        // The renderer is driven directly with a null GL object. After four frames the test
        // expects every queued touch to have been handed on and removed.
        for (int frameCount = 0; frameCount < 4; frameCount++) {
            renderer.onDrawFrame(null);
        }
        assertTrue(queue.isEmpty());
        // Idling the main looper runs whatever the frames posted back to the UI thread. The screen
        // must still hold just its one child afterwards.
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.getChildCount());
    }

    @Test
    public void foregroundFollowsResumeAndPause() {
        ActivityController<Game2Activity> controller = Robolectric.buildActivity(Game2Activity.class).setup();
        assertTrue(Game2Activity.GetIsForeground());
        controller.pause();
        assertFalse(Game2Activity.GetIsForeground());
        controller.resume();
        assertTrue(Game2Activity.GetIsForeground());
    }

    /**
     * getDeclaredField only finds fields declared on owner itself, which is why GLSurfaceView is
     * passed for mRenderer rather than the view's own class.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
