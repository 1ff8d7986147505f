package com.honeywell.MBRemoteControl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

/**
 * Thread that draws the two 40-column text lines onto the surface. Work arrives only as messages
 * to drawerHandler: 111 loads the letter table and 123 redraws.
 */
public class MyDrawer extends Thread implements Constants {

	// Variables for drawImages
	private static String[] sFolge;
	private static String[] sFolge2;
	// Result String after mapping letter to bitmap
	private String mResult;

	// Tmp result String for further mapping
	private static String[] sErg;

	private static Bitmap sImgA;
	private static Bitmap sImgB;

	private String mStr;
	private String mBinarystr;

	public static Handler drawerHandler;

	// Running flag, set once real display text has been received
	private boolean mRun = false;

	// Actual holder that was created
	private SurfaceHolder mSurfaceHolder;

	// Size of one letter
	private double mSchrittweit = 0;

	// Dimensions of image
	private int mGrw = 0;
	private int mGrh = 0;
	private int mZeile2 = 0;
	private int mZeile1 = 0;

	// Initial width of letter in pixels
	private int mBuchstabenweit = 0;

	// Offset x of drawing of each image
	private int mX1 = 0;
	private int mX2 = 0;

	// Paint that is used to draw into canvas
	private Paint mPaint = new Paint();

	// The canvas that is drawn on
	private Canvas mCanvas = null;

	// Temp bitmap image for scaling before drawing to canvas
	private Bitmap mRebi = null;

	private Matrix matrix = new Matrix();

	private String blinker;

	private int[] blinkings = new int[80];

	public MyDrawer() {

	}

	// Constructor
	public MyDrawer(SurfaceHolder surfaceHolder, Context context, Handler handler) {
		mSurfaceHolder = surfaceHolder;
		if (text_lines[0] != null && text_lines[1] != null)
			updateText(text_lines[0], text_lines[1]);
	}

	// Function to set the runnable flag
	public void setRunning(boolean b) {
		mRun = b;
	}

	// Function which returns the running flag
	public boolean getRunning() {
		return mRun;
	}

	// Function to set the new z39 strings
	public void updateText(String text1, String text2) {
		// The bitteWarten pair is used only when both texts equal bitteWarten[1], and then mRun
		// stays as it is. Any other text is split at commas, one hex code per letter, and sets
		// mRun.
		if (text1.equals(Constants.bitteWarten[1]) && text2.equals(Constants.bitteWarten[1])) {
			sFolge = bitteWarten[0].split(",");
			sFolge2 = bitteWarten[1].split(",");
		} else {
			sFolge = text1.split(",");
			sFolge2 = text2.split(",");
			mRun = true;
		}
	}

