/*
 * Robolectric tests that drive the panel screen against the in-process panel stub, whose state
 * properties are set before a screen opens so that the XML the stub serves carries them. Each test
 * starts the stub and opens a panel screen from the account list. It then works the view-settings
 * dialog, toasts and menu, and checks what the screen shows and what is stored in the account. The
 * first test runs both plain and encrypted; the others cover failed connections, saved settings
 * reused on the next open, and quitting.
 */
package com.honeywell.MBRemoteControl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Opening an account, connecting, the view settings and the panel screen's menu. */
public class PanelTest extends AppTest {
	static final String KEY = "00112233445566778899AABBCCDDEEFF";

	@Test
	public void connectBringsNamesPagesAndSignsPlainAndEncrypted() throws Exception {
		for (String key : new String[] {"", KEY}) {
			// The empty entry gives the stub no key, so the first pass runs plain and the second
			// is encrypted with KEY.
			startPanel(key.isEmpty() ? null : key);
			// The stub reads its state on each request, so setting it after start still reaches
			// the ui_init answer. The order is Page_12540, revision, button and LED page, so only
			// the revision checkbox should be disabled.
			panel.state.setProperty("pages", "On,Off,On,On");
			// The last name differs per pass, Flur0 plain and Flur32 encrypted, so the second pass
			// cannot succeed on names left over from the first.
			panel.state.setProperty("buttonNames", "Tor,B2,B3,B4,B5,B6,B7,Garage,L1,L2,Flur" + key.length());
			ActivityController<PresentationActivity> c = openPanel(key);
			assertEquals("Stub", ((Toolbar) c.get().findViewById(R.id.my_toolbar)).getTitle());
			AlertDialog settings = waitForViewSettings();
			assertEquals(Arrays.asList(true, false, true, true), Arrays.asList(settings.findViewById(R.id.checkboxBed).isEnabled(),
					settings.findViewById(R.id.checkboxRev).isEnabled(), settings.findViewById(R.id.checkboxBut).isEnabled(),
					settings.findViewById(R.id.checkboxLed).isEnabled()));
			// The stub ends every sign with a semicolon, and split drops the trailing empty part,
			// which leaves the 16 signs compared below.
			String[] signs = panel.state.getProperty("signs").split(";");
			for (int i = 0; i < 16; i++)
				assertEquals(signs[i], Constants.arr[i + 1]);
			choose(settings, "1011", 1);
			assertTrue(pageTypes(c.get()).containsAll(Arrays.asList("Bedienteil Seite", "Button", "LED")));
			List<String> buttons = texts(page(c.get(), "Button"));
			assertTrue(buttons.toString(), buttons.containsAll(Arrays.asList("Tor", "Garage", "L1", "Flur" + key.length())));
			// These are the first and last of the stub's eight default LED names.
			assertTrue(texts(page(c.get(), "LED")).containsAll(Arrays.asList("Einbruch EG", "Netz")));
			c.pause();
			panel.stop();
		}
		panel = null;
	}

	@Test
	public void unreachablePanelOrWrongKeyIsReportedAndTheScreenLeft() throws Exception {
		startPanel(KEY);
		// With the stub stopped nothing answers, so the screen must close with the availability
		// toast while the list screen stays open.
		panel.stop();
		ActivityController<PresentationActivity> c = openPanel("");
		waitFor("unreachable reported", () -> c.get().isFinishing());
		assertEquals(text(R.string.available), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		startPanel(KEY);
		// A query the stub fails to decrypt gets status 400 with an empty body, which the screen
		// must report as a failed init.
		ActivityController<PresentationActivity> wrong = openPanel("FFEEDDCCBBAA99887766554433221100");
		waitFor("failed init reported", () -> wrong.get().isFinishing());
		assertEquals(text(R.string.init), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewSettingsAreCheckedSavedIntoTheAccountAndUsedOnTheNextOpen() throws Exception {
		startPanel(null);
		ActivityController<PresentationActivity> c = openPanel("");
		AlertDialog settings = waitForViewSettings();
		// Pressing OK before a start page is picked only shows a toast and keeps the dialog open.
		press(settings, AlertDialog.BUTTON_POSITIVE);
		assertEquals(text(R.string.selectStartingPage), ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isShowing());
		press(settings, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(c.get().isFinishing());

		ActivityController<PresentationActivity> c2 = openPanel("");
		// The saved account below shows how this maps: the digits give the chosen pages
		// Off,On,On,On, so three pages appear, and index 2 is the third of them, LED, which
		// becomes the start page.
		choose(waitForViewSettings(), "0111", 2);
		ViewPager pager = c2.get().findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertTrue(page(c2.get(), "Bedienteil Seite") != null);
		backToList(c2);
		Account saved = stored().accounts.get(0);
		assertEquals("LED", saved.getStartPage());
		assertEquals(Arrays.asList("Off", "On", "On", "On"), Arrays.asList(saved.getChosenPages()));
		assertEquals(Arrays.asList("On", "On", "On", "On"), Arrays.asList(saved.getAllowedPages()));

		// A fresh list screen reopens the saved account, which should skip the settings dialog and
		// land on page 2 again.
		main = startMain();
		ActivityController<PresentationActivity> c3 = open(main, 0);
		ViewPager pager3 = c3.get().findViewById(R.id.viewPager);
		waitFor("pages shown", () -> pager3.getAdapter() != null && pager3.getAdapter().getCount() == 3);
		assertEquals(2, pager3.getCurrentItem());
		assertFalse(viewSettingsShown());

		shadowOf(c3.get()).clickMenuItem(R.id.viewSettings);
		AlertDialog again = dialog();
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.checkboxRev)).isChecked());
		assertFalse(((android.widget.CheckBox) again.findViewById(R.id.checkboxBed)).isChecked());
		press(again, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(c3.get().isFinishing());
	}

	@Test
	public void menuShowsInfoQuitsBothScreensAndGoesBackToTheList() throws Exception {
		startPanel(null);
		ActivityController<PresentationActivity> c = openPanel("");
		// Only the first page is chosen, so the reopen below counts as connected once exactly one
		// page type shows.
		choose(waitForViewSettings(), "1000", 0);
		shadowOf(c.get()).clickMenuItem(R.id.info);
		ViewGroup custom = dialog().findViewById(android.R.id.custom);
		assertEquals(text(R.string.infoText), ((TextView) custom.getChildAt(0)).getText().toString());
		press(dialog(), AlertDialog.BUTTON_POSITIVE);

		shadowOf(c.get()).clickMenuItem(R.id.accountPage);
		assertTrue(c.get().isFinishing());
		backToList(c);
		assertFalse(main.isFinishing());

		ActivityController<PresentationActivity> c2 = open(main, 0);
		waitFor("connected", () -> pageTypes(c2.get()).size() == 1);
		// Cancelling the quit prompt keeps the screen open; confirming closes it and the list
		// screen too, unlike the account page item above.
		shadowOf(c2.get()).clickMenuItem(R.id.quit);
		press(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(c2.get().isFinishing());
		shadowOf(c2.get()).clickMenuItem(R.id.quit);
		press(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c2.get().isFinishing());
		backToList(c2);
		assertTrue(main.isFinishing());
	}
}
