/*
 * Renders the app's first screen to a PNG without naming any activity in code. The package
 * manager's launch intent picks the class, reflection loads it, and the drawn window is kept on
 * disk for inspection.
 */
package com.lorletro.app_memory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric stands in for the Android device. It launches the activity that the
 * manifest names as launcher, draws its window into target/inici.png and prints that file's name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Inici {

	/**
	 * NATIVE graphics mode makes draw() produce real pixels instead of an empty bitmap.
	 */
	@Test
	public void inici() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		// asSubclass turns the manifest's component name into a class that buildActivity accepts;
		// a class that is not an Activity would throw ClassCastException here.
		Class<? extends Activity> classe = Class.forName(
				intent.getComponent().getClassName()).asSubclass(Activity.class);
		View pantalla = Robolectric.buildActivity(classe, intent).setup().get()
				.getWindow().getDecorView();
		// The decor view must already be laid out by setup(), since createBitmap throws when the
		// width or height is zero.
		Bitmap imatge = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(),
				Bitmap.Config.ARGB_8888);
		pantalla.draw(new Canvas(imatge));
		File fitxer = new File("target/inici.png");
		try (FileOutputStream sortida = new FileOutputStream(fitxer)) {
			imatge.compress(Bitmap.CompressFormat.PNG, 100, sortida);
		}
		System.out.println(fitxer.getAbsolutePath());
	}

}
