/*
 * The app's start in its host: Robolectric plays the Android device, launches the launcher activity
 * Main as Android would, and this prints what the screen shows. Host glue only, not a test; the
 * README's start command runs it.
 */
package com.honeywell.MBRemoteControl2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("=== " + main.getSupportActionBar().getTitle() + " ===");
		ListView list = main.findViewById(R.id.mylistview);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			System.out.println("  " + list.getAdapter().getItem(i));
	}
}
