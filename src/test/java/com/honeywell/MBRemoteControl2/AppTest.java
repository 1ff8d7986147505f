/*
 * Shared base for the app tests under Robolectric: it seeds and reads the app's store through
 * Storage under the name "new", starts Main, and plays the parts of Android that the tests need by
 * hand, such as starting the next requested activity, delivering results and running the main
 * looper while the app's threads post to it. Tests that need a panel call startPanel first, so
 * that panelAddress points at a local PanelStub; openPanel then stores a single account for it and
 * opens that. After each test closeAll pauses the panel screens started through startNext that are
 * still running, stops the panel and pumps for 300 ms.
 */
package com.honeywell.MBRemoteControl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import panel.PanelStub;

/** Drives the app as Android does, under Robolectric, against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set only by startPanel; stays null when a test starts no panel, which closeAll checks before
	 * stopping it.
	 */
	PanelStub panel;
	String panelAddress;
	/**
	 * Filled only by startNext, with PresentationActivity controllers, so closeAll can pause them.
	 */
	private final List<ActivityController<PresentationActivity>> opened = new ArrayList<>();

	@After
	public void closeAll() {
		for (ActivityController<PresentationActivity> c : opened)
			if (!c.get().isFinishing())
				c.pause();
		if (panel != null)
			panel.stop();
		pump(300);
	}

	void startPanel(String key) throws Exception {
		panel = new PanelStub(key);
		// The address is built as host:port from the port start returns, in the form an Account
		// stores.
		panelAddress = "127.0.0.1:" + panel.start(0);
	}

	/** Lets the main looper run what the app's threads posted, for about ms milliseconds. */
	static void pump(long ms) {
		// Idles the main looper at least once even for 0 ms and sleeps 10 ms between rounds so the
		// app's threads can post; pump(300) runs about 30 rounds.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 s of wall time and fails the test; a condition already true returns
		// without pumping at all.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			pump(20);
		}
	}

	static void store(Info info) {
		// A new Storage with the name "new" and the application context, the same pairing stored()
		// reads from.
		new Storage().write("new", info, RuntimeEnvironment.getApplication());
	}

	static Info stored() {
		return new Storage().read("new", RuntimeEnvironment.getApplication());
	}

	/**
	 * Accounts are added in argument order, and the list shows them in that order.
	 */
	static Info info(Account... accounts) {
		Info info = new Info();
		for (Account a : accounts)
			info.addAccount(a);
		return info;
	}

	static Main startMain() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	static ListView list(Main main) {
		return main.findViewById(R.id.mylistview);
	}

	/**
	 * Each adapter item is read as a String, an entry such as "0 Zentrale".
	 */
	static List<String> entries(Main main) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list(main).getAdapter().getCount(); i++)
			names.add((String) list(main).getAdapter().getItem(i));
		return names;
	}

	/** Presses a dialog button; its listener runs from the main looper. */
	static void press(AlertDialog d, int which) {
		// The click only queues the listener, and idling the main looper runs it before the caller
		// checks the result.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Starts the activity that the app asked Android to start, as Android would. */
	<T extends android.app.Activity> ActivityController<T> startNext(android.app.Activity from, Class<T> type) {
		// Consumes the next started intent, checks that it names the expected class, and builds
		// the activity from that same intent so its extras arrive.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		if (type == PresentationActivity.class)
			opened.add((ActivityController<PresentationActivity>) c);
		return c;
	}

	/** Taps list entry pos and starts the panel screen it opens. */
	ActivityController<PresentationActivity> open(Main main, int pos) {
		shadowOf(list(main)).performItemClick(pos);
		return startNext(main, PresentationActivity.class);
	}

	static boolean viewSettingsShown() {
		// The view settings dialog is recognised by its checkboxBed view, in the latest dialog and
		// only while it shows.
		return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.checkboxBed) != null;
	}

	static AlertDialog waitForViewSettings() {
		waitFor("view settings", AppTest::viewSettingsShown);
		return dialog();
	}

	/** Ticks the given pages (Bed, Rev, But, Led) in the view settings and picks the start page. */
	static void choose(AlertDialog settings, String pages, int startIndex) {
		int[] ids = {R.id.checkboxBed, R.id.checkboxRev, R.id.checkboxBut, R.id.checkboxLed};
		for (int i = 0; i < 4; i++) {
			CheckBox box = settings.findViewById(ids[i]);
			// pages holds four '0' or '1' characters; a box is clicked only when its state
			// differs, so "1011" ticks Bed, But and Led and unticks Rev.
			if (box.isChecked() != (pages.charAt(i) == '1'))
				box.performClick();
		}
		Spinner spinner = settings.findViewById(R.id.spinner1);
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		spinner.setSelection(startIndex);
		press(settings, AlertDialog.BUTTON_POSITIVE);
		// The short pump lets the work posted on confirming run before the caller looks at the
		// pages.
		pump(50);
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Every text shown under v, in layout order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		for (TextView t : find(v, TextView.class))
			out.add(t.getText().toString());
		return out;
	}

	/** Every view of the type under v, in layout order. */
	static <T extends View> List<T> find(View v, Class<T> type) {
		// Depth first with each parent before its children, which gives layout order.
		List<T> out = new ArrayList<>();
		if (type.isInstance(v))
			out.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(find(((ViewGroup) v).getChildAt(i), type));
		return out;
	}

	static List<String> pageTypes(PresentationActivity p) {
		ViewPager pager = p.findViewById(R.id.viewPager);
		List<String> types = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++)
			types.add(((Screen) pager.getChildAt(i)).type);
		return types;
	}

	static Screen page(PresentationActivity p, String type) {
		ViewPager pager = p.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((Screen) pager.getChildAt(i)).type.equals(type))
				return (Screen) pager.getChildAt(i);
		throw new AssertionError("no page " + type);
	}

	/**
	 * Set by openPanel and read by backToList to hand the panel screen's result to the list.
	 */
	Main main;

	ActivityController<PresentationActivity> openPanel(String key) {
		// Overwrites storage with a single account for the running panel, opened from list
		// position 0.
		store(info(new Account("Stub", panelAddress, "1", key)));
		main = startMain();
		return open(main, 0);
	}

	/** Leaves the panel screen and hands its result to the list, as Android does. */
	void backToList(ActivityController<PresentationActivity> c) {
		// Back is pressed only when the screen is not already finishing.
		if (!c.get().isFinishing())
			c.get().onBackPressed();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, shadowOf(c.get()).getResultCode(), null);
	}
}
