/*
 * Builds a screen of three LEDs above four rows of two buttons and keeps them in step with state
 * held in MyServiceThread. A click reports a two-digit number to
 * PresentationActivity.buttonPressed, marks the view selected and posts a code from 1000 to 8000
 * to a handler on a background Looper thread. That thread waits 300 ms and passes the same code on
 * to PresentationActivity.handler, and unpressed turns such a code back into a cleared selection.
 * The buttons and LEDs live in static fields, so every static method acts on the most recently
 * built ButtonScreen and needs one to exist.
 */
package com.honeywell.MBRemoteControl2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

/*
 * for layout of elements
 * */
public class ButtonScreen extends Screen implements Constants {

    /**
     * Static, so each new ButtonScreen replaces these; before any construction they are null and
     * the static methods would throw NullPointerException.
     */
    private static MyCustomButton button1, button2, button3, button4, button5, button6, button7, button8;
    private static MyLed led1, led2, led3;
    private LinearLayout row1, row2, row3, row4, ledLayout;
    PressedThread pressedThread;
    /**
     * Assigned inside PressedThread.run, not here; stayPressed depends on it, so it is usable only
     * once that thread has started running.
     */
    Handler handler;
    Message message;

    public ButtonScreen(Context context) {
        super(context);
        type = BUT;
        init(context);

        // thread for the buttons handling
        pressedThread = new PressedThread();
        // Started after init, so the buttons exist before any message flows; the handler itself
        // appears only when run executes.
        pressedThread.start();
    }

