package telraria.fleya;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import telraria.fleya.graphics.GL2DRenderer;
import telraria.fleya.graphics.GLFluidView;

/**
 * The app's start under Robolectric (mvn -B test -Dtest=FleyaStart): opens the launcher activity
 * through FleyaApplication as a phone would, plays the GL thread for five seconds of frames with
 * autoplay stirring, and writes the window and the fluid frame as PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class FleyaStart
{
    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        GLFluidView fluidView = activity.findViewById(R.id.fireView);
        GL2DRenderer renderer = fluidView.getRenderer();
        TestSupport.surface(renderer, fluidView.getWidth(), fluidView.getHeight());
        TestSupport.frames(renderer, 5000);

        View root = activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        File windowFile = new File("target/fleya-window.png");
        try (FileOutputStream out = new FileOutputStream(windowFile)) {
            window.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File frameFile = new File("target/fleya-frame.png");
        try (FileOutputStream out = new FileOutputStream(frameFile)) {
            renderer.saveFrame(out);
        }
        System.out.println("window: " + windowFile.getAbsolutePath());
        System.out.println("fluid frame: " + frameFile.getAbsolutePath());
    }
}
