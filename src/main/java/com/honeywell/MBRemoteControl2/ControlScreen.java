/*
 * Builds the control page of a remote keypad: eight labelled LEDs, a set of key buttons laid out
 * differently for portrait and landscape, and an empty holder that later receives a
 * MySurfaceHolder canvas. The constructor creates the static LEDs, then the buttons with their one
 * shared click listener, then the layout, and finally starts a BlinkThread. A key press turns the
 * pressed view into a code string and passes it to PresentationActivity.buttonPressedCon. The
 * static LED methods index the LEDs 0 to 7 in the same order as
 * MyServiceThread.oldControlLedValues, and the blink thread polls that array every 800 ms.
 */
package com.honeywell.MBRemoteControl2;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Class to set the layout of the Control Page
 */
public class ControlScreen extends Screen implements Constants {

	/**
	 * Kept so addRevision and removeRevision know which container holds the on/off and letter-key
	 * rows; only portrait and landscape values build a layout at all.
	 */
	private int orientation;
    /**
     * Kept for addRevision, which creates its row after construction.
     */
    private Context context;

    // constructor
	public ControlScreen(Context context, int orientation) {
		super(context);
		this.orientation = orientation;
        this.context = context;
        
        type = BED;
        
        // set default params
        params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        // Margin scales with screen area using integer division, e.g. 1080 x 1920 gives 2073600 /
        // 200000 = 10, minus 1 = 9; a small screen such as 480 x 800 gives 1 - 1 = 0, which the
        // next line raises to 1.
        int rMargin = (PresentationActivity.xdim*PresentationActivity.ydim)/200000-1;
        if (rMargin <= 0) rMargin = 1;
        // This one LayoutParams object is shared by every LED, button and row added with params2,
        // so changing it later changes all of them; weight 1 with MATCH_PARENT gives siblings
        // equal shares.
        params2.setMargins (rMargin, rMargin, rMargin, rMargin);
		
		// prepare leds and the buttons
		prepareLeds(context);
		// LEDs and buttons must exist before initScreenPort or initScreenLand runs, because those
		// methods only add the existing views; listeners are attached here whatever the
		// orientation.
		prepareButtons(context);

        // create screen depending on the orientation
    	if (orientation == Configuration.ORIENTATION_PORTRAIT)
    		initScreenPort(context);
    	else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
    		initScreenLand(context);
    	
    	// start the BlinkThread which blinks the LEDs
    	stopFlag = false;
    	// stopFlag is static and shared, so it is reset just before starting so that a value left
    	// true does not end this thread on its first check; the thread still sends nothing until
    	// blinkThreadFlag becomes true.
    	blinkThread = new BlinkThread();
    	blinkThread.start();
	}
	
    // flag which states if a revision exists in the list of keys
    public boolean hasRevision = false;
    // a handler to handle the blink
	private static Handler blinkHandler;
    // a message to signal blinks
    private static Message message;
    // needs to be initialized to false. indicates that the blinking thread is actually blinking,
    // depending on the current tab
    public static boolean blinkThreadFlag = false;
    // true if activity is stopped
    public static boolean stopFlag = false;

    // Control Led objects
	private static MyLed operationLed;
	private static MyLed alarmLed;
	private static MyLed summaryFaultLed;
	private static MyLed systemFaultLed;
	private static MyLed intrusionLed;
	private static MyLed tamperLed;
	private static MyLed holdupLed;
	private static MyLed policeCallLed;
	
	// Control Custom Button objects (keys)
	MyCustomButtonCon button7;
	MyCustomButtonCon button0;
	MyCustomButtonCon arrowUpButton;
	MyCustomButtonCon arrowDownButton;
	MyCustomButtonCon offButton;
	MyCustomButtonCon onButton;
	MyCustomButtonCon keyBButton;
	MyCustomButtonCon keyGButton;
	MyCustomButtonCon keyMButton;
	MyCustomButtonCon keyAButton;
	MyCustomButtonCon keyFButton;
	MyCustomButtonCon button8;
	MyCustomButtonCon keyEButton;
	/**
	 * Created and wired like the other keys but attached to a layout only by addRevision.
	 */
	MyCustomButtonCon revisionButton;
	MyCustomButtonCon button9;
	MyCustomButtonCon button4;
	MyCustomButtonCon button5;
	MyCustomButtonCon button6;
	MyCustomButtonCon button1;
	MyCustomButtonCon button2;
	MyCustomButtonCon button3;