	// Function updates the z39 display texts
	public void doUpdate() {

		// text_lines includes the current strings with visual information
		// coded into which are interpreted by the different thread (drawer)
		if (text_lines[0] != null && text_lines[1] != null) {

			updateText(text_lines[0], text_lines[1]);

			try {
				// lockCanvas can return null while the surface is not ready. doDraw skips a null
				// canvas, and finally unlocks only a canvas it actually got.
				mCanvas = mSurfaceHolder.lockCanvas(null);
				synchronized (mSurfaceHolder) {
					doDraw(mCanvas);
				}
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				try {
					sFolge = text_lines[0].split(",");
					sFolge2 = text_lines[1].split(",");
				} catch (Exception e) {
					sFolge = bitteWarten[0].split(",");
					sFolge2 = bitteWarten[1].split(",");

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCanvas != null) {
					// Don't leave it locked
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);
				}
			}
		}
	}

	// Runnable function with threaded looper for handling messages
	public void run() {
		// Looper.prepare must come before the Handler is created, because the Handler binds to
		// this thread's looper. Looper.loop blocks until stopDrawer quits it.
		Looper.prepare();

		// 111 initialises the letter bitmaps, 123 redraws the display
		drawerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 111:
					initBuchstaben();
					break;
				case 123:
					doUpdate();
					break;

				default:
					break;
				}
			}

		};

		Looper.loop();
	}

	public void stopDrawer() {
		// Pending messages are dropped before the looper quits, so no queued redraw runs
		// afterwards. Once quit, run() returns and this thread cannot be started again.
		drawerHandler.removeMessages(111);
		drawerHandler.removeMessages(123);
		drawerHandler.getLooper().quit();
		this.interrupt();
	}

	// Function for drawing the letters on the canvas step by step
	protected void doDraw(Canvas canvas) {
		if (canvas != null) {
			// Width and height of canvas
			int weite = canvas.getWidth();
			int hoehe = canvas.getHeight();
			mSchrittweit = weite / 40;
			mBuchstabenweit = 0;
			mX1 = 0;
			mX2 = 0;
			mGrw = weite / 40;
			mGrh = hoehe / 4;
			mZeile1 = (hoehe - mGrh * 2) / 3;
			mZeile2 = mZeile1 * 2 + mGrh;
			mPaint.setColor(Color.rgb(0, 0, 204)); // blue for canvas background
													// --> same background as
													// handhelds
			canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

			// The blink positions of both lines are worked out once a frame, not once a letter.
			if (text_lines[2].equals(NO))
				checkBlink();

			// A fresh 8x8 bitmap is made per line and reused for every letter in that line.
			sImgA = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

			zeichneDisplay(canvas, sFolge, sImgA, mX1, mZeile1, mPaint, 1);
			sImgB = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			zeichneDisplay(canvas, sFolge2, sImgB, mX2, mZeile2, mPaint, 2);

		}
	}

	// Function which returns the matching bitmap for a given letter in a given
	// string and draws it into the canvas
	public Bitmap zeichneDisplay(Canvas canvas, String[] folge, Bitmap bitmap, float x1, int y1, Paint paint,
			int zel) {

		// Each entry of folge is one letter as a hex code. Its table entry is eight
		// comma-separated rows of two hex digits each.
		for (int m = 0; m < folge.length; m++) {
			mBuchstabe = folge[m];
			mResult = getBitmapFolge(mBuchstabe);
			sErg = mResult.split(",");
			for (int k = 0; k < sErg.length; k++) {
				mStr = sErg[k];
				// Each hex digit becomes four zero-padded bits. For example, "1F" gives
				// "0001"+"1111" = "00011111", and only bits 3-7 are drawn, so letters are 5 pixels
				// wide.
				String substr = mStr.substring(0, 1);
				String substr2 = mStr.substring(1, 2);
				int hexint = Integer.parseInt(substr, 16);
				int hexint2 = Integer.parseInt(substr2, 16);
				substr = Integer.toBinaryString(hexint);
				substr2 = Integer.toBinaryString(hexint2);
				int len = substr.length();
				len = 4 - len;
				String res = "";
				for (int i = 0; i < len; i++)
					res += "0";
				substr = res + substr;
				len = substr2.length();
				len = 4 - len;
				res = "";
				for (int i = 0; i < len; i++)
					res += "0";
				substr2 = res + substr2;
				mBinarystr = substr + substr2;

				// first 3 cols are LED + space (5*8pixels)
				for (int x = mBuchstabenweit; x < 8; x++) {
					if (!mStr.equals("0"))
						bitmap.setPixel(x, k, Color.argb(255, 0, 0, 204)); // same background color for LEDs as on handhelds
					else
						bitmap.setPixel(x, k, Color.LTGRAY); // light grey --> same text color for on screen representation as on handhelds
				}
				// last 5 cols are the actual letter
				for (int i = 3; i < 8; i++)
					if (mBinarystr.charAt(i) == '1')
						bitmap.setPixel(i, k, Color.LTGRAY);
			}

			// Blinking and cursor are applied only while text_lines[2] equals "NO".
			if (text_lines[2].equals(NO)) {
				// Check if the current letter is positioned on a blink position
				// and if so make it invisible
				// 45 marks "not blinking". A letter is blanked to background in columns 3-7 when
				// the blinkings entry of its line (line 2 from index 40) equals its own column.
				if (blinkings[(zel - 1) * 40 + m] == m && blinkings[(zel - 1) * 40 + m] != 45) {
					for (int i = 3; i < 8; i++)
						for (int b = 0; b < sErg.length; b++)
							bitmap.setPixel(i, b, Color.argb(255, 0, 0, 204)); // same background color for LEDs as on handhelds
				}

				// Check if cursor is activated and draw it on the corresponding letter
				if (cursorElements[1].equals("3")) {
					int bb = Integer.parseInt(cursorElements[0]);
					if (bb < 40 && zel == 1 && bb == m)
						for (int i = 3; i < 8; i++)
							for (int k = 0; k < sErg.length; k++)
								bitmap.setPixel(i, k, Color.LTGRAY);
					if (bb >= 40 && zel == 2 && bb == m + 40)
						for (int i = 3; i < 8; i++)
							for (int k = 0; k < sErg.length; k++)
								bitmap.setPixel(i, k, Color.LTGRAY);
				}
			}
			int wi = bitmap.getWidth();
			int he = bitmap.getHeight();

			// This scales 8x8 up to one letter cell. For example, a 20x50 cell gives 2.5 x 6.25.
			float scwi = (float) mGrw / wi;
			float shge = (float) mGrh / he;
			matrix.postScale(scwi, shge);
			mRebi = Bitmap.createBitmap(bitmap, 0, 0, wi, he, matrix, false);

			canvas.drawBitmap(mRebi, x1, y1, paint);

			// postScale accumulates, so without this reset each further letter would be scaled
			// again on top of the last.
			matrix.reset();
			x1 += mSchrittweit;
		}
		return mRebi;
	}

	/**
	 * This left-pads a binary string to four digits, for example "101" to "0101". Strings of four
	 * or more digits are returned unchanged.
	 */
	private String fillWithNull(String bin) {
		int len = bin.length();
		len = 4 - len;
		String res = "";
		for (int i = 0; i < len; i++)
			res += "0";
		bin = res + bin;
		return bin;
	}

	// Function returns all blink locations of the current strings (two lines)
	// and passes to the appropriate method for extracting the concrete blink
	// coordinates
	private int checkBlink() {
		String bin;
		String bin2;
		String eins;
		String zwei;

		// Each pass starts from no blinking position, so what blinked before does not stay blank.
		java.util.Arrays.fill(blinkings, 45);
		for (int i = 0; i < blinkStellen.length; i++) {
			if (!blinkStellen[i].equals("00")) {
				blinker = blinkStellen[i];

				eins = blinker.substring(0, 1);
				zwei = blinker.substring(1, 2);

				bin = Integer.toBinaryString(Integer.parseInt(eins, 16));
				bin = fillWithNull(bin);

				bin2 = Integer.toBinaryString(Integer.parseInt(zwei, 16));
				bin2 = fillWithNull(bin2);
				blinker = bin + bin2;

				String blinkerVerkehrt = "";
				for (int j = blinker.length() - 1; j >= 0; j--) {
					blinkerVerkehrt += blinker.charAt(j);
				}
				switch (i) {
				case 0:
					gibBlinkStelle(0, blinkerVerkehrt, OBEN);
					break;
				case 1:
					gibBlinkStelle(8, blinkerVerkehrt, OBEN);
					break;
				case 2:
					gibBlinkStelle(16, blinkerVerkehrt, OBEN);
					break;
				case 3:
					gibBlinkStelle(24, blinkerVerkehrt, OBEN);
					break;
				case 4:
					gibBlinkStelle(32, blinkerVerkehrt, OBEN);
					break;
				case 5:
					gibBlinkStelle(0, blinkerVerkehrt, UNTEN);
					break;
				case 6:
					gibBlinkStelle(8, blinkerVerkehrt, UNTEN);
					break;
				case 7:
					gibBlinkStelle(16, blinkerVerkehrt, UNTEN);
					break;
				case 8:
					gibBlinkStelle(24, blinkerVerkehrt, UNTEN);
					break;
				case 9:
					gibBlinkStelle(32, blinkerVerkehrt, UNTEN);
					break;

				default:
					break;
				}
			}
		}
		return 45;
	}

	// Function which extracts the single letter blink coordinates with the help
	// of the binary string
	private int gibBlinkStelle(int rahmen, String blinker, String zeile) {

		// This writes the group's entries blinkings[rahmen..rahmen+7], 40 further on for any line
		// but "oben": the column rahmen+k where the bit is set, 45 otherwise.
		int zeilenAnfang = zeile.equals(OBEN) ? 0 : 40;
		for (int k = 0; k < blinker.length(); k++) {
			if (String.valueOf(blinker.charAt(k)).equals("1")) {
				blinkings[zeilenAnfang + rahmen + k] = rahmen + k;
			} else
				blinkings[zeilenAnfang + rahmen + k] = 45;
		}
		return 45;
	}

	/**
	 * This fills the letter table indexed by character code. Entries 1-16 come from specialsigns.
	 * It must run (message 111) before any redraw; codes left unset give null.
	 */
	public void initBuchstaben() {
		arr[1] = Constants.specialsigns[0];
		arr[2] = Constants.specialsigns[1];	
		arr[3] = Constants.specialsigns[2];		
		arr[4] = Constants.specialsigns[3];
		arr[5] = Constants.specialsigns[4];
		arr[6] = Constants.specialsigns[5];
		arr[7] = Constants.specialsigns[6];
		arr[8] = Constants.specialsigns[7];
		arr[9] = Constants.specialsigns[8];
		arr[10] = Constants.specialsigns[9];
		arr[11] = Constants.specialsigns[10];
		arr[12] = Constants.specialsigns[11];
		arr[13] = Constants.specialsigns[12];
		arr[14] = Constants.specialsigns[13];
		arr[15] = Constants.specialsigns[14];
		arr[16] = Constants.specialsigns[15];
		arr[17] = "1F,1B,1B,00,1B,1B,1B,1F";
		arr[32] = "00,00,00,00,00,00,00,00"; // space
		arr[33] = "00,04,04,04,04,04,00,04"; // !
		arr[34] = "00,0A,0A,0A,00,00,00,00"; // "
		arr[35] = "00,0A,0A,1F,0A,1F,0A,0A"; // #
		arr[36] = "00,04,0F,14,0E,05,1E,04"; // $
		arr[37] = "00,19,1A,02,04,08,0B,13"; // %
		arr[38] = "00,1E,12,14,08,15,12,0D"; // &
		arr[39] = "00,08,08,00,00,00,00,00"; // '
		arr[40] = "00,03,04,08,08,08,04,03"; // (
		arr[41] = "00,18,04,02,02,02,04,18"; // )
		arr[42] = "00,15,0A,04,0A,15,00,00"; // *
		arr[43] = "00,00,04,04,1F,04,04,00"; // +
		arr[44] = "00,00,00,00,00,04,02,01"; // ,
		arr[45] = "00,00,00,0E,00,00,00,00"; // -
		arr[46] = "00,00,00,00,00,00,02,02"; // .
		arr[47] = "00,01,02,02,04,08,08,10"; // /
		arr[48] = "00,0E,11,11,11,11,11,0E"; // 0
		arr[49] = "00,02,06,0A,12,02,02,02"; // 1
		arr[50] = "00,06,09,11,02,0C,10,1F"; // 2
		arr[51] = "00,1E,01,02,0C,02,01,1E"; // 3
		arr[52] = "00,10,10,12,12,1F,02,02"; // 4
		arr[53] = "00,1F,10,10,0E,01,01,1E"; // 5
		arr[54] = "00,07,08,10,1E,11,11,0E"; // 6
		arr[55] = "00,1F,01,02,04,04,08,10"; // 7
		arr[56] = "00,1F,11,11,0E,11,11,1F"; // 8
		arr[57] = "00,1F,11,11,1F,01,01,1F"; // 9
		arr[58] = "00,00,00,04,00,00,04,00"; // :
		arr[59] = "00,00,00,04,00,04,04,04"; // ;
		arr[60] = "00,00,02,04,08,04,02,00"; // <
		arr[61] = "00,00,00,0E,00,0E,00,00"; // =
		arr[62] = "00,00,08,04,02,04,08,00"; // >
		arr[63] = "00,0E,02,04,08,0E,00,04"; // ?
		arr[64] = "00,1E,11,1D,13,05,09,06"; // @
		arr[65] = "00,0E,11,11,1F,11,11,11"; // A
		arr[66] = "00,1E,11,11,1E,11,11,1E"; // B
		arr[67] = "00,1F,10,10,10,10,10,0F"; // C
		arr[68] = "00,1C,12,11,11,11,12,1C"; // D
		arr[69] = "00,1F,10,10,1E,10,10,1F"; // E
		arr[70] = "00,1F,10,10,1E,10,10,10"; // F
		arr[71] = "00,1F,10,10,17,11,11,1F"; // G
		arr[72] = "00,11,11,11,1F,11,11,11"; // H
		arr[73] = "00,04,04,04,04,04,04,04"; // I
		arr[74] = "00,1F,01,01,19,11,11,0E"; // J
		arr[75] = "00,11,12,14,18,14,12,11"; // K
		arr[76] = "00,10,10,10,10,10,10,1F"; // L
		arr[77] = "00,11,1B,15,11,11,11,11"; // M
		arr[78] = "00,11,19,15,15,13,11,11"; // N
		arr[79] = "00,1F,11,11,11,11,11,1F"; // O
		arr[80] = "00,1E,11,11,1E,10,10,10"; // P
		arr[81] = "00,1F,11,11,11,15,12,1D"; // Q
		arr[82] = "00,1E,11,11,12,1C,12,11"; // R
		arr[83] = "00,0F,10,10,0E,01,01,1E"; // S
		arr[84] = "00,1F,04,04,04,04,04,04"; // T
		arr[85] = "00,11,11,11,11,11,11,1F"; // U
		arr[86] = "00,11,11,11,0A,0A,04,04"; // V
		arr[87] = "00,11,11,11,11,15,15,0A"; // W
		arr[88] = "00,11,0A,0A,04,0A,0A,11"; // X
		arr[89] = "00,11,0A,0A,04,04,04,04"; // Y
		arr[90] = "00,1F,01,02,04,08,10,1F"; // Z
		arr[91] = "00,1E,10,10,10,10,10,1E"; // [
		arr[92] = "00,10,08,08,04,02,02,01"; // backslash
		arr[93] = "00,0F,01,01,01,01,01,0F"; // ]
		arr[94] = "00,04,0A,11,00,00,00,00"; // ^
		arr[95] = "00,00,00,00,00,00,00,1F"; // _
		arr[96] = "00,10,08,04,00,00,00,00"; // `
		arr[97] = "00,00,00,1E,01,0F,11,0E"; // a
		arr[98] = "00,10,10,10,1E,11,11,0E"; // b
		arr[99] = "00,00,00,00,0F,10,10,0F"; // c
		arr[100] = "00,01,01,01,0F,11,11,0F"; // d
		arr[101] = "00,00,00,0E,11,1E,10,0F"; // e
		arr[102] = "00,03,04,04,0E,04,04,04"; // f
		arr[103] = "00,00,00,0E,11,0F,01,1E"; // g
		arr[104] = "00,10,10,10,16,19,11,11"; // h
		arr[105] = "00,00,04,00,04,04,04,04"; // i
		arr[106] = "00,00,04,00,04,04,04,0C"; // j
		arr[107] = "00,10,10,12,14,18,14,12"; // k
		arr[108] = "00,04,04,04,04,04,04,06"; // l
		arr[109] = "00,00,00,0A,15,11,11,11"; // m
		arr[110] = "00,00,00,16,19,11,11,11"; // n
		arr[111] = "00,00,00,0E,11,11,11,0E"; // o
		arr[112] = "00,00,00,0E,11,1E,10,10"; // p
		arr[113] = "00,00,00,0E,11,0F,01,01"; // q
		arr[114] = "00,00,00,17,18,10,10,10"; // r
		arr[115] = "00,00,00,0F,10,0E,01,1E"; // s
		arr[116] = "00,04,04,0E,04,04,04,07"; // t
		arr[117] = "00,00,00,11,11,11,11,0E"; // u
		arr[118] = "00,00,00,11,11,0A,0A,04"; // v
		arr[119] = "00,00,00,11,11,15,15,0A"; // w
		arr[120] = "00,00,00,11,0A,04,0A,11"; // x
		arr[121] = "00,00,00,11,11,1F,01,1F"; // y
		arr[122] = "00,00,00,1F,01,0E,10,1F"; // z
		arr[123] = "00,03,04,08,18,08,04,03"; // {
		arr[124] = "00,04,04,04,04,04,04,04"; // |
		arr[125] = "00,18,04,02,03,02,04,18"; // }
		arr[126] = "00,00,00,08,15,15,02,00"; // ~
		arr[127] = "00,00,00,00,00,00,00,00"; // space
		arr[129] = "00,0A,00,11,11,11,11,0E"; // ue
		arr[132] = "00,0A,00,1E,01,0F,11,0E"; // ae
		arr[142] = "11,04,0A,0A,11,1F,11,11"; // AE
		arr[146] = "00,07,0A,0A,0B,1E,12,13"; // umgekehrtes sz
		arr[148] = "00,0A,00,0E,11,11,11,0E"; // oe
		arr[153] = "0A,00,1F,11,11,11,11,1F"; // OE
		arr[154] = "0A,00,11,11,11,11,11,1F"; // UE
		arr[197] = "04,0E,15,04,04,04,04,00"; // down arrow
		arr[198] = "04,04,04,04,15,0E,04,00"; // up arrow
		arr[224] = "0E,11,12,14,1E,11,1E,10"; // a
	}

	public String getBitmapFolge(String buchstabe) {
		// The code is parsed as hex, so "41" looks up arr[65]. A non-hex code throws
		// NumberFormatException, and a code past the end of arr throws
		// ArrayIndexOutOfBoundsException.
		mInBuchstabe = Integer.parseInt(buchstabe, 16);
		return arr[mInBuchstabe];
	}

	private int mInBuchstabe;

	private String mBuchstabe;
}
