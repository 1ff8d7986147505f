/*
 * Checks the pages of the panel screen, PresentationActivity, against a PanelStub whose state
 * properties each test sets: the operating unit page with its LEDs, drawn two-line display and
 * keypad, the button page, the LED page, what is polled and how often, and how the pages come back
 * after the device turns. Native graphics mode together with the DrawnSurface shadow gives the
 * display a real bitmap, which cell reads back pixel by pixel; LED and lamp colours are read from
 * their GradientDrawable backgrounds. The app polls the panel from its own threads, so assertions
 * wait with waitFor or sample colours over real time, and the stub's requests and keys lists show
 * what reached the panel. panelOn starts the stub before each test, and show opens its account and
 * picks the pages.
 */
package com.honeywell.MBRemoteControl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import panel.PanelStub;

/** The panel's pages against the stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PanelPagesTest.DrawnSurface.class)
public class PanelPagesTest extends AppTest {
	/**
	 * ARGB values as the assertions use them: an LED that is off or in the dark phase of a blink
	 * shows GREY_ON, while a button lamp that is off shows GREY.
	 */
	static final int GREEN = 0xFF00C853, RED = 0xFFE53935, YELLOW = 0xFFFFD600, GREY_ON = 0xFFD0D0D0, GREY = 0xFF8A8A8A;

	/** The host's surface: a SurfaceView whose canvas draws into a bitmap (Robolectric's gives none), shown whole on unlock. */
	@Implements(SurfaceView.class)
	public static class DrawnSurface extends ShadowSurfaceView {
		/**
		 * SCREEN, 320 by 128, is what cell reads; the app draws into BUFFER between lock and
		 * unlock, and each unlock copies BUFFER onto SCREEN whole under SCREEN's lock, so cell,
		 * which takes the same lock, never sees a frame half drawn.
		 */
		static final Bitmap SCREEN = Bitmap.createBitmap(320, 128, Bitmap.Config.ARGB_8888), BUFFER = SCREEN.copy(Bitmap.Config.ARGB_8888, true);
		/**
		 * One holder shared by every SurfaceView; callbacks and size or format requests are
		 * ignored.
		 */
		static final SurfaceHolder HOLDER = new SurfaceHolder() {
			public void addCallback(Callback c) {}
			public void removeCallback(Callback c) {}
			public boolean isCreating() { return false; }
			public void setType(int t) {}
			public void setFixedSize(int w, int h) {}
			public void setSizeFromLayout() {}
			public void setFormat(int f) {}
			public void setKeepScreenOn(boolean on) {}
			public Canvas lockCanvas() { return new Canvas(BUFFER); }
			public Canvas lockCanvas(Rect dirty) { return new Canvas(BUFFER); }
			public void unlockCanvasAndPost(Canvas c) { synchronized (SCREEN) { new Canvas(SCREEN).drawBitmap(BUFFER, 0, 0, null); } }
			public Rect getSurfaceFrame() { return new Rect(0, 0, SCREEN.getWidth(), SCREEN.getHeight()); }
			public Surface getSurface() { return null; }
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return HOLDER;
		}
	}

	/** The 5x8 dots of character pos of display line 1 or 2, read off the drawn surface, as the letter table writes them. */
	static String cell(int line, int pos) {
		int h = 32, y0 = line == 1 ? (128 - 2 * h) / 3 : (128 - 2 * h) / 3 * 2 + h;
		StringBuilder s = new StringBuilder();
		synchronized (DrawnSurface.SCREEN) {
			for (int k = 0; k < 8; k++) {
				int bits = 0;
				// Each character is 8 pixels wide and only columns 3 to 7 are read; column 3 lands
				// on bit 4 and column 7 on bit 0, so a fully lit row reads 1F.
				for (int i = 3; i < 8; i++)
					if (DrawnSurface.SCREEN.getPixel(pos * 8 + i, y0 + k * 4 + 2) == Color.LTGRAY)
						bits |= 1 << (7 - i);
				s.append(String.format("%02X", bits)).append(k < 7 ? "," : "");
			}
		}
		return s.toString();
	}

	static int colour(View v) {
		// 0 stands for a view with no background; any background present must be a
		// GradientDrawable or the cast fails.
		return v.getBackground() == null ? 0 : ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
	}

	static MyLed led(View page, String label) {
		for (MyLed l : find(page, MyLed.class))
			if (l.getLabel().equals(label))
				return l;
		throw new AssertionError("no LED " + label);
	}

	/** The state lamp of a button of the button page. */
	static View lamp(MyCustomButton b) {
		// The lamp is the first child of the button's second child.
		return ((ViewGroup) b.getChildAt(1)).getChildAt(0);
	}

	/** The longest time (ms) in about 2.5 s that the LED stays in colour, and whether it showed red too. */
	static long longestIn(MyLed led, int colour) {
		// since holds when the current run in the colour began and is reset to -1 on any other
		// colour; longest keeps the longest run seen.
		long longest = 0, since = -1;
		boolean red = false;
		for (long t = System.currentTimeMillis(), end = t + 2500; t < end; t = System.currentTimeMillis()) {
			int now = colour(led);
			red |= now == RED;
			since = now != colour ? -1 : since < 0 ? t : since;
			longest = Math.max(longest, since < 0 ? 0 : t - since);
			pump(20);
		}
		// -1 when red never showed, so checking PolNotruf under RED_BLINK_0 for GREY_ON runs over
		// 500 ms requires it to have blinked red as well.
		return red ? longest : -1;
	}

	/**
	 * Set by show or openPanel; later menu clicks and configuration changes go to it.
	 */
	ActivityController<PresentationActivity> c;

	@Before
	public void panelOn() throws Exception {
		startPanel(null);
	}

	/** Opens the stand-in's account and chooses the pages (Bed, Rev, But, Led) and the start page. */
	PresentationActivity show(String pages, int start) {
		// Stores the running panel's account with an empty key.
		c = openPanel("");
		choose(waitForViewSettings(), pages, start);
		return c.get();
	}

	List<Long> gaps(String doc, int from) {
		List<Long> times = new ArrayList<>();
		// Locked while copied, since the app's polling keeps adding requests to it.
		synchronized (panel.requests) {
			for (PanelStub.Request r : panel.requests.subList(from, panel.requests.size()))
				if (r.doc().equals(doc))
					times.add(r.millis());
		}
		List<Long> gaps = new ArrayList<>();
		// Gaps between consecutive requests for doc; n matching requests give n - 1 gaps.
		for (int i = 1; i < times.size(); i++)
			gaps.add(times.get(i) - times.get(i - 1));
		return gaps;
	}

	@Test
	public void operatingUnitShowsLedsAndTheDrawnDisplayAndSendsItsKeys() {
		// Eight LEDs in order: Betrieb is first, Sum_Alarm second, Sum_Stoerung third,
		// Sys_Stoerung fourth and PolNotruf last, as the assertions below read them.
		panel.state.setProperty("unitLeds", "GREEN_ON,RED_ON,YELLOW_ON,YELLOW_OFF,RED_OFF,RED_OFF,RED_OFF,RED_BLINK_0");
		panel.state.setProperty("blink", "02,00,00,00,00,00,00,00,00,00");
		ControlScreen unit = (ControlScreen) page(show("1000", 0), "Bedienteil Seite");
		waitFor("LED colours", () -> colour(led(unit, text(R.string.Sum_Alarm))) == RED);
		assertEquals(GREEN, colour(led(unit, text(R.string.Betrieb))));
		assertEquals(YELLOW, colour(led(unit, text(R.string.Sum_Stoerung))));
		assertEquals(GREY_ON, colour(led(unit, text(R.string.Sys_Stoerung))));
		assertTrue(longestIn(led(unit, text(R.string.PolNotruf)), GREY_ON) > 500);

		// " Zentrale bereit " then special signs 01..03; the cursor at line 2, position 0; character 1 blinks
		String[] signs = panel.state.getProperty("signs").split(";");
		waitFor("text drawn", () -> cell(1, 2).equals(Constants.arr['e']) && cell(1, 17).equals(signs[0]));
		assertEquals(signs[2], cell(1, 19));
		// The cursor cell alternates between all dots lit and a blank.
		waitFor("cursor on", () -> cell(2, 0).equals("1F,1F,1F,1F,1F,1F,1F,1F"));
		waitFor("cursor off", () -> cell(2, 0).equals(Constants.arr[' ']));
		waitFor("blinking character shown", () -> cell(1, 1).equals(Constants.arr['Z']));
		waitFor("blinking character hidden", () -> cell(1, 1).equals(Constants.arr[' ']));
		panel.state.setProperty("blink", "00,00,02,00,00,00,00,00,00,00"); // character 17, past the eighth
		waitFor("character 17 hidden", () -> cell(1, 17).equals(Constants.arr[' ']));
		waitFor("character 17 shown again", () -> cell(1, 17).equals(signs[0]));
		waitFor("character 17 hidden again", () -> cell(1, 17).equals(Constants.arr[' ']));

		List<MyCustomButtonCon> pad = Arrays.asList(unit.button1, unit.button2, unit.button3, unit.button4, unit.button5, unit.button6,
				unit.button7, unit.button8, unit.button9, unit.button0, unit.arrowUpButton, unit.arrowDownButton, unit.offButton,
				unit.onButton, unit.keyBButton, unit.keyGButton, unit.keyMButton, unit.keyAButton, unit.keyFButton, unit.keyEButton);
		// Each click waits until the stub holds one more key, so the keys reach it in pad order.
		for (int i = 0; i < pad.size(); i++) {
			int sent = i + 1;
			pad.get(i).performClick();
			waitFor("key at the panel", () -> panel.keys.size() >= sent);
		}
		// Codes paired by position with the pad list above: button1 sends 31, button0 30, arrow up
		// 45, arrow down 48, and keyE last sends 49.
		List<String> codes = Arrays.asList("31", "32", "33", "34", "35", "36", "37", "38", "39", "30", "45", "48", "41", "42", "43", "44",
				"4A", "4B", "46", "49");
		assertEquals(codes, panel.keys);
		waitFor("digits on line 2", () -> cell(2, 0).equals(Constants.arr['1']) && cell(2, 9).equals(Constants.arr['0']));
		// After key E the first text line holds " Taste E" as PanelStub.codes encodes it.
		assertEquals(PanelStub.codes(" Taste E"), Constants.text_lines[0]);
		panel.state.setProperty("blink", "02,00,00,00,00,02,00,00,00,00"); // character 1 of both lines
		waitFor("both lines hidden", () -> cell(1, 1).equals(Constants.arr[' ']) && cell(2, 1).equals(Constants.arr[' ']));
		waitFor("both lines shown", () -> cell(1, 1).equals(Constants.arr['T']) && cell(2, 1).equals(Constants.arr['2']));

		panel.state.setProperty("locked", "YES");
		waitFor("lock text", () -> cell(1, 8).equals(Constants.arr['B']));
		assertEquals(text(R.string.lock2), Constants.text_lines[1]);
	}

	/**
	 * Choosing the pages again rebuilds them, and PolNotruf must still blink, red with GREY_ON
	 * runs over 500 ms.
	 */
	@Test
	public void ledsKeepBlinkingAfterThePagesAreChosenAgain() {
		panel.state.setProperty("unitLeds", "GREEN_ON,RED_OFF,YELLOW_OFF,YELLOW_OFF,RED_OFF,RED_OFF,RED_OFF,RED_BLINK_0");
		show("1000", 0);
		shadowOf(c.get()).clickMenuItem(R.id.viewSettings);
		choose(dialog(), "1000", 0);
		assertTrue(longestIn(led(page(c.get(), "Bedienteil Seite"), text(R.string.PolNotruf)), GREY_ON) > 500);
	}

	@Test
	public void twoBlinkingLedsBlinkEachOnItsOwn() {
		// Sum_Alarm and PolNotruf both blink; over 3 s each must show its own colour and GREY_ON.
		panel.state.setProperty("unitLeds", "GREEN_ON,RED_BLINK_0,YELLOW_OFF,YELLOW_OFF,RED_OFF,RED_OFF,RED_OFF,YELLOW_BLINK_0");
		ControlScreen unit = (ControlScreen) page(show("1000", 0), "Bedienteil Seite");
		MyLed alarm = led(unit, text(R.string.Sum_Alarm)), police = led(unit, text(R.string.PolNotruf));
		HashSet<Integer> alarmSeen = new HashSet<>(), policeSeen = new HashSet<>();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; pump(20)) {
			alarmSeen.add(colour(alarm));
			policeSeen.add(colour(police));
		}
		assertTrue(alarmSeen.containsAll(Arrays.asList(RED, GREY_ON)));
		assertTrue(policeSeen.containsAll(Arrays.asList(YELLOW, GREY_ON)));
	}

	@Test
	public void revisionKeyOnlyWithTheRevisionPageAndItSends47() {
		// With only the unit page chosen the revision key is not in any layout; c.pause closes
		// that screen before a second one opens with only Rev ("0100"), where the key is placed
		// and sends 47.
		ControlScreen unit = (ControlScreen) page(show("1000", 0), "Bedienteil Seite");
		assertNull(unit.revisionButton.getParent());
		c.pause();
		ControlScreen withRevision = (ControlScreen) page(show("0100", 0), "Bedienteil Seite");
		assertNotNull(withRevision.revisionButton.getParent());
		withRevision.revisionButton.performClick();
		waitFor("revision key at the panel", () -> panel.keys.contains("47"));
	}

	@Test
	public void buttonPageShowsNamesAndStatesAndAPressReachesThePanel() {
		// Eleven states: the first eight go to the eight buttons' lamps and the last three to the
		// page's three MyLeds, so GREEN_ON, RED_ON, YELLOW_OFF show as GREEN, RED, GREY_ON.
		panel.state.setProperty("buttons", "GREEN_ON,RED_OFF,YELLOW_ON,GREEN_OFF,RED_ON,GREEN_ON,YELLOW_OFF,RED_OFF,GREEN_ON,RED_ON,YELLOW_OFF");
		Screen buttons = page(show("0010", 0), "Button");
		List<MyCustomButton> b = find(buttons, MyCustomButton.class);
		List<MyLed> lamps = find(buttons, MyLed.class);
		assertEquals(8, b.size());
		assertEquals(3, lamps.size());
		waitFor("states", () -> colour(lamp(b.get(0))) == GREEN);
		assertEquals(Arrays.asList(GREEN, GREY, YELLOW, GREY, RED), Arrays.asList(colour(lamp(b.get(0))), colour(lamp(b.get(1))),
				colour(lamp(b.get(2))), colour(lamp(b.get(3))), colour(lamp(b.get(4)))));
		assertEquals(Arrays.asList(GREEN, RED, GREY_ON), Arrays.asList(colour(lamps.get(0)), colour(lamps.get(1)), colour(lamps.get(2))));
		assertEquals(Arrays.asList("Bereich 1", "Bereich 2"), Arrays.asList(texts(b.get(0)).get(0), texts(b.get(1)).get(0)));
		assertEquals("Lampe 3", lamps.get(2).getLabel());

		// A press keeps the second button selected for at least 280 ms, then the panel receives 02
		// and the next state shows its lamp RED.
		b.get(1).performClick();
		assertTrue(b.get(1).isSelected());
		long pressed = System.currentTimeMillis();
		waitFor("released", () -> !b.get(1).isSelected());
		assertTrue(System.currentTimeMillis() - pressed >= 280);
		waitFor("key at the panel", () -> panel.keys.contains("02"));
		waitFor("new state shown", () -> colour(lamp(b.get(1))) == RED);

		// Choosing the pages again replaces the page; the old page's pressedThread must end, and a
		// button on the new page must still release.
		shadowOf(c.get()).clickMenuItem(R.id.viewSettings);
		choose(dialog(), "0010", 0);
		waitFor("replaced page's thread ended", () -> !((Thread) ((ButtonScreen) buttons).pressedThread).isAlive());
		MyCustomButton again = find(page(c.get(), "Button"), MyCustomButton.class).get(0);
		again.performClick();
		waitFor("released on the new page", () -> !again.isSelected());
	}

	@Test
	public void ledPageShowsNamesAndFollowsThePanel() {
		// Eight states in order: Einbruch EG first, Einbruch OG second, Sabotage third, Brand
		// fourth.
		panel.state.setProperty("leds", "GREEN_ON,RED_ON,YELLOW_ON,GREEN_OFF,RED_OFF,YELLOW_BLINK_0,GREEN_ON,RED_OFF");
		Screen leds = page(show("0001", 0), "LED");
		waitFor("colours", () -> colour(led(leds, "Einbruch EG")) == GREEN);
		assertEquals(RED, colour(led(leds, "Einbruch OG")));
		assertEquals(YELLOW, colour(led(leds, "Sabotage")));
		assertEquals(GREY_ON, colour(led(leds, "Brand")));
		assertEquals(8, find(leds, MyLed.class).size());
		// Only the first state changes, and the page must follow it without being reopened.
		panel.state.setProperty("leds", "RED_ON,RED_ON,YELLOW_ON,GREEN_OFF,RED_OFF,YELLOW_BLINK_0,GREEN_ON,RED_OFF");
		waitFor("change shown", () -> colour(led(leds, "Einbruch EG")) == RED);
	}

	/**
	 * While the view settings are open only ui_io is requested, at least three times, and the
	 * loading image cycles through at least three of c1 to c4.
	 */
	@Test
	public void visiblePageDecidesWhatIsPolledAndHowOften() {
		c = openPanel("");
		ImageView loading = c.get().findViewById(R.id.loadspinner);
		List<Integer> pictures = new ArrayList<>();
		waitForViewSettings();
		int before = panel.requests.size();
		waitFor("connection kept", () -> {
			int id = shadowOf(loading.getDrawable()).getCreatedFromResId();
			if (pictures.isEmpty() || pictures.get(pictures.size() - 1) != id)
				pictures.add(id);
			return panel.requests.size() >= before + 3;
		});
		for (PanelStub.Request r : panel.requests.subList(before, panel.requests.size()))
			assertEquals("ui_io", r.doc());
		assertTrue(pictures.toString(), new HashSet<>(pictures).size() >= 3);
		assertTrue(new HashSet<>(Arrays.asList(R.drawable.c1, R.drawable.c2, R.drawable.c3, R.drawable.c4)).containsAll(pictures));

		// With the unit page in front, ui_12540 is polled with gaps between 850 and 1500 ms and
		// ui_io at most twice.
		choose(dialog(), "1011", 0);
		int start = panel.requests.size();
		pump(3500);
		for (long gap : gaps("ui_12540", start))
			assertTrue("gap " + gap, gap > 850 && gap < 1500);
		assertTrue(gaps("ui_12540", start).size() >= 2 && gaps("ui_io", start).size() <= 1);

		ViewPager pager = c.get().findViewById(R.id.viewPager);
		// On the button page only ui_io is polled; after a press the first four gaps following the
		// request that carries keys lie between 350 and 750 ms and the fifth exceeds 850 ms.
		pager.setCurrentItem(1);
		pump(1500);
		int swiped = panel.requests.size();
		find(page(c.get(), "Button"), MyCustomButton.class).get(0).performClick();
		pump(4500);
		List<Long> io = gaps("ui_io", swiped);
		assertTrue(gaps("ui_12540", swiped).isEmpty());
		assertTrue(io.toString(), io.size() >= 6);
		int key = 0;
		// Finds the first request after the swipe that carries keys, counting from swiped.
		while (panel.requests.get(swiped + key).keys().isEmpty())
			key++;
		List<Long> afterKey = gaps("ui_io", swiped + key);
		for (int i = 0; i < 4; i++)
			assertTrue("fast " + afterKey, afterKey.get(i) > 350 && afterKey.get(i) < 750);
		assertTrue("slow again " + afterKey, afterKey.get(4) > 850);
	}

	@Test
	public void turningTheDeviceRebuildsThePagesWithTheLastValues() {
		panel.state.setProperty("buttons", "RED_ON,RED_OFF,YELLOW_ON,GREEN_OFF,RED_ON,GREEN_ON,YELLOW_OFF,RED_OFF,GREEN_ON,RED_ON,YELLOW_OFF");
		// Start page 1 is the button page; in portrait the unit page has no container3.
		PresentationActivity p = show("1011", 1);
		waitFor("states", () -> colour(lamp(find(page(p, "Button"), MyCustomButton.class).get(0))) == RED);
		assertNull(((ControlScreen) page(p, "Bedienteil Seite")).container3);

		RuntimeEnvironment.setQualifiers("+land");
		// After turning to landscape container3 exists, page 1 stays current, and the button's
		// lamp and name and the LED colour show at once from the last values, without new polling.
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(((ControlScreen) page(p, "Bedienteil Seite")).container3);
		assertEquals(1, ((ViewPager) p.findViewById(R.id.viewPager)).getCurrentItem());
		List<MyCustomButton> b = find(page(p, "Button"), MyCustomButton.class);
		assertEquals(RED, colour(lamp(b.get(0))));
		assertEquals("Bereich 1", texts(b.get(0)).get(0));
		assertEquals(GREEN, colour(led(page(p, "LED"), "Einbruch EG")));

		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// Turning back to portrait removes container3 again.
		assertNull(((ControlScreen) page(p, "Bedienteil Seite")).container3);
	}
}
