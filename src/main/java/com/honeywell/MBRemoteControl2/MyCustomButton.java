/*
 * Builds a composite button as a horizontal LinearLayout split by weight into two cells. The left
 * cell shows a bold, white, centred label set by setLabel; the right shows a state indicator whose
 * background drawable setState swaps. Once laid out, the button scales the label text and the
 * indicator from its own height, and PresentationActivity.orientation picks the ratios.
 */
package com.honeywell.MBRemoteControl2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class MyCustomButton extends LinearLayout
{
    private TextView text;
    private TextView state;
    private RelativeLayout rl1, rl2;
    
    public MyCustomButton(Context context)
    {	  	
    	super(context);
    	
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    	this.setOrientation(LinearLayout.HORIZONTAL);
    	this.setLayoutParams(params);
    	this.setBackgroundResource(R.layout.button_custom_shape2);
    	// A weight sum of 1.0 with child weights 0.2 and 0.8 gives the label cell a fifth of the
    	// width.
    	this.setWeightSum(1.0f);

    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.2f);
    	LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.8f);

        rl1 = new RelativeLayout(context);
        rl1.setLayoutParams(params2);
        rl1.setGravity(Gravity.CENTER);
        rl1.setPadding(3,3,3,3);
        
        rl2 = new RelativeLayout(context);
        rl2.setLayoutParams(params3);
        rl2.setGravity(Gravity.CENTER);

        text = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        text.setLayoutParams(textParams);
        text.setTextSize(16);
        text.setText("");
        text.setTextColor(Color.WHITE);
        text.setTypeface(null, Typeface.BOLD);
        text.setGravity(Gravity.CENTER);
        
        rl1.addView(text);
        
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    	
    	state = new TextView(context);
    	state.setLayoutParams(params4);
    	state.setText("");
    	state.setGravity(Gravity.CENTER);
    	
    	rl2.addView(state);
    	
    	addView(rl1);
    	addView(rl2);
    	
        // Sizes label and state indicator from the button height once it is laid out
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressLint("NewApi") public void onGlobalLayout()
            {
                // Removes itself first so the sizing runs only once; below Jelly Bean only the
                // older remove method exists.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                	MyCustomButton.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                else
                	MyCustomButton.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        		// The height is only known after layout, which is why the sizing waits for this
        		// callback.
        		int h = getHeight();
 
    			// For h = 120 px, orientation 1 gives 30 px text and a 30x30 indicator; any other
    			// value gives 48 px text and a 40x40 indicator.
    			if(PresentationActivity.orientation == 1)
    			{
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 4);
					state.setHeight(h / 4);
					state.setWidth(h / 4);
    			}
    			else
    			{
    				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, h / 2.5f);
    				state.setHeight(h / 3);
    				state.setWidth(h / 3);
    			}
            }
        });
    }

    public void setLabel(String newValue)
    {
        text.setText(newValue);
    }
      
    public void correctLed()
    {
    }

    public void setState(int resid)
    {
        // The resource id becomes the indicator's background, so the state shows as the drawable
        // behind the empty text.
        state.setBackgroundResource(resid);
        correctLed();
    }
}
