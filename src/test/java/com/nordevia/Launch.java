package com.nordevia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nordevia.ui.main.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the server stub and the launcher under Robolectric, through the app's Application class.
 * Prints what the screen shows and writes target/login.png.
 * Run: mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTestBase {

	@Test
	public void start() throws Exception {
		LoginActivity activity = launch();
		View root = activity.getWindow().getDecorView();
		System.out.println("Server stub: " + server.url());
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		System.out.print(screenText(root));
		try {
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/login.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/login.png");
		} catch (Throwable e) {
			System.out.println("No screenshot: " + e);
		}
	}
}
