/*
 * Shows eight LED views as four horizontal rows of two, inside the linearLayout inherited from
 * Screen. The LEDs live in static fields so that static methods can push MyServiceThread data into
 * them without an instance: initLeds sets the labels, updateLeds refreshes every colour, and
 * notifyLedChanged refreshes one. A LedScreen must be constructed before any static method is
 * called, or the fields are null. A later instance overwrites the fields, so the methods then act
 * only on its LEDs.
 */
package com.honeywell.MBRemoteControl2;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * This LedScreen is a Screen, which can show up to 8 LEDs.
 */
public class LedScreen extends Screen implements Constants {

	private static MyLed l1, l2, l3, l4, l5, l6, l7, l8;
	private LinearLayout lin1, lin2, lin3, lin4;

	public LedScreen(Context context) {
		super(context);
		type = LED;
		// init adds views to the inherited linearLayout, so that layout must already exist when
		// the constructor reaches this call.
		init(context);
	}

	/**
	 * Adds a linear layout to all needed screen-parts
	 * Adds max 8 Leds for usage.
	 */
	private void init(Context context) {
		// One params object with weight 1 is shared by all four rows, so they split the parent's
		// space equally.
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1f);

		lin1 = new LinearLayout(context);
		lin1.setOrientation(LinearLayout.HORIZONTAL);
		lin1.setLayoutParams(params);

		lin2 = new LinearLayout(context);
		lin2.setOrientation(LinearLayout.HORIZONTAL);
		lin2.setLayoutParams(params);

		lin3 = new LinearLayout(context);
		lin3.setOrientation(LinearLayout.HORIZONTAL);
		lin3.setLayoutParams(params);

		lin4 = new LinearLayout(context);
		lin4.setOrientation(LinearLayout.HORIZONTAL);
		lin4.setLayoutParams(params);

		linearLayout.addView(lin1);
		linearLayout.addView(lin2);
		linearLayout.addView(lin3);
		linearLayout.addView(lin4);

		l1 = new MyLed(context);
		lin1.addView(l1);
		l2 = new MyLed(context);
		lin1.addView(l2);
		l3 = new MyLed(context);
		lin2.addView(l3);
		l4 = new MyLed(context);
		lin2.addView(l4);
		l5 = new MyLed(context);
		lin3.addView(l5);
		l6 = new MyLed(context);
		lin3.addView(l6);
		l7 = new MyLed(context);
		lin4.addView(l7);
		l8 = new MyLed(context);
		lin4.addView(l8);
	}

	/**
	 * Sets the labels of the 8 Leds from the service thread's Led names.
	 */
	public static void initLeds() {
		l1.setLabel(MyServiceThread.initNamesLed[0]);
		l2.setLabel(MyServiceThread.initNamesLed[1]);
		l3.setLabel(MyServiceThread.initNamesLed[2]);
		l4.setLabel(MyServiceThread.initNamesLed[3]);
		l5.setLabel(MyServiceThread.initNamesLed[4]);
		l6.setLabel(MyServiceThread.initNamesLed[5]);
		l7.setLabel(MyServiceThread.initNamesLed[6]);
		l8.setLabel(MyServiceThread.initNamesLed[7]);
	}

	/**
	 * Updates the background colour of all 8 Leds
	 */
	public static void updateLeds() {
		// Each raw value from oldBackgroundLed passes through colorMapperLed before setState, and
		// index i goes to LED i+1.
		l1.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundLed[0]));
		l2.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundLed[1]));
		l3.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundLed[2]));
		l4.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundLed[3]));
		l5.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundLed[4]));
		l6.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundLed[5]));
		l7.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundLed[6]));
		l8.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundLed[7]));
	}

	/**
	 * Actualizes the background Colour of a chosen Led
	 */
	public static void notifyLedChanged(int newBackground, int pos) {
		// pos 0 to 7 picks l1 to l8 row by row, left to right; for example, pos 5 is the second
		// LED of the third row, and other values are ignored. The value goes to setState as given,
		// without colorMapperLed.
		switch(pos) {
		case 0: l1.setState(newBackground);
				break;
		case 1: l2.setState(newBackground);
				break;
		case 2: l3.setState(newBackground);
				break;
		case 3: l4.setState(newBackground);
				break;
		case 4: l5.setState(newBackground);
				break;
		case 5: l6.setState(newBackground);
				break;
		case 6: l7.setState(newBackground);
				break;
		case 7: l8.setState(newBackground);
				break;
		default: break;
		}
	}
}