    // layout parameters
	private LinearLayout.LayoutParams params2;
	
	// Layout Objects
	TextView textView;
	LinearLayout container1;
	LinearLayout container2;
	LinearLayout rightColumn;
	LinearLayout leftColumn;
	LinearLayout keypad;
	LinearLayout rightSubColumn;
	LinearLayout container3;
	LinearLayout row1;
	LinearLayout row2;
	LinearLayout row3;
	LinearLayout row4;
	LinearLayout row5;
	LinearLayout row6;
	LinearLayout row7;
	LinearLayout revisionRow;
	/**
	 * Created only by initScreenPort or initScreenLand, so prepareCanvas needs one of those two
	 * orientations to have been used.
	 */
	LinearLayout canvasHolder;

	/**
	 * prepare the Control LEDs and give them a name
	 */
	private void prepareLeds(Context context) {
		// The LEDs are static so the static update and blink methods can reach them without an
		// instance; every new ControlScreen replaces all eight, so those methods act on the most
		// recently built screen, and before any screen is built the fields are null.
		operationLed = new MyLed(context);
		operationLed.setLabel(context.getString(R.string.Betrieb));
		operationLed.setCon();
		
		alarmLed = new MyLed(context);
		alarmLed.setLabel(context.getString(R.string.Sum_Alarm));
		alarmLed.setCon();
		
		summaryFaultLed = new MyLed(context);
		summaryFaultLed.setLabel(context.getString(R.string.Sum_Stoerung));
		summaryFaultLed.setCon();
		
		systemFaultLed = new MyLed(context);
		systemFaultLed.setLabel(context.getString(R.string.Sys_Stoerung));
		systemFaultLed.setCon();
		
		intrusionLed = new MyLed(context);
		intrusionLed.setLabel(context.getString(R.string.Einbruch));
		intrusionLed.setCon();
		
		tamperLed = new MyLed(context);
		tamperLed.setLabel(context.getString(R.string.Sabotage));
		tamperLed.setCon();
		
		holdupLed = new MyLed(context);
		holdupLed.setLabel(context.getString(R.string.Ueberfall));
		holdupLed.setCon();
		
		policeCallLed = new MyLed(context);
		policeCallLed.setLabel(context.getString(R.string.PolNotruf));
		policeCallLed.setCon();
	}
	