    private void init(final Context context) {

//        Constructor for (layout_width, layout_height, weight (for maintaining the ratio)
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

        // layout for lamps
        ledLayout = new LinearLayout(context);
        ledLayout.setOrientation(LinearLayout.HORIZONTAL);
        ledLayout.setLayoutParams(params);

        // layout for buttons in rows
        row1 = new LinearLayout(context);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setLayoutParams(params);

        row2 = new LinearLayout(context);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        row2.setLayoutParams(params);

        row3 = new LinearLayout(context);
        row3.setOrientation(LinearLayout.HORIZONTAL);
        row3.setLayoutParams(params);

        row4 = new LinearLayout(context);
        row4.setOrientation(LinearLayout.HORIZONTAL);
        row4.setLayoutParams(params);

        // add created layouts to our screen layout
        linearLayout.addView(ledLayout);
        linearLayout.addView(row1);
        linearLayout.addView(row2);
        linearLayout.addView(row3);
        linearLayout.addView(row4);

        // layouts for buttons
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        // Integer division of screen size sets the gaps: with xdim 1080 and ydim 1920 each button
        // gets 43 px left and right and 64 px top and bottom.
        int margin = PresentationActivity.xdim / 25;
        newParams.setMargins(margin, PresentationActivity.ydim / 30, margin, PresentationActivity.ydim / 30);

        // layouts for lamps
        LinearLayout.LayoutParams newParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        // LEDs use smaller divisors' results: for 1080 by 1920 that is 30 px left and right and 48
        // px top and bottom.
        int margin2 = PresentationActivity.xdim / 35;
        newParams2.setMargins(margin2, PresentationActivity.ydim / 40, margin2, PresentationActivity.ydim / 40);

        // add lamps to their layout
        led1 = new MyLed(context);
        ledLayout.addView(led1, newParams2);

        led2 = new MyLed(context);
        ledLayout.addView(led2, newParams2);

        led3 = new MyLed(context);
        ledLayout.addView(led3, newParams2);

        // initialize buttons
        button1 = new MyCustomButton(context);
        row1.addView(button1, newParams);

        button2 = new MyCustomButton(context);
        row1.addView(button2, newParams);

        button3 = new MyCustomButton(context);
        row2.addView(button3, newParams);

        button4 = new MyCustomButton(context);
        row2.addView(button4, newParams);

        button5 = new MyCustomButton(context);
        row3.addView(button5, newParams);

        button6 = new MyCustomButton(context);
        row3.addView(button6, newParams);

        button7 = new MyCustomButton(context);
        row4.addView(button7, newParams);

        button8 = new MyCustomButton(context);
        row4.addView(button8, newParams);

        // general button click listener
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String buttonNumber;
                // check what button was pressed and send the number via handler
                if (v == button1) {
                    buttonNumber = "01";
                    // The code is the button number times 1000, the same values unpressed switches
                    // on.
                    stayPressed(1000);
                } else if (v == button2) {
                    buttonNumber = "02";
                    stayPressed(2000);
                } else if (v == button3) {
                    buttonNumber = "03";
                    stayPressed(3000);
                } else if (v == button4) {
                    buttonNumber = "04";
                    stayPressed(4000);
                } else if (v == button5) {
                    buttonNumber = "05";
                    stayPressed(5000);
                } else if (v == button6) {
                    buttonNumber = "06";
                    stayPressed(6000);
                } else if (v == button7) {
                    buttonNumber = "07";
                    stayPressed(7000);
                } else {
                    buttonNumber = "08";
                    stayPressed(8000);
                }
                // send info what button was pressed back
                PresentationActivity.buttonPressed(buttonNumber);
                // for states
                v.setSelected(true);
            }
        };
        // assign button event listener to all of the buttons
        button1.setOnClickListener(ocl);
        button2.setOnClickListener(ocl);
        button3.setOnClickListener(ocl);
        button4.setOnClickListener(ocl);
        button5.setOnClickListener(ocl);
        button6.setOnClickListener(ocl);
        button7.setOnClickListener(ocl);
        button8.setOnClickListener(ocl);
    }

    /**
     * Reuses the shared message field and takes a pooled Message from the handler, then hands it
     * to the background Looper.
     */
    private void stayPressed(int i) {
        message = handler.obtainMessage();
        message.what = i;
        handler.sendMessage(message);
    }

    /**
     * Undoes the selection for a code from stayPressed; values other than 1000 to 8000 are
     * ignored.
     */
    public static void unpressed(int i) {
        switch (i) {
            case 1000:
                button1.setSelected(false);
                break;
            case 2000:
                button2.setSelected(false);
                break;
            case 3000:
                button3.setSelected(false);
                break;
            case 4000:
                button4.setSelected(false);
                break;
            case 5000:
                button5.setSelected(false);
                break;
            case 6000:
                button6.setSelected(false);
                break;
            case 7000:
                button7.setSelected(false);
                break;
            case 8000:
                button8.setSelected(false);
                break;
            default:
                break;
        }
    }

    // init
    public static void initButtons() {
        // Label indexes 0 to 7 go to the buttons and 8 to 10 to the LEDs, so initNamesBut needs at
        // least 11 entries.
        button1.setLabel(MyServiceThread.initNamesBut[0]);
        button2.setLabel(MyServiceThread.initNamesBut[1]);
        button3.setLabel(MyServiceThread.initNamesBut[2]);
        button4.setLabel(MyServiceThread.initNamesBut[3]);
        button5.setLabel(MyServiceThread.initNamesBut[4]);
        button6.setLabel(MyServiceThread.initNamesBut[5]);
        button7.setLabel(MyServiceThread.initNamesBut[6]);
        button8.setLabel(MyServiceThread.initNamesBut[7]);
        led1.setLabel(MyServiceThread.initNamesBut[8]);
        led2.setLabel(MyServiceThread.initNamesBut[9]);
        led3.setLabel(MyServiceThread.initNamesBut[10]);
    }

    // update set buttons and LEDs according to the values in the class MyServiceThread
    public static void updateButtons() {
        // The raw values in oldBackgroundBut are passed through colorMapperBut for buttons and
        // colorMapperLed for LEDs before setState.
        button1.setState(MyServiceThread.colorMapperBut(MyServiceThread.oldBackgroundBut[0]));
        button2.setState(MyServiceThread.colorMapperBut(MyServiceThread.oldBackgroundBut[1]));
        button3.setState(MyServiceThread.colorMapperBut(MyServiceThread.oldBackgroundBut[2]));
        button4.setState(MyServiceThread.colorMapperBut(MyServiceThread.oldBackgroundBut[3]));
        button5.setState(MyServiceThread.colorMapperBut(MyServiceThread.oldBackgroundBut[4]));
        button6.setState(MyServiceThread.colorMapperBut(MyServiceThread.oldBackgroundBut[5]));
        button7.setState(MyServiceThread.colorMapperBut(MyServiceThread.oldBackgroundBut[6]));
        button8.setState(MyServiceThread.colorMapperBut(MyServiceThread.oldBackgroundBut[7]));
        led1.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundBut[8]));
        led2.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundBut[9]));
        led3.setState(MyServiceThread.colorMapperLed(MyServiceThread.oldBackgroundBut[10]));
    }

    // update only changed buttons or LEDs
    public static void notifyButChanged(int newBackground, int pos) {
        switch (pos) {
            case 0:
                button1.setState(newBackground);
                break;
            case 1:
                button2.setState(newBackground);
                break;
            case 2:
                button3.setState(newBackground);
                break;
            case 3:
                button4.setState(newBackground);
                break;
            case 4:
                button5.setState(newBackground);
                break;
            case 5:
                button6.setState(newBackground);
                break;
            case 6:
                button7.setState(newBackground);
                break;
            case 7:
                button8.setState(newBackground);
                break;
            case 8:
                led1.setState(newBackground);
                break;
            case 9:
                led2.setState(newBackground);
                break;
            case 10:
                led3.setState(newBackground);
                break;
            default:
                break;
        }
    }

    /**
     * Runs its own Looper, so the 300 ms waits happen off the thread that handles clicks.
     */
    private class PressedThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            // The no-argument Handler binds to the calling thread's Looper, which is why it is
            // created after Looper.prepare on this thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // waits
                        Thread.sleep(300);
                        Message message = PresentationActivity.handler.obtainMessage();
                        // The code is forwarded unchanged so the receiver can map it back to the
                        // button.
                        message.what = msg.what;
                        PresentationActivity.handler.sendMessage(message);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            };
            // Blocks and handles messages for as long as the Looper runs; PresentationActivity quits
            // it when the screen is replaced or the activity is destroyed.
            Looper.loop();
        }
    }
}
