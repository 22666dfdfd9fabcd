/*
 * Launches the app through its launcher intent under Robolectric with frames paused, then moves
 * the shared main-looper clock by hand. Each call to frame() advances that clock, runs any due
 * work and draws into a bitmap, so pixels and alpha can be checked at exact times. The tests
 * expect these timings: the fade starts no earlier than 1700 ms once the view is ready, or at 9000
 * ms if it never becomes ready. Roughly 420 ms later the fade ends and OnDone runs exactly once.
 */
package club.renmero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    /** Starts the Activity the launcher's MAIN/LAUNCHER intent names, as a launcher does. */
    private static Activity launch() throws Exception {
        // Frames run only when the test moves the clock, so the clock reads exactly what it set.
        ShadowChoreographer.setPaused(true);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("club.renmero.app");
        assertNotNull("no launcher activity in the manifest", intent);
        // Resolves the class the manifest names, so the test fails if SplashActivity is no longer
        // the launcher entry.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static SplashView splash(Activity a) {
        // setContentView puts the SplashView as the only child of the content frame, so index 0
        // finds it.
        return (SplashView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Moves the clock on by ms, runs what is due and draws one frame, as the screen would. */
    private static Bitmap frame(SplashView v, long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void launcherStartsSplashThatFinishesTheActivity() throws Exception {
        Activity a = launch();
        SplashView v = splash(a);
        // At most 300 frames of 16 ms, about 4.8 s, are allowed for the whole show and fade.
        for (int i = 0; i < 300 && !a.isFinishing(); i++) frame(v, 16);
        assertTrue(a.isFinishing());
    }

    @Test
    public void frameDrawsLogoAtCentreAndBarFills() throws Exception {
        SplashView v = splash(launch());
        Bitmap early = frame(v, 500);
        // This is the pixel row where the progress bar is expected; with a height of 1000 it is
        // row 846.
        int row = (int) (v.getHeight() * 0.845f) + 1;
        Bitmap late = frame(v, 1000);
        assertEquals(0xFF29B6F6, late.getPixel(v.getWidth() / 2, v.getHeight() / 2));
        // The bar must grow by more than a tenth of the width between 500 ms and 1500 ms, for
        // example by more than 48 pixels at a width of 480.
        assertTrue(filled(late, row) > filled(early, row) + v.getWidth() / 10);
    }

    private static int filled(Bitmap b, int row) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) if (Color.red(b.getPixel(x, row)) > 140) n++;
        return n;
    }

    @Test
    public void fadesOnlyAfterMinShowWhenReadyAndAtMaxShowOtherwise() throws Exception {
        Activity a = launch();
        SplashView ready = splash(a);
        SplashView idle = new SplashView(a); // never ready and no OnDone
        // A value of -1 is MATCH_PARENT, so the idle view gets the same size as the ready one.
        a.addContentView(idle, new ViewGroup.LayoutParams(-1, -1));
        frame(ready, 1690);
        assertEquals(1f, ready.getAlpha(), 0f);
        // This 10 ms step brings the clock to 1700 ms so that a frame runs at the minimum show
        // time. By 1910 ms the fade is half done.
        frame(ready, 10);
        frame(ready, 210);
        assertEquals(0.5f, ready.getAlpha(), 0.01f);
        // Both views share one clock, which already reads 1910 ms, so this step brings it to 8990
        // ms, just short of the 9000 ms cap.
        frame(idle, 8990 - 1910);
        assertEquals(1f, idle.getAlpha(), 0f);
        frame(idle, 10);
        frame(idle, 420);
        assertEquals(0f, idle.getAlpha(), 0f);
    }

    @Test
    public void onDoneRunsOnceAfterTheFade() throws Exception {
        SplashView v = splash(launch());
        int[] calls = {0};
        v.setOnDone(() -> calls[0]++);
        frame(v, 1700);
        // At 2100 ms the fade is not over yet, so OnDone must not have run. The further frames up
        // to 2300 ms check that it fires only once.
        frame(v, 400);
        assertEquals(0, calls[0]);
        for (int i = 0; i < 10; i++) frame(v, 20);
        assertEquals(1, calls[0]);
    }
}
