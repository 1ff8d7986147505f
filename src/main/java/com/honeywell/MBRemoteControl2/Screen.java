/*
 * Base for screen layouts: a vertical LinearLayout whose constructor nests one inner vertical
 * layout filling all of it, published through a static field.
 */
package com.honeywell.MBRemoteControl2;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/*
* Abstract class used as blueprint for all different layout-screens
*/

public abstract class Screen extends LinearLayout
{

	/**
	 * Static, so each constructed Screen replaces it; it points at the inner layout of the latest
	 * one.
	 */
	public static LinearLayout linearLayout;
	public String type;
	
	public Screen(Context context)
	{
		super(context);				
		this.setOrientation(LinearLayout.VERTICAL);
		
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		this.addView(linearLayout, params);		
	}	
}
