/*
 * Runs the remote-control presentation for one account passed in the intent: it builds a control
 * screen, a button screen and an LED screen, shows the chosen ones as pages of a ViewPager, and
 * starts a MyServiceThread that talks to the device. The service thread reports back through the
 * static `handler`, whose callback turns message codes into static screen updates, failures or the
 * display-settings dialog. The activity reports back through `messageToServiceThread`: code 555
 * carries the type of the shown page, and 444/445 carry button presses. `startScreens` rebuilds
 * the screen objects and the pager whenever the page choice or the orientation changes. Back, quit
 * and onPause all stop the blink thread, the service thread and the draw thread, then finish.
 */
package com.honeywell.MBRemoteControl2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PresentationActivity extends AppCompatActivity implements Constants{

	/**
	 * Start page type (BED, REV, BUT or LED); the empty string means none is chosen yet, which
	 * makes Cancel in the settings dialog leave the activity.
	 */
	public static String startseite;
	/**
	 * Four ON/OFF entries in the order BED, REV, BUT, LED; written by the settings dialog and read
	 * by startScreens to decide which pages exist.
	 */
	public static String[] chosenPagesFromDevice;
	public static String[] allowedPagesFromDevice;
	/**
	 * Ensures code 777 is sent to the service thread only once, from either editDisplaySettings or
	 * the first startScreens.
	 */
	private boolean firstStart = true;
	private boolean revisionFlag = false;
	private boolean backPressedFlag = false;
	/**
	 * Static, so the loading animation continues its 1..4 cycle across activity instances.
	 */
	private static int progressCounter = 1;
	public static ImageView iv;
	public static int xdim;
	public static int ydim;
	public static int page = 0;
	public static int ledcontextsize = 0;
	public static int ledtextsize;
	public static int btntextsize;
	public static int orientation;
	/**
	 * Pager position restored after an orientation change; reset to 0 when new settings are
	 * applied.
	 */
	private int lastSelectedPage = 0;
	private Account account;
	public static Handler handler;
	private static Handler drawerHandler;
	private static Message m;
	private MyPagerAdapter adapter;
	private MySurfaceHolder msh;
	public static MyServiceThread mst;
	private ControlScreen controlScreen;
	private ButtonScreen buttonScreen;
	private LedScreen ledScreen;
	private ViewPager viewPager;
	private DisplayMetrics dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		boolean customTitle = false;
		setContentView(R.layout.activity_main);
		// Keeps the display on while the presentation is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Intent values

		account = (Account) getIntent().getSerializableExtra("account");
		startseite = account.getStartPage();
		chosenPagesFromDevice = account.getChosenPages();
		if(chosenPagesFromDevice != null){
			// A chosen revision page (index 1) makes startScreens add the revision part to the
			// control screen.
			if(chosenPagesFromDevice[1].equals(ON))
				revisionFlag = true;
		}else{
			// With four empty strings, neither equals(ON) nor equals(OFF) holds, so startScreens
			// adds no page until the dialog writes real values.
			chosenPagesFromDevice = new String[]{"", "", "", ""};
		}
		
		allowedPagesFromDevice = account.getAllowedPages();
		orientation = getResources().getConfiguration().orientation;

		// Surface the control screen draws on; its draw thread is stopped on back or pause, and
		// when createBED replaces it.
		msh = new MySurfaceHolder(this, drawerHandler);
		msh.setBackgroundColor(Color.parseColor("#0000cc"));
		msh.setPadding(2, 2, 2, 2);

		if(customTitle){
			// Set the window layout properties
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
			TextView tv = findViewById(R.id.windowTitle);
			tv.append("  -  " + account.getName());
		}

		iv = findViewById(R.id.loadspinner);
		viewPager = findViewById(R.id.viewPager);
		viewPager.setPageMargin(150);
		// BED and REV share the control screen, so there are at most three pages, and a limit of 3
		// keeps them all attached.
		viewPager.setOffscreenPageLimit(3);

		adapter = new MyPagerAdapter(this);

		// The Handler is created on the UI thread, so this runs on the main thread: the service
		// thread posts a code here and the matching screen update runs. For codes 12, 22, 31 and
		// 9999, arg1/arg2 are passed through unchanged.
		final class MyCallback implements Handler.Callback {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {

				case 5:
					startScreens(false);
					break;
				case 10:
					ButtonScreen.initButtons();
					break;
				case 11:
					ButtonScreen.updateButtons();
					break;
				case 12:
					ButtonScreen.notifyButChanged(msg.arg1, msg.arg2);
					break;
				case 20:
					LedScreen.initLeds();
					break;
				case 21:
					LedScreen.updateLeds();
					break;
				case 22:
					LedScreen.notifyLedChanged(msg.arg1, msg.arg2);
					break;
				case 30:
					ControlScreen.updateLeds();
					break;
				case 31:
					ControlScreen.notifyConChanged(msg.arg1, msg.arg2);
					break;
				case 777:
					// obj must be the failure reason string; reportFail then leaves the activity.
					reportFail((String)(msg.obj));
					break;
				case 778: notAvailable();
					break;
				case 99:
					changeTitle();
					break;

				// Forced dialog: true clears the start page, so the user must pick one again or
				// leave.
				case 111: editDisplaySettings(true);
					break;
				// Each release code from 1000 to 8000 is passed unchanged to
				// ButtonScreen.unpressed.
				case 1000: ButtonScreen.unpressed(1000);
					break;
				case 2000: ButtonScreen.unpressed(2000);
					break;
				case 3000: ButtonScreen.unpressed(3000);
					break;
				case 4000: ButtonScreen.unpressed(4000);
					break;
				case 5000: ButtonScreen.unpressed(5000);
					break;
				case 6000: ButtonScreen.unpressed(6000);
					break;
				case 7000: ButtonScreen.unpressed(7000);
					break;
				case 8000: ButtonScreen.unpressed(8000);
					break;
				case 9999: ControlScreen.blinkled(msg.arg1, msg.arg2);
					break;
				}
				return false;
			}
		}

		MyCallback mc = new MyCallback();
		handler = new Handler(mc);
		dm = new DisplayMetrics();
		// Fills the static xdim/ydim before the screens below are constructed.
		calcDisplaySettings(dm);

		//creates all screens
		controlScreen = new ControlScreen(this, orientation);
		ledScreen = new LedScreen(this);
		buttonScreen = new ButtonScreen(this);

		// Created after `handler` because the thread is given it for its replies.
		mst = new MyServiceThread(this, account, handler);
		mst.start();

		viewPager.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				lastSelectedPage = position;
				// Tells the service thread which page type is now shown.
				messageToServiceThread(555, adapter.getType(position));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		myToolbar.setTitle(account.getName());
		setSupportActionBar(myToolbar);
	}

	@Override
	public void onBackPressed() {
		// backPressedFlag is set before finish() so the onPause that follows does not mark the
		// presentation as paused.
		Main.presentationFlag = false;
		backPressedFlag = true;
		ControlScreen.stopFlag = true;
		controlScreen.blinkThread.interrupt();
		mst.running = false;
		mst.stopService();
		msh.stopDrawThread();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// The old blinking is stopped first, because startScreens rebuilds every shown screen for
		// the new size (createBUT stops the replaced button screen's thread).
		ControlScreen.stopFlag = true;
		controlScreen.blinkThread.interrupt();
		dm = new DisplayMetrics();
		// Dimensions are recomputed for the new orientation before the screens are rebuilt;
		// passing true to startScreens restores lastSelectedPage instead of jumping to the start
		// page.
		calcDisplaySettings(dm);
		orientation = getResources().getConfiguration().orientation;
		startScreens(true);
		mst.interruptPollingThread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		buttonScreen.handler.getLooper().quit();//stop the thread which releases the buttons
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground always ends the activity; presentationWasPaused records that this
		// happened without an explicit back.
		Main.presentationFlag = false;
		if(!backPressedFlag){
			Main.presentationWasPaused = true;
		}
		ControlScreen.stopFlag = true;
		controlScreen.blinkThread.interrupt();
		mst.running = false;
		mst.stopService();
		msh.stopDrawThread();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.presmenuitems, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.info:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.info));
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.infopage, new LinearLayout(inflater.getContext()), false);
			alert.setView(view);

			alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){

				}
			});
			alert.show();
			break;
		case R.id.quit:
			AlertDialog.Builder alti = new AlertDialog.Builder(this);
			alti.setTitle(getString(R.string.quit));
			alti.setMessage(getString(R.string.askQuit));

			alti.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Result code -33 is set before leaving so the caller can tell a quit from a
					// plain back.
					setResult(-33);
					onBackPressed();
				}
			});

			alti.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){}
			});

			final AlertDialog ad = alti.create();
			ad.show();
			break;
		// false keeps the current start page preselected in the spinner.
		case R.id.viewSettings: editDisplaySettings(false);
			break;
		// Falls through to default, which does nothing more.
		case R.id.accountPage: onBackPressed();
		default:break;
		}
		return true;
	}

	public void notAvailable(){
		Toast.makeText(this, getString(R.string.available), Toast.LENGTH_SHORT).show();
		onBackPressed();
	}

	/**
	 * Maps the reason string to a localized message; any other reason shows an empty toast. Either
	 * way the activity is left.
	 */
	public void reportFail(String reason){
		String msg = "";
		if(reason.equals("init")){
			msg = getString(R.string.init);
		}else if(reason.equals("parser")){
			msg = getString(R.string.parse);
		}else if(reason.equals("eof")){
			msg = getString(R.string.eof);
		}else if(reason.equals("host")){
			msg = getString(R.string.host);
		}else if(reason.equals("net")){
			msg = getString(R.string.net);
		}
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		onBackPressed();
	}

	/**
	 * Cycles the loading image c1 -> c2 -> c3 -> c4 -> c1; for example, with the counter at 4 it
	 * shows c4 and resets to 1.
	 */
	public void changeTitle(){
		if(iv != null){
			switch(progressCounter){
			case 1: iv.setImageResource(R.drawable.c1); progressCounter++; break;
			case 2: iv.setImageResource(R.drawable.c2); progressCounter++; break;
			case 3: iv.setImageResource(R.drawable.c3); progressCounter++; break;
			case 4: iv.setImageResource(R.drawable.c4); progressCounter = 1; break;
			}
		}
	}

	/**
	 * Backs the pager with the Screen views themselves: instantiateItem adds the screen object to
	 * the pager and returns it, so isViewFromObject compares by identity. saveState returns null,
	 * so no pager state is kept.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		private ArrayList<Screen> views = new ArrayList<>();

		public MyPagerAdapter(Context context) {}

		public String getType(int index){
			return views.get(index).type;
		}

		public void addView(Screen screen){
			views.add(screen);
		}

		public void deleteAllViews(){
			views.clear();
		}

		/**
		 * Replaces each listed screen with a freshly built one of the same type; any type other
		 * than BED or BUT is rebuilt as LED. For example, [BED, LED] rebuilds the control and LED
		 * screens and keeps buttonScreen. The create methods also replace the activity's screen
		 * fields, which startScreens reuses.
		 */
		public void refreshViews(){
			ArrayList<Screen> newViews = new ArrayList<>();
			for(int i = 0; i < views.size(); i++){
				if(views.get(i).type.equals(BED)){
					newViews.add(createBED());
				}else if(views.get(i).type.equals(BUT)){
					newViews.add(createBUT());
				}else{
					newViews.add(createLED());
				}
			}
			views.clear();
			views = newViews;
		}

		public Screen createBED(){
			// The old blink thread and draw thread are stopped before their owners are replaced,
			// so none keeps running for a detached screen.
			controlScreen.blinkThread.interrupt();
			controlScreen = new ControlScreen(PresentationActivity.this, orientation);
			msh.stopDrawThread();
			msh = new MySurfaceHolder(PresentationActivity.this, null);
			msh.setBackgroundColor(Color.parseColor("#0000cc"));
			msh.setPadding(2, 2, 2, 2);
			controlScreen.prepareCanvas(msh);
			// Replays the LED values the service thread already holds onto the new screen.
			if(MyServiceThread.oldControlLedValues != null){
				ControlScreen.updateLeds();
			}
			return controlScreen;
		}

		public Screen createBUT(){
			buttonScreen.handler.getLooper().quit();//stop the replaced screen's thread which releases the buttons
			buttonScreen = new ButtonScreen(PresentationActivity.this);
			// Names are applied before backgrounds, and each only once the service thread has
			// received them.
			if(MyServiceThread.initNamesBut != null)
				ButtonScreen.initButtons();
			if(MyServiceThread.oldBackgroundBut != null)
				ButtonScreen.updateButtons();
			return buttonScreen;
		}

		public Screen createLED(){
			ledScreen = new LedScreen(PresentationActivity.this);
			if(MyServiceThread.initNamesLed != null)
				LedScreen.initLeds();
			if(MyServiceThread.oldBackgroundLed != null)
				LedScreen.updateLeds();
			return ledScreen;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((LinearLayout) object);
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View myView = views.get(position);
			((ViewPager) view).addView(myView);
			return myView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {}
	}

	/**
	 * Builds the page-choice dialog. A checkbox is enabled only where the device's pagesFromXML
	 * marks that page ON, and it is checked if the account also chose it. The spinner entries are
	 * rebuilt from the checked boxes on each touch, so the start page can only be a checked page.
	 * Toggling a box clears the entries so no stale choice survives.
	 */
	private void editDisplaySettings(boolean changeRequired){
		LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(R.layout.display_settings, new LinearLayout(inflater.getContext()), false);
		final CheckBox cbBed = view.findViewById(R.id.checkboxBed);
		final CheckBox cbRev = view.findViewById(R.id.checkboxRev);
		final CheckBox cbBut = view.findViewById(R.id.checkboxBut);
		final CheckBox cbLed = view.findViewById(R.id.checkboxLed);
		final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.text_view);
		final OnClickListener ocl = new OnClickListener(){
			@Override public void onClick(View v) {
			spinnerAdapter.clear();
		}};

		final Spinner spinner = view.findViewById(R.id.spinner1);
		spinner.setPrompt(getString(R.string.startingPage));

		spinner.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.performClick();
					spinnerAdapter.clear();
					if(cbBed.isChecked()){spinnerAdapter.add(getString(R.string.Bedienteil));}
					if(cbRev.isChecked()){spinnerAdapter.add(getString(R.string.RevTaste));}
					if(cbBut.isChecked()){spinnerAdapter.add(getString(R.string.Button));}
					if(cbLed.isChecked()){spinnerAdapter.add(getString(R.string.LED));}
				}
				return false;
			}
		});

		// With no start page yet, a placeholder entry is shown and 777 is sent here; firstStart is
		// cleared so startScreens does not send it again.
		if(startseite.equals("")){
			spinnerAdapter.add(getString(R.string.startingPage));
			messageToServiceThread(777, null);
			firstStart = false;
		}else{
			spinnerAdapter.clear();
			if(changeRequired){
				startseite = "";
			}else{
				if(startseite.equals(BED)){
					spinnerAdapter.add(getString(R.string.Bedienteil));
				}else if(startseite.equals(REV)){
					spinnerAdapter.add(getString(R.string.RevTaste));
				}else if(startseite.equals(BUT)){
					spinnerAdapter.add(getString(R.string.Button));
				}else if(startseite.equals(LED)){
					spinnerAdapter.add(getString(R.string.LED));
				}
			}
		}

		// If any entry of pagesFromXML is still null, the method returns without showing the
		// dialog.
		if(mst != null && mst.pagesFromXML != null){
			for(int i = 0; i < mst.pagesFromXML.length; i++){
				if(mst.pagesFromXML[i] == null){
					return;
				}
			}
			if(mst.pagesFromXML[0].equals(ON)){
				cbBed.setEnabled(true);
				cbBed.setOnClickListener(ocl);
			}
			if(mst.pagesFromXML[1].equals(ON)){
				cbRev.setEnabled(true);
				cbRev.setOnClickListener(ocl);
			}
			if(mst.pagesFromXML[2].equals(ON)){
				cbBut.setEnabled(true);
				cbBut.setOnClickListener(ocl);
			}
			if(mst.pagesFromXML[3].equals(ON)){
				cbLed.setEnabled(true);
				cbLed.setOnClickListener(ocl);
			}

			if(mst.pagesFromXML[0].equals(ON) && chosenPagesFromDevice[0].equals(ON)){
				cbBed.setChecked(true);
			}
			if(mst.pagesFromXML[1].equals(ON) && chosenPagesFromDevice[1].equals(ON)){
				cbRev.setChecked(true);
			}
			if(mst.pagesFromXML[2].equals(ON) && chosenPagesFromDevice[2].equals(ON)){
				cbBut.setChecked(true);
			}
			if(mst.pagesFromXML[3].equals(ON) && chosenPagesFromDevice[3].equals(ON)){
				cbLed.setChecked(true);
			}
			spinner.setAdapter(spinnerAdapter);


			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getString(R.string.viewSettings));
			alert.setView(view);
			// The empty listeners are overridden after show(), so a click does not auto-dismiss
			// the dialog and invalid input keeps it open.
			alert.setPositiveButton(getString(R.string.resume), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){}
			});
			alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){}
			});
			final AlertDialog ad = alert.create();

			if(!isFinishing()){
				ad.show();
				ad.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener(){
					@Override public void onClick(View v) {
						// An empty spinner or the placeholder entry is rejected, and the view is
						// scrolled to its bottom.
						if(spinnerAdapter.isEmpty() || spinner.getSelectedItem().toString().equals(getString(R.string.startingPage))){
							Toast.makeText(PresentationActivity.this, getString(R.string.selectStartingPage), Toast.LENGTH_SHORT).show();
							view.scrollTo(0, view.getBottom());
						}else{
							// BED clears revisionFlag and REV then sets it, so REV wins when both
							// are checked; with neither checked, the flag keeps its value.
							if(cbBed.isChecked()){
								chosenPagesFromDevice[0] = ON;
								revisionFlag = false;
							}else{
								chosenPagesFromDevice[0] = OFF;
							}
							if(cbRev.isChecked()){
								chosenPagesFromDevice[1] = ON;
								revisionFlag = true;
							}else{
								chosenPagesFromDevice[1] = OFF;
							}
							if(cbBut.isChecked()){
								chosenPagesFromDevice[2] = ON;
							}else{
								chosenPagesFromDevice[2] = OFF;
							}
							if(cbLed.isChecked()){
								chosenPagesFromDevice[3] = ON;
							}else{
								chosenPagesFromDevice[3] = OFF;
							}
							if(spinner.getSelectedItem().toString().equals(getString(R.string.Bedienteil))){
								startseite = BED;
							}else if(spinner.getSelectedItem().toString().equals(getString(R.string.RevTaste))){
								startseite = REV;
							}else if(spinner.getSelectedItem().toString().equals(getString(R.string.Button))){
								startseite = BUT;
							}else if(spinner.getSelectedItem().toString().equals(getString(R.string.LED))){
								startseite = LED;
							}

							// The new choice takes effect: the pager starts at position 0, result
							// 99 goes to the caller, and startScreens opens the chosen start page.
							lastSelectedPage = 0;
							setResult(99);
							startScreens(false);
							ad.dismiss();
						}
					}});
				ad.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener(){
					@Override public void onClick(View v) {
						// With no start page chosen (empty or the placeholder text), Cancel leaves
						// the whole activity.
						if(startseite.equals("") || startseite.equals(getString(R.string.startingPage))){
							if(ad.isShowing())
								ad.dismiss();
							onBackPressed();
						}else{
							ad.dismiss();
						}
					}});
			}
		}
	}

	/**
	 * First rebuilds the screen objects that the old adapter held, then builds a new adapter in
	 * the order control, button, LED. The two control-screen branches are exclusive, so the
	 * control screen is added once if BED or REV is chosen. For example, with [ON, OFF, OFF, ON]
	 * the pages are control and LED; with start page LED, position 1 is shown and 555 is sent with
	 * LED's type.
	 */
	public void startScreens(boolean afterOrientationChanged){
		adapter.refreshViews();
		adapter.deleteAllViews();
		MyPagerAdapter adapterNew = new MyPagerAdapter(this);

		if(chosenPagesFromDevice[0].equals(OFF) && chosenPagesFromDevice[1].equals(ON)){
			if(revisionFlag)
				controlScreen.addRevision();
			adapterNew.addView(controlScreen);
			controlScreen.prepareCanvas(msh);
		}

		if(chosenPagesFromDevice[0].equals(ON)){
			if(chosenPagesFromDevice[1].equals(ON)){
				if(revisionFlag)
					controlScreen.addRevision();
				adapterNew.addView(controlScreen);
				controlScreen.prepareCanvas(msh);
			}else{
				adapterNew.addView(controlScreen);
				controlScreen.prepareCanvas(msh);
			}
		}
		if(chosenPagesFromDevice[2].equals(ON))
			adapterNew.addView(buttonScreen);
		if(chosenPagesFromDevice[3].equals(ON))
			adapterNew.addView(ledScreen);

		// Detaches the old pages so instantiateItem can add the same screen instances again
		// without their still having a parent.
		viewPager.removeAllViews();
		adapter = adapterNew;
		viewPager.setAdapter(adapter);
		if(afterOrientationChanged){
			viewPager.setCurrentItem(lastSelectedPage, true);
		}else if(startseite.equals(REV) && chosenPagesFromDevice[1].equals(ON)){
			messageToServiceThread(555, BED);
		}else{
			// Jumps without animation to the page whose type matches the start page and reports
			// it; if none matches, the pager stays at 0 and nothing is sent.
			for(int i = 0; i < adapter.getCount(); i++){
				if(adapter.getType(i).equals(startseite)){
					viewPager.setCurrentItem(i, false);
					messageToServiceThread(555, adapter.getType(i));
				}
			}
		}
		if(firstStart){
			messageToServiceThread(777, null);
			firstStart = false;
		}
	}

	/**
	 * Takes the full display size and subtracts the theme's actionBarSize when it is between 1 and
	 * 499 px; the default of -1 (attribute missing) leaves ydim as it is. For example, a 1080x1920
	 * display with a 168 px bar gives xdim 1080 and ydim 1752.
	 */
	public void calcDisplaySettings(DisplayMetrics dm){
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		xdim = dm.widthPixels;
		ydim = dm.heightPixels;
		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		if(myToolbar != null){
			int[] attrs = new int[] { R.attr.actionBarSize };
			TypedArray ta = myToolbar.getContext().obtainStyledAttributes(attrs);
			int tbheight = ta.getDimensionPixelSize(0, -1);
			ta.recycle();
			if(tbheight > 0 && tbheight < 500)
				ydim -= tbheight;
		}
	}

	/**
	 * Code 444 reports a press from the button screen; 445 below reports one from the control
	 * screen.
	 */
	public static void buttonPressed(String buttonNumber){
		messageToServiceThread(444, buttonNumber);
	}

	public static void buttonPressedCon(String buttonNumber){
		messageToServiceThread(445, buttonNumber);
	}

	/**
	 * Uses MyServiceThread's static handler and the shared static Message field. If that handler
	 * is still null, the NullPointerException is caught and printed, and the message is dropped.
	 */
	private static void messageToServiceThread(int number, Object msg){
		try{
			m = MyServiceThread.serviceHandler.obtainMessage();
			m.what = number;
			m.obj = msg;
			MyServiceThread.serviceHandler.sendMessage(m);
		}catch(NullPointerException n){
			n.printStackTrace();
		}

	}
}
