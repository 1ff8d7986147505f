/*
 * A text view that works as a labelled indicator light. Its background drawable stands for its
 * state. Its margins and padding come from the screen dimensions held in PresentationActivity. Its
 * text size is set once, after the first layout pass, from its measured height. setCon must be
 * called before that first layout for the larger connection-section size to apply.
 */
package com.honeywell.MBRemoteControl2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyLed extends TextView {

	// Attributes are saved in variables/objects
	private int state;

	private String label = "";

	private boolean conElement = false;

	// Constructor uses super() --> there will be access to the View object

	public MyLed(Context context) {
		super(context);
		this.setText(label);
		this.setGravity(Gravity.CENTER);

		// Weight 1.0 makes this view share the parent LinearLayout's space equally with other
		// weight-1 siblings.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		// Margins scale with the screen: with xdim 1000 and ydim 600, the margin is 40 pixels left
		// and right and 20 pixels top and bottom.
		int margin = PresentationActivity.xdim / 25;
		params.setMargins(margin, PresentationActivity.ydim / 30, margin,
				PresentationActivity.ydim / 30);
		this.setLayoutParams(params);
		this.setPadding(margin, 0, margin, 0);

		this.setTextColor(Color.BLACK);
		this.setTypeface(null, Typeface.ITALIC);

		this.setBackgroundResource(R.layout.led_grey);

		ViewTreeObserver vto = this.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first so the sizing runs only once; below Jelly Bean
				// only the older method name exists.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					MyLed.this.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				} else {
					MyLed.this.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				}

				// Height is known only after layout. A 120-pixel LED gets 40-pixel text as a
				// connection element in portrait (30 otherwise), and 48 in landscape (40
				// otherwise); the portrait sizes use integer division.
				int h = MyLed.this.getHeight();
				if (PresentationActivity.orientation == 1) // portrait
				{
					if (conElement)
						MyLed.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 3);
					else
						MyLed.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 4);
				} else {
					if (conElement)
						MyLed.this.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								h / 2.5f);
					else
						MyLed.this.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 3);
				}
			}
		});

	}

	// Getter and Setter for state: e.g. on, off, blink, ...
	public int getState() {
		return state;
	}

	public void setState(int newState) {
		state = newState;
		// The state value is itself a drawable resource id, so changing state swaps the background
		// directly.
		this.setBackgroundResource(newState);
	}

	// Getter and Setter for the label --> here: no modification needed
	public String getLabel() {
		return label;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		this.setText(label);
	}

	// false if LED is simple element, true if used in connections section
	public void setCon() {
		conElement = true;
	}
}