	/**
	 * prepare the Control Buttons and give them a name
	 */
	private void prepareButtons(Context context) {
		button7 = new MyCustomButtonCon(context);
		// Digit labels are literal strings; the other keys take their labels from string
		// resources, except Revision.
		button7.setLabel("7");
		button8 = new MyCustomButtonCon(context);
		button8.setLabel("8");
		button9 = new MyCustomButtonCon(context); 
		button9.setLabel("9");
		button4 = new MyCustomButtonCon(context);
		button4.setLabel("4");
		button5 = new MyCustomButtonCon(context);
		button5.setLabel("5");
		button6 = new MyCustomButtonCon(context);
		button6.setLabel("6");
		button1 = new MyCustomButtonCon(context);
		button1.setLabel("1");
		button2 = new MyCustomButtonCon(context);
		button2.setLabel("2");
		button3 = new MyCustomButtonCon(context);
		button3.setLabel("3");
		button0 = new MyCustomButtonCon(context); 
		button0.setLabel("0");
		arrowUpButton = new MyCustomButtonCon(context);
		arrowUpButton.setLabel(context.getString(R.string.arrow_up));
		arrowUpButton.bigger();
		arrowDownButton = new MyCustomButtonCon(context);
		arrowDownButton.setLabel(context.getString(R.string.arrow_down));
		arrowDownButton.bigger();
		offButton = new MyCustomButtonCon(context);
		offButton.setLabel(context.getString(R.string.off));
		onButton = new MyCustomButtonCon(context);
		onButton.setLabel(context.getString(R.string.on));
		keyBButton = new MyCustomButtonCon(context);
		keyBButton.setLabel(context.getString(R.string.b));
		keyGButton = new MyCustomButtonCon(context);
		keyGButton.setLabel(context.getString(R.string.g));
		keyMButton = new MyCustomButtonCon(context);
		keyMButton.setLabel(context.getString(R.string.m));
		keyAButton = new MyCustomButtonCon(context);
		keyAButton.setLabel(context.getString(R.string.a));
		keyFButton = new MyCustomButtonCon(context);
		keyFButton.setLabel(context.getString(R.string.f));
		keyEButton = new MyCustomButtonCon(context);
		keyEButton.setLabel(context.getString(R.string.e));
		revisionButton = new MyCustomButtonCon(context);
		revisionButton.setLabel("Revision");
		
		// One listener serves every key and tells them apart by object reference, so a new key
		// needs both a branch below and its own setOnClickListener call; with the listener but no
		// branch it falls through to the final else.
		View.OnClickListener ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String buttonNumber;
				
				// Views are matched by reference. Any view that matches none of the keys, which
				// includes revisionButton, sends 47. Digit keys send 30 plus the digit, so button
				// 7 sends 37.
				if (v == button7)
					buttonNumber = "37";
				else if (v == button8)
					buttonNumber = "38";
				else if (v == button9)
					buttonNumber = "39";
				else if (v == button4)
					buttonNumber = "34";
				else if (v == button5)
					buttonNumber = "35";
				else if (v == button6)
					buttonNumber = "36";
				else if (v == button1)
					buttonNumber = "31";
				else if (v == button2)
					buttonNumber = "32";
				else if (v == button3)
					buttonNumber = "33";
				else if (v == button0)
					buttonNumber = "30";
				else if (v == arrowUpButton)
					buttonNumber = "45";
				else if (v == arrowDownButton)
					buttonNumber = "48";
				else if (v == offButton)
					buttonNumber = "41";
				else if (v == onButton)
					buttonNumber = "42";
				else if (v == keyBButton)
					buttonNumber = "43";
				else if (v == keyGButton)
					buttonNumber = "44";
				else if (v == keyMButton)
					buttonNumber = "4A";
				else if (v == keyAButton)
					buttonNumber = "4B";
				else if (v == keyFButton)
					buttonNumber = "46";
				else if (v == keyEButton)
					buttonNumber = "49";
				else
					buttonNumber = "47";
				// Only the code string leaves this screen; the call is static, so the press
				// reaches the activity whichever ControlScreen instance owns the button.
				PresentationActivity.buttonPressedCon(buttonNumber);
			}
		};
		
		// set the same listener to all buttons
		button7.setOnClickListener(ocl);
		button8.setOnClickListener(ocl);
		button9.setOnClickListener(ocl);
		button4.setOnClickListener(ocl);
		button5.setOnClickListener(ocl);
		button6.setOnClickListener(ocl);
		button1.setOnClickListener(ocl);
		button2.setOnClickListener(ocl);
		button3.setOnClickListener(ocl);
		button0.setOnClickListener(ocl);
		arrowUpButton.setOnClickListener(ocl);
		arrowDownButton.setOnClickListener(ocl);
		offButton.setOnClickListener(ocl);
		onButton.setOnClickListener(ocl);
		keyBButton.setOnClickListener(ocl);
		keyGButton.setOnClickListener(ocl);
		keyMButton.setOnClickListener(ocl);
		keyAButton.setOnClickListener(ocl);
		keyFButton.setOnClickListener(ocl);
		keyEButton.setOnClickListener(ocl);
		// The revision key gets the listener even while it is not shown, so it works as soon as
		// addRevision attaches it.
		revisionButton.setOnClickListener(ocl);
	}
	
	/**
	 * init the screen for {@link Configuration#ORIENTATION_PORTRAIT}
	 */
	private void initScreenPort(Context context) {
		
		// params for the two container with a super heavy weight factor
		LinearLayout.LayoutParams params_container1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.85f);
		// These weights apply along the orientation of the root linearLayout, which this class
		// adds container1 and container2 to.
		LinearLayout.LayoutParams params_container2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.15f);
		// params for leds with heavy weight factor
		LinearLayout.LayoutParams params_leds = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.7f);
		// params for buttons with medium weight factor
		LinearLayout.LayoutParams params_buttons = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.3f);
		// params for half spaces
		LinearLayout.LayoutParams params_half = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
		
		/***
		 * create the two basic containers container1 and container2
		 */
		container1 = new LinearLayout(context);
		container1.setOrientation(LinearLayout.HORIZONTAL);
		container1.setLayoutParams(params_container1);
		
		// Makes canvasHolder fill container1.
		LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // add the canvas holder to it
		canvasHolder = new LinearLayout(context);
		canvasHolder.setLayoutParams(fullParams);
		// canvasHolder stays empty until prepareCanvas puts a surface into it.
		container1.addView(canvasHolder);
		
		container2 = new LinearLayout(context);
		container2.setOrientation(LinearLayout.HORIZONTAL);
		container2.setLayoutParams(params_container2);
		
		/***
		 * add Leds to the first column
		 */
		leftColumn = new LinearLayout(context);
		// Both columns use MATCH_PARENT width in the horizontal container2, so LinearLayout
		// measures each at full width P and shares the shortfall of P by weight: leftColumn gets P
		// - 0.7P = 0.3P and rightColumn gets P - 0.3P = 0.7P.
		leftColumn.setLayoutParams(params_leds);
		leftColumn.setOrientation(LinearLayout.VERTICAL);
		leftColumn.addView(operationLed, params2);
		leftColumn.addView(alarmLed, params2);
		leftColumn.addView(summaryFaultLed, params2);
		leftColumn.addView(systemFaultLed, params2);
		leftColumn.addView(intrusionLed, params2);
		leftColumn.addView(tamperLed, params2);
		leftColumn.addView(holdupLed, params2);
		leftColumn.addView(policeCallLed, params2);
		container2.addView(leftColumn);
		
		/***
		 * add Buttons to the second column
		 */
		rightColumn = new LinearLayout(context);
		rightColumn.setLayoutParams(params_buttons);
		rightColumn.setOrientation(LinearLayout.VERTICAL);

        // add the keypad to the right coloumn
		keypad = new LinearLayout(context);
		// keypad and rightSubColumn both use MATCH_PARENT height with weight 0.5 in the vertical
		// rightColumn, so they split it into equal halves.
		keypad.setLayoutParams(params_half);
		keypad.setOrientation(LinearLayout.VERTICAL);
		// Horizontal padding scales with screen width, e.g. xdim 1080 gives 21 px on each side;
		// vertical padding is a fixed 5 px.
		keypad.setPadding(PresentationActivity.xdim/50, 5, PresentationActivity.xdim/50, 5);
		
        // the keypad consists of 4 rows
		row1 = new LinearLayout(context);
		// Each row and each button uses params2 with weight 1, so the four rows share the keypad
		// height equally and the three keys in a row share its width equally.
		row1.setLayoutParams(params2);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		row1.addView(button7, params2);
		row1.addView(button8, params2);
		row1.addView(button9, params2);
		keypad.addView(row1);
		
		row2 = new LinearLayout(context);
		row2.setLayoutParams(params2);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		row2.addView(button4, params2);
		row2.addView(button5, params2);
		row2.addView(button6, params2);
		keypad.addView(row2);
		
		row3 = new LinearLayout(context);
		row3.setLayoutParams(params2);
		row3.setOrientation(LinearLayout.HORIZONTAL);
		row3.addView(button1, params2);
		row3.addView(button2, params2);
		row3.addView(button3, params2);
		keypad.addView(row3);
		
		row4 = new LinearLayout(context);
		row4.setLayoutParams(params2);
		row4.setOrientation(LinearLayout.HORIZONTAL);
		row4.addView(button0, params2);
		row4.addView(arrowUpButton, params2);
		row4.addView(arrowDownButton, params2);
		keypad.addView(row4);
		
		rightColumn.addView(keypad);
		
		// right sub column
		rightSubColumn = new LinearLayout(context);
		// In portrait this sub column holds the on/off and letter-key rows, which is why
		// addRevision appends the revision row here.
		rightSubColumn.setLayoutParams(params_half);
		rightSubColumn.setOrientation(LinearLayout.VERTICAL);
		
		row5 = new LinearLayout(context);
		row5.setLayoutParams(params2);
		row5.setOrientation(LinearLayout.HORIZONTAL);
		row5.addView(offButton, params2);
		row5.addView(onButton, params2);
		rightSubColumn.addView(row5);
		
		row6 = new LinearLayout(context);
		row6.setLayoutParams(params2);
		row6.setOrientation(LinearLayout.HORIZONTAL);
		row6.addView(keyBButton, params2);
		row6.addView(keyGButton, params2);
		row6.addView(keyMButton, params2);
		rightSubColumn.addView(row6);
		
		row7 = new LinearLayout(context);
		row7.setLayoutParams(params2);
		row7.setOrientation(LinearLayout.HORIZONTAL);
		row7.addView(keyAButton, params2);
		row7.addView(keyFButton, params2);
		row7.addView(keyEButton, params2);
		rightSubColumn.addView(row7);
		
		rightColumn.addView(rightSubColumn);
		
		container2.addView(rightColumn);
		
		/***
		 * add the two containers to the root
		 */
		linearLayout.addView(container1);
		// container1 is added before container2, so the canvas area comes first in the root
		// layout.
		linearLayout.addView(container2);
	}

	/**
	 * init the screen for landscape use
	 * {@link Configuration#ORIENTATION_LANDSCAPE}
	 */
	private void initScreenLand(Context context) {
		
		// params for containers
		LinearLayout.LayoutParams params_container1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.8f);
		// Root-level weights for the canvas area and the control area, applied along the root
		// layout's orientation.
		LinearLayout.LayoutParams params_container2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.2f);
		// params for columns
		LinearLayout.LayoutParams params_col = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.75f);
		// params for second lvl columns
		LinearLayout.LayoutParams params_col2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
		// params for elements in second lvl columns
		LinearLayout.LayoutParams params_2leds = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.16f); 
		// Both use WRAP_CONTENT height, so after measuring their content the vertical rightColumn
		// hands out the leftover height by weight: 16 percent to the two-LED row and 84 percent to
		// the digit block.
		LinearLayout.LayoutParams params_buts = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.84f); 

		/***
		 * create the containers
		 */
		container1 = new LinearLayout(context);
		container1.setOrientation(LinearLayout.HORIZONTAL);
		container1.setLayoutParams(params_container1);

		LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // add the canvas holder to it
		canvasHolder = new LinearLayout(context);
		canvasHolder.setLayoutParams(fullParams);
		container1.addView(canvasHolder);

		container2 = new LinearLayout(context);
		container2.setOrientation(LinearLayout.HORIZONTAL);
		container2.setLayoutParams(params_container2);
		
		/***
		 * creat the left column with Leds
		 */
		leftColumn = new LinearLayout(context);
		// leftColumn and keypad share params_col (0.75) and rightColumn uses params_col2 (0.5),
		// all with MATCH_PARENT width; three children of width P leave a shortfall of 2P over
		// total weight 2.0, so leftColumn gets P - 0.75P = 0.25P, rightColumn P - 0.5P = 0.5P and
		// keypad 0.25P.
		leftColumn.setLayoutParams(params_col);
		leftColumn.setOrientation(LinearLayout.VERTICAL);
		leftColumn.addView(operationLed, params2);
		// Alarm and summary fault LEDs are left out of this column because landscape shows them
		// side by side above the digits.
		leftColumn.addView(systemFaultLed, params2);
		leftColumn.addView(intrusionLed, params2);
		leftColumn.addView(tamperLed, params2);
		leftColumn.addView(holdupLed, params2);
		leftColumn.addView(policeCallLed, params2);
		container2.addView(leftColumn);
		
		/***
		 * creat the second left column with Leds and Buttons
		 */
		rightColumn = new LinearLayout(context);
		rightColumn.setLayoutParams(params_col2);
		rightColumn.setOrientation(LinearLayout.VERTICAL);
		rightSubColumn = new LinearLayout(context);
		// In landscape rightSubColumn holds the two LEDs, not key rows, so addRevision uses keypad
		// instead.
		rightSubColumn.setLayoutParams(params_2leds);
		rightSubColumn.setOrientation(LinearLayout.HORIZONTAL);
		rightSubColumn.addView(alarmLed, params2);
		rightSubColumn.addView(summaryFaultLed, params2);
		rightColumn.addView(rightSubColumn);
		
		container3 = new LinearLayout(context);
		container3.setLayoutParams(params_buts);
		container3.setOrientation(LinearLayout.VERTICAL);
		
		row1 = new LinearLayout(context);
		row1.setLayoutParams(params2);
		row1.setOrientation(LinearLayout.HORIZONTAL);
		row1.addView(button7, params2);
		row1.addView(button8, params2);
		row1.addView(button9, params2);
		container3.addView(row1);
		
		row2 = new LinearLayout(context);
		row2.setLayoutParams(params2);
		row2.setOrientation(LinearLayout.HORIZONTAL);
		row2.addView(button4, params2);
		row2.addView(button5, params2);
		row2.addView(button6, params2);
		container3.addView(row2);
		
		row3 = new LinearLayout(context);
		row3.setLayoutParams(params2);
		row3.setOrientation(LinearLayout.HORIZONTAL);
		row3.addView(button1, params2);
		row3.addView(button2, params2);
		row3.addView(button3, params2);
		container3.addView(row3);
		
		row4 = new LinearLayout(context);
		row4.setLayoutParams(params2);
		row4.setOrientation(LinearLayout.HORIZONTAL);
		row4.addView(button0, params2);
		row4.addView(arrowUpButton, params2);
		row4.addView(arrowDownButton, params2);
		container3.addView(row4);
		
		rightColumn.addView(container3);
		container2.addView(rightColumn);
		
		/***
		 * create the third left column with Buttons
		 */
		keypad = new LinearLayout(context);
		// In landscape keypad holds the on/off and letter-key rows, not the digits, which sit in
		// container3.
		keypad.setLayoutParams(params_col);
		keypad.setOrientation(LinearLayout.VERTICAL);
		
		row5 = new LinearLayout(context);
		row5.setLayoutParams(params2);
		row5.setOrientation(LinearLayout.HORIZONTAL);
		row5.addView(offButton, params2);
		row5.addView(onButton, params2);
		keypad.addView(row5);
		
		row6 = new LinearLayout(context);
		row6.setLayoutParams(params2);
		row6.setOrientation(LinearLayout.HORIZONTAL);
		row6.addView(keyBButton, params2);
		row6.addView(keyGButton, params2);
		row6.addView(keyMButton, params2);
		keypad.addView(row6);
		
		row7 = new LinearLayout(context);
		row7.setLayoutParams(params2);
		row7.setOrientation(LinearLayout.HORIZONTAL);
		row7.addView(keyAButton, params2);
		row7.addView(keyFButton, params2);
		row7.addView(keyEButton, params2);
		keypad.addView(row7);
		
		container2.addView(keypad);

        // add the two containers to the root
		linearLayout.addView(container1);
		linearLayout.addView(container2);
	}
	
	/**
	 * update all Leds
	 */
	public static void updateLeds() {

		// Index i of MyServiceThread.oldControlLedValues drives LED i through colorMapperLed; the
		// shared array is read directly, so this shows whatever was last stored there, and because
		// it changes views it belongs on the UI thread.
		operationLed.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldControlLedValues[0]));
		alarmLed.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldControlLedValues[1]));
		summaryFaultLed.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldControlLedValues[2]));
		systemFaultLed.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldControlLedValues[3]));
		intrusionLed.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldControlLedValues[4]));
		tamperLed.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldControlLedValues[5]));
		holdupLed.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldControlLedValues[6]));
		policeCallLed.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldControlLedValues[7]));
	}

    // send a message to the handler
	public static void blink(int b) {
		// obtainMessage takes a Message from the handler's pool; the value b travels in the what
		// field.
		message = blinkHandler.obtainMessage();
		message.what = b;
		blinkHandler.sendMessage(message);
    }

    /**
     * set the correct led to bklink
     */
	public static void blinkled(int ledID, int litState) {
		// ledID follows the same 0 to 7 order as updateLeds and notifyConChanged; any other value
		// changes nothing. litState is the colour shown during the lit half of each blink.
		switch (ledID) {
		case 0:
			toggle(operationLed, litState);
			break;
		case 1:
			toggle(alarmLed, litState);
			break;
		case 2:
			toggle(summaryFaultLed, litState);
			break;
		case 3:
			toggle(systemFaultLed, litState);
			break;
		case 4:
			toggle(intrusionLed, litState);
			break;
		case 5:
			toggle(tamperLed, litState);
			break;
		case 6:
			toggle(holdupLed, litState);
			break;
		case 7:
			toggle(policeCallLed, litState);
			break;
		default:
			break;
		}
	}

    // toggle the led
	private static void toggle(MyLed l, int litState) {
        // Each LED alternates on its own state: grey turns to litState, anything else to grey.
        if (l.getState() == GREY_LED_ON)
            l.setState(litState);
        else
            l.setState(GREY_LED_ON);
    }

    /**
     * if a new color value is received, this methode sets the correct led
     */
	public static void notifyConChanged(int newBackground, int pos) {
		
		// Sets the colour directly without toggling; a later blink toggle flips from whatever
		// state this leaves. pos outside 0 to 7 is ignored.
		switch(pos) {
		case 0: operationLed.setState(newBackground);break;
		case 1: alarmLed.setState(newBackground);break;
		case 2: summaryFaultLed.setState(newBackground);break;
		case 3: systemFaultLed.setState(newBackground);break;
		case 4: intrusionLed.setState(newBackground);break;
		case 5: tamperLed.setState(newBackground);break;
		case 6: holdupLed.setState(newBackground);break;
		case 7: policeCallLed.setState(newBackground);break;
		default: break;
		}
	}
	
	/**
	 * add a revision field
	 */
	public void addRevision() {
		
		// portrait use
		if(orientation==Configuration.ORIENTATION_PORTRAIT){
			
			// add a new revisionRow and append it to rightSubColumn
			revisionRow = new LinearLayout(context);
			// The new row uses params2 like the rows beside it, so in portrait rightSubColumn goes
			// from three equal rows to four, each one quarter of its height.
			revisionRow.setLayoutParams(params2);
			revisionRow.setOrientation(LinearLayout.HORIZONTAL);
			// revisionButton must have no parent when this runs, otherwise the Android addView
			// call throws IllegalStateException.
			revisionRow.addView(revisionButton, params2);
			rightSubColumn.addView(revisionRow);
		// landscape use
		} else if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
			
    		// add a new revisionRow and append it to keypad
			revisionRow = new LinearLayout(context);
			revisionRow.setLayoutParams(params2);
			revisionRow.setOrientation(LinearLayout.HORIZONTAL);
			revisionRow.addView(revisionButton, params2);
			// keypad in landscape already holds row5 to row7, so the revision row becomes its
			// fourth equal row.
			keypad.addView(revisionRow);
		}

        // set the flag to true that there is now a revision displayed
		hasRevision = true;
	}
	
	/**
	 * remove the revision field
	 */
	public void removeRevision() {
		
		// portrait use
		if(orientation==Configuration.ORIENTATION_PORTRAIT)
			rightSubColumn.removeView(revisionRow);
		// landscape use
    	else if(orientation==Configuration.ORIENTATION_LANDSCAPE)
    		keypad.removeView(revisionRow);

	}
	
	/**
	 * add {@link MySurfaceHolder} to {@link #canvasHolder}
	 */
	public void prepareCanvas(MySurfaceHolder sv) {
		// Clearing first keeps exactly one surface in the holder when this is called again; sv
		// itself must not already have a parent.
		canvasHolder.removeAllViews();
		canvasHolder.addView(sv);
	}
	
	/**
	 * Public so code outside the class can reach the running thread, for example to interrupt it.
	 */
	public BlinkThread blinkThread;

	/**
	 * Class to blink LEDs
	 */
	class BlinkThread extends Thread {
		
		// color map to hold all the color coming in
		String[] leds = new String[8];

		/**
		 * Polls every 800 ms until stopFlag is true; while blinkThreadFlag is false it only
		 * sleeps, so turning blinking on takes effect within one interval.
		 */
		@Override
		public void run() {

			while (!stopFlag) {
				// Inside, leds is pointed at the shared array rather than copied, so the scan sees
				// values MyServiceThread writes during it.
				if (blinkThreadFlag) {
					
					// load the current control LED states
					leds = MyServiceThread.oldControlLedValues;
					
					// check every channels for the blink state
					for (int k = 0; k < leds.length; k++) {
						
						// if one blink state is found in the channels,
						// send a message to blink the correct ID 
						if ((leds[k].equals(GREENBLINK)
								|| leds[k].equals(REDBLINK) || leds[k]
								.equals(YELLOWBLINK))) {

							// Each pass sends one message per blinking LED, e.g. index 1 holding
							// REDBLINK gives what 9999, arg1 1 and arg2 RED_LED; arg1 uses the
							// same 0 to 7 LED order as blinkled.
							message = PresentationActivity.handler
									.obtainMessage();
							message.what = 9999;
							message.arg1 = k;

							if (leds[k].equals(GREENBLINK))
								message.arg2 = GREEN_LED;
							else if (leds[k].equals(REDBLINK))
								message.arg2 = RED_LED;
							else 
								message.arg2 = YELLOW_LED;
							PresentationActivity.handler.sendMessage(message);
						}
					}
				}
				
				// the blink frequency
				try {
				  // Interrupting the thread ends the loop at once; setting stopFlag is only
				  // noticed after the current sleep, up to 800 ms later.
				  Thread.sleep(800);
				} catch (InterruptedException e) { break; }
			}
		}
	}
}
