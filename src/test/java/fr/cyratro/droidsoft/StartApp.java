package fr.cyratro.droidsoft;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import fr.cyratro.droidsoft.activity.KeyUpActivity;

/**
 * The README's start command: launches the app against the stub site, prints what the home list
 * shows and saves a picture of the screen in target/screen-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The native graphics runtime sets up its cached NIO classes with the JNIEnv of the thread that loaded it: done here first, or a thumbnail decoder thread aborts the JVM.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
		KeyUpActivity activity = launchHome();
		idleFor(1500);
		System.out.println("Site: " + server.getBaseUrl());
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		for (String row : homeRows(activity)) System.out.println("  - " + row);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screen-home.png");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}
