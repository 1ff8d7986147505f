/*
 * A full-size container that shows one bold, white, centred text label over a background resource,
 * and rescales that label to the container's height whenever its size changes.
 */
package com.honeywell.MBRemoteControl2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyCustomButtonCon extends LinearLayout {

	TextView text;

	public MyCustomButtonCon(Context context) {
		super(context);

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(llParams);
		this.setBackgroundResource(R.layout.button_custom_shape_con2);

		text = new TextView(context);
		// The label reuses the container's MATCH_PARENT params, so it fills the whole button and
		// centring applies to the full area.
		text.setLayoutParams(llParams);
		text.setTextColor(Color.WHITE);
		text.setTypeface(null, Typeface.BOLD);
		text.setGravity(Gravity.CENTER);
		this.addView(text);
	}

	public void setLabel(String newValue) {
		text.setText(newValue);
	}

	public void bigger() {

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Text size in pixels follows the current height: a 140-pixel-high button gets 140 / 2.8 =
		// 50-pixel text.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getHeight() / 2.8f);
	}
}
