/*
 * Polls a device over HTTP for XML status documents and reports changed values to the UI through
 * Android handlers. The constructor copies the connection data and builds a parser and a polling
 * thread. run() sends the init request and then runs a Looper whose serviceHandler queues key
 * presses, starts polling and records the current page. The polling loop picks a keep-alive,
 * control or IO request by page, compares each parsed value with the last reported one and sends
 * only changes. After every fetch workDone posts message 99, and cnt and sid carry from each
 * response into the next request.
 */
package com.honeywell.MBRemoteControl2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class MyServiceThread extends Thread implements Constants
{

	/**
	 * Read by the polling loop and by informDrawer; volatile so a write made on another thread is
	 * seen by the loop.
	 */
	volatile boolean running = true;

	private Context context;
    private Account account;

	/**
	 * Read once in the constructor. An empty key makes parseXML send plain queries; any other key
	 * makes it encrypt the query and expect an encrypted reply.
	 */
	private String ip, ugr, key;
	private DocumentBuilderFactory fac;
	private DocumentBuilder db;
	/**
	 * doc holds the last raw response. docCrypt holds the last decrypted one and is what parseXML
	 * returns in keyed mode or after a failure; in plain mode it is never assigned, so a failure
	 * returns null.
	 */
	private Document doc, docInit, docCrypt;
	private Element el, el2, elInit, elInit2;
	private Message m;

	/**
	 * Queued presses, each as "T" plus a code. pressedButton goes out with the next IO request and
	 * pressedButtonCon with the next control request; both are guarded by this thread's monitor.
	 */
	private String pressedButton = "";
	private String pressedButtonCon = "";

	/**
	 * sid comes from the init reply. cnt is the four-digit hex counter that getCounter derives
	 * from each reply and that is sent with the next request.
	 */
	private String sid, cnt;
	private String mLocked;

	/**
	 * While set, the next parse copies the current values into the old arrays, so no change
	 * messages go out; the first-run messages are sent and the flag is then cleared.
	 */
	private boolean firstrunIO = true;
	private boolean firstrunControl = true;

	private String mCursorPos, mCursorBlink;
	private String[] mBlinking;

	private boolean initFailed = false;
	/**
	 * errorCount counts consecutive failures and is reset after a good parse; once it exceeds 3,
	 * further failures send 777. lookupFailures limits the retries in getElement.
	 */
	private int errorCount = 0, lookupFailures = 0;
	/**
	 * Counts consecutive non-init timeouts; the third one reports 778.
	 */
	private int socketTimeoutCount = 0;

	public String[] backgroundBut = new String[BUTTON_PAGE_ELEMENTS];
	public String[] backgroundLed = new String[LED_PAGE_ELEMENTS];
	public String[] controlLedValues = new String[CONTROL_PAGE_ELEMENTS];

	/**
	 * Static, so the last reported values are shared by every instance.
	 */
	public static String[] oldBackgroundBut = new String[BUTTON_PAGE_ELEMENTS];
	public static String[] oldBackgroundLed = new String[LED_PAGE_ELEMENTS];

	// Anzahl der schnelleren Abfragen nach einem Tastendruck
	private int loopcounter = 0;

	public static String[] initNamesBut = new String[BUTTON_PAGE_ELEMENTS];
	public static String[] initNamesLed = new String[LED_PAGE_ELEMENTS];
	public static String[] oldControlLedValues = new String[CONTROL_PAGE_ELEMENTS];

	// handler fuer aktuelle Seite
	private Handler handler;
	/**
	 * Created in run() on this thread's Looper and stays null until getInit has returned.
	 */
	public static Handler serviceHandler;
	private String currentPage;

	public String[] oldTextCon = new String[TEXT_ON_CON];
	/**
	 * Cursor and text blink phases; each getControl call flips them.
	 */
	public static String akt = ON;
	public String aktTextBlink = ON;

	private Thread pollingThread;
	/**
	 * Set around opening the response stream in parseXML; the polling loop subtracts the
	 * difference from its cycle time.
	 */
	private long startTime, endTime;
	private int diffTime;

	/**
	 * Page flags from the init reply, in this order: 12540, 12540 revision, button, LED.
	 */
	public String[] pagesFromXML = new String[4];

	public MyServiceThread(Context c, Account a, Handler h)
	{

		currentPage = "";
		context = c;
        account = a;
		handler = h;

        ip = this.account.getIp();
        ugr = this.account.getGroup();
        key = this.account.getKey();
		// Created but not started here; message 777 to serviceHandler starts it.
		pollingThread = new Thread(new MyRunnable());


		fac = DocumentBuilderFactory.newInstance();
		try
		{
			this.db = fac.newDocumentBuilder();
		}
		catch (ParserConfigurationException e){e.printStackTrace();}

		// Ciphers are set up only when a key exists, the same case in which parseXML uses
		// SimpleCrypto.
		if(!key.equals(""))
		{
			SimpleCrypto.initCiphers(key);
		}

	}

	/**
	 * getInit runs before Looper.prepare, so serviceHandler stays null for the whole init request.
	 * Looper.loop blocks until stopService quits the looper.
	 */
	public void run()
	{

		if(running == true)
		{

			getInit();
			Looper.prepare();

			serviceHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {

					// 444 and 445 queue IO and control presses, 777 starts polling, and 555 sets
					// the page the loop polls.
					switch(msg.what)
					{
					//Datenaufnahme der angedrückten Knöpfe
					case 444:

						// Presses queue up as "T" plus the code and are appended to the next ui_io
						// request; getIO then clears the queue. Both hold the lock of this thread.
						synchronized(MyServiceThread.this)
						{
							pressedButton = pressedButton + "T" + (String)msg.obj;
						}
						// Only a sleeping poller is interrupted, which cuts its wait short so the
						// press is sent at once; a request already in progress is left alone and
						// still picks up the queue on its next pass.
						if(pollingThread.getState() == Thread.State.TIMED_WAITING)
						{
							pollingThread.interrupt();
						}
						break;

					case 445:

						synchronized(MyServiceThread.this)
						{
							pressedButtonCon = pressedButtonCon + "T" + (String)msg.obj;
						}
						if(pollingThread.getState() == Thread.State.TIMED_WAITING)
						{
							pollingThread.interrupt();
						}
						break;

					case 777:
						// A Thread can be started only once, so any later 777 is ignored.
						if(pollingThread.getState() == Thread.State.NEW)
						{
							pollingThread.start();
						}

						break;

					case 555:
						// "" makes the loop only keep the session alive, BED or REV polls the
						// control page, and BUT or LED polls the IO page.
						currentPage = (String) msg.obj;

						break;

					default: break;

					}
				}


			};
			Looper.loop();
		}
	}


	/**
	 * Quitting the looper lets run() return. The NullPointerException catch covers a call made
	 * before serviceHandler exists. The polling thread is interrupted only by
	 * interruptPollingThread.
	 */
	public void stopService()
	{

		try{
			serviceHandler.getLooper().quit();
		}
		catch(NullPointerException n){n.printStackTrace();}
		interrupt();

	}

	public void interruptPollingThread()
	{
		pollingThread.interrupt();
	}

	/**
	 * Tries getSZ up to TEXT_ON_CON times and stops at the first success. Message 111 goes to the
	 * drawer either way.
	 */
	public void signsAvailable()
	{
		for(int i = 0; i < TEXT_ON_CON; i++)
		{
			if(getSZ())
			{
				break;
			}
		}
		informDrawer(111);
	}

	/**
	 * caller 0 is the init request, which uses 8-second timeouts and on any timeout or socket
	 * error sets initFailed and sends 778. All other callers use 3-second timeouts.
	 */
	private Document parseXML(String part1, String part2, int caller)
	{

		if(key.equals(""))
		{

			try
			{
				String url = part1 + part2;
				HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
				urlCon.setUseCaches(false);
				urlCon.setRequestProperty("Connection", "Close");

				if(caller == 0)
				{
					urlCon.setConnectTimeout(8000);
					urlCon.setReadTimeout(8000);
				}
				else
				{
					urlCon.setConnectTimeout(3000);
					urlCon.setReadTimeout(3000);
				}

				// The measured span covers connecting and waiting for the response headers, not
				// the parsing.
				startTime = System.currentTimeMillis();
				InputStream urlIS = null;
				try
				{
					urlIS = new BufferedInputStream(urlCon.getInputStream());
					endTime = System.currentTimeMillis();
					doc = db.parse(urlIS);
					errorCount = 0;
				}
				finally
				{
					// Runs even when reading or parsing throws, so each request releases its
					// connection.
					urlCon.disconnect();
				}

				socketTimeoutCount = 0;
				return doc;
			}

			catch(SAXParseException e) {e.printStackTrace(); errorCount++; if(errorCount > 3) {m = handler.obtainMessage(); m.what = 777; m.obj = "parser"; handler.sendMessage(m);}}
			catch(SocketTimeoutException se) {se.printStackTrace(); if(caller == 0) {initFailed = true; m = handler.obtainMessage(); m.what = 778; handler.sendMessage(m);} if(socketTimeoutCount >= 2) {initFailed = true; m = handler.obtainMessage(); m.what = 778; handler.sendMessage(m);} socketTimeoutCount++;}
			catch(SocketException soc) {soc.printStackTrace(); if(caller == 0) {initFailed = true; m = handler.obtainMessage(); m.what = 778; handler.sendMessage(m);}}
			catch(UnknownHostException u) {u.printStackTrace(); m = handler.obtainMessage(); m.what = 777; m.obj = "host"; handler.sendMessage(m);}
			catch(EOFException e) {e.printStackTrace(); errorCount++; if(errorCount > 3) {m = handler.obtainMessage(); m.what = 777; m.obj = "eof"; handler.sendMessage(m);}}
			catch(Exception e){e.printStackTrace(); errorCount++; if(errorCount > 3) {m = handler.obtainMessage(); m.what = 777; m.obj = "net"; handler.sendMessage(m);}}

			// In plain mode the code reaches this point only after a caught failure, and docCrypt
			// is null here. Callers then throw on lookup and count the error in their own catch.
			return docCrypt;
		}
		else
		{
			try
			{
				// Only part2, which holds the session, counter and presses, is encrypted; part1
				// with host and group stays readable in the URL.
				byte[] enc = SimpleCrypto.encrypt(part2);
				String req = SimpleCrypto.turnToAscii(enc);
				String url = part1 + req;
				HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
				urlCon.setUseCaches(false);
				urlCon.setRequestProperty("Connection", "Close");
				if(caller == 0)
				{
					urlCon.setConnectTimeout(8000);
					urlCon.setReadTimeout(8000);
				}
				else
				{
					urlCon.setConnectTimeout(3000);
					urlCon.setReadTimeout(3000);
				}

				startTime = System.currentTimeMillis();
				InputStream urlIS = null;
				try
				{
					urlIS = new BufferedInputStream(urlCon.getInputStream());
					endTime = System.currentTimeMillis();
					doc = db.parse(urlIS);
					errorCount = 0;
				}
				finally
				{
					urlCon.disconnect();
				}

				// The reply must be a CRYPT root whose first text child is the ciphertext; the
				// decrypted text is parsed a second time. With any other root, docCrypt keeps the
				// previous document and that is returned.
				if(doc.getFirstChild().getNodeName().equals(CRYPT))
				{
					String t = doc.getFirstChild().getChildNodes().item(0).getNodeValue().trim();
					t = SimpleCrypto.decrypt(t);

					docCrypt = db.parse(new InputSource(new StringReader(t)));
					// Timeouts are reset only once a decrypted reply has been parsed.
					socketTimeoutCount = 0;
				}
			}

			catch(SAXParseException e) {e.printStackTrace(); errorCount++; if(errorCount > 3) {m = handler.obtainMessage(); m.what = 777; m.obj = "parser"; handler.sendMessage(m);}}
			catch(SocketTimeoutException se) {System.out.println("sock timeout"); se.printStackTrace(); if(caller == 0) {initFailed = true; m = handler.obtainMessage(); m.what = 778; handler.sendMessage(m);} if(socketTimeoutCount >= 2) {initFailed = true; m = handler.obtainMessage(); m.what = 778; handler.sendMessage(m);} socketTimeoutCount++;}
			catch(SocketException soc) {System.out.println("se"); soc.printStackTrace(); if(caller == 0) {initFailed = true; m = handler.obtainMessage(); m.what = 778; handler.sendMessage(m);}}
			catch(UnknownHostException u) {u.printStackTrace(); m = handler.obtainMessage(); m.what = 777; m.obj = "host"; handler.sendMessage(m);}
			catch(EOFException e) {e.printStackTrace(); errorCount++; if(errorCount > 3) {m = handler.obtainMessage(); m.what = 777; m.obj = "eof"; handler.sendMessage(m);}}
			catch(Exception e){e.printStackTrace(); System.out.println("exception"); errorCount++; if(errorCount > 3) {m = handler.obtainMessage(); m.what = 777; m.obj = "net"; handler.sendMessage(m);}}
			return docCrypt;
		}
	}

	/**
	 * A failed lookup is retried once outside the try, so a second failure propagates to the
	 * caller. lookupFailures counts consecutive failures; past 10 the retry stops, and 777 "parser"
	 * is sent if errorCount also exceeds 3.
	 */
	public Element getElement(Document doc, String tagname)
	{
		Element tempEl = null;
		try
		{
			tempEl = (Element)doc.getElementsByTagName(tagname).item(0);
			lookupFailures = 0;
		}
		catch(Exception e) {e.printStackTrace(); lookupFailures++; if(lookupFailures <= 10) {tempEl = (Element)doc.getElementsByTagName(tagname).item(0);} else if(errorCount > 3) {m = handler.obtainMessage(); m.what = 777; m.obj = "parser"; handler.sendMessage(m);}}

		return tempEl;
	}

	/**
	 * Unlike the Document overload, this one increments lookupFailures only when it retries. The
	 * retry sits outside the try, so a second failure, such as a null element, reaches the caller.
	 */
	public Element getElement(Element doc, String tagname)
	{
		Element tempEl = null;

		try {
			tempEl = (Element)doc.getElementsByTagName(tagname).item(0);
			lookupFailures = 0;

		}
		catch (Exception e) {
			e.printStackTrace();
			if(lookupFailures <= 10) {lookupFailures++; tempEl = (Element)doc.getElementsByTagName(tagname).item(0);}
			else if(errorCount > 3) {m = handler.obtainMessage(); m.what = 777; m.obj = "parser"; handler.sendMessage(m);}
		}

		return tempEl;
	}

	/**
	 * item counts every child node, text nodes included, so callers step through with
	 * STEP_ON_XML_2. Any failure returns "" and counts one lookup failure.
	 */
	public String getActNodeValue(Element el, int item)
	{
		String tempNV = "";
		try
		{
			tempNV = el.getChildNodes().item(item).getChildNodes().item(0).getNodeValue();
			lookupFailures = 0;
		}
		catch(Exception e) {e.printStackTrace(); lookupFailures++;}

		return tempNV;
	}

	/**
	 * Uses the first descendant with that tag and returns "" on any failure.
	 */
	public String getActNodeValue(Element el, String tagname)
	{
		String tempNV = "";
		try
		{
			tempNV = el.getElementsByTagName(tagname).item(0).getChildNodes().item(0).getNodeValue();
			lookupFailures = 0;
		}catch(Exception e) {e.printStackTrace(); lookupFailures++;}
		return tempNV;
	}



	public String getCounter(Element element)
	{
		// An empty value, left by a failed lookup, makes parseInt throw, and the exception reaches
		// the caller's catch.
		String zahl = getActNodeValue(element, TAGNAME_COUNTER).trim();

		int zahlInt = Integer.parseInt(zahl, 16);

		// FFFF is returned unchanged. Otherwise the counter goes up by one, e.g. "00FF" gives 255,
		// then 256, then "100", padded to "0100".
		if(zahlInt != 65535)
		{
			zahlInt++;
			zahl = Integer.toHexString(zahlInt);
			int m = zahl.length();
			// A value longer than four digits gives a negative count, so no padding is added.
			m = 4 - m;
			String t = "";
			for(int z = 0; z < m; z++)
			{
				t = t + "0";
			}
			zahl = t + zahl;

		}

		return zahl.toUpperCase(Locale.ENGLISH);
	}

	public void setFirstRunControl()
	{
		firstrunControl = true;
	}

	public void setFirstRunIO()
	{
		firstrunIO = true;
	}

	public void getInit()
	{

		// The first request uses the fixed start session and counter; the reply supplies the real
		// sid and the next cnt.
		sid = S_ID_FIRST;
		int i = 0;
		int x;
		boolean pagesChanged = false;
		// initiale verbindung
		String part1 = HTTP + ip + XML_INIT_APPENDIX + QUESTIONMARK + UGR + ugr + AND;
		String part2 = SID + sid + AND + CNT + CNT_FIRST;


		docInit = parseXML(part1, part2, 0);

			try
			{

				elInit = getElement(docInit, XMLTAG_INIT);
				elInit2 = getElement(elInit, TAGNAME_INIT);
				cnt = getCounter(elInit2);
				sid = getActNodeValue(elInit2, TAGNAME_Session_ID);

				elInit2 = getElement(elInit, TAGNAME_LEDS);
				// LED names start at child index 1 and button names at 9. Each name is the text of
				// the first child of that element.
				x = 1;
				for(i = 0; i < LED_PAGE_ELEMENTS; i++)
				{
					Element led = (Element)elInit2.getChildNodes().item(x);
					initNamesLed[i] = getActNodeValue(led, 0);
					x += STEP_ON_XML_2;

				}

				elInit2 = getElement(elInit, TAGNAME_BUTTONS);
				x = 9;
				for(i = 0; i < BUTTON_PAGE_ELEMENTS; i++)
				{
					Element but = (Element)elInit2.getChildNodes().item(x);
					initNamesBut[i] = getActNodeValue(but, 0);
					x += STEP_ON_XML_2;
				}

				try
				{
					// All four page flags are read from the buttons element. Messages 10 and 20
					// follow the button-page and LED-page flags.
					pagesFromXML[0] = getActNodeValue(elInit2, PAGE_12540);
				}
				catch(Exception e) {pagesFromXML[0] = NO;}

				try
				{
					pagesFromXML[1] = getActNodeValue(elInit2, PAGE_12540_REVISION);
				}
				catch(Exception e) {pagesFromXML[1] = NO;}

				try
				{
					pagesFromXML[2] = getActNodeValue(elInit2, PAGE_BUTTON);
					m = handler.obtainMessage();
					m.what = 10;
					handler.sendMessage(m);
				}
				catch(Exception e) {pagesFromXML[2] = NO;}

				try
				{
					pagesFromXML[3] = getActNodeValue(elInit2, PAGE_LED);
					m = handler.obtainMessage();
					m.what = 20;
					handler.sendMessage(m);
				}
				catch(Exception e){pagesFromXML[3] = NO;}

				// Either 12540 flag triggers the special-sign fetch before polling begins.
				if(pagesFromXML[0].equals(ON) || pagesFromXML[1].equals(ON))
				{
					signsAvailable();
				}
			}

			catch(Exception e){e.printStackTrace(); errorCount++;}

		try
		{
			// On the first flag that differs, allowedPagesFromDevice is pointed at this same
			// array, not a copy, and 111 is sent.
			for(i = 0; i < pagesFromXML.length; i++)
			{
				if(!pagesFromXML[i].equals(PresentationActivity.allowedPagesFromDevice[i]))
				{
					PresentationActivity.allowedPagesFromDevice = pagesFromXML;
					m = handler.obtainMessage();
					m.what = 111;
					handler.sendMessage(m);
					pagesChanged = true;

					break;
				}
			}
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
			if(!initFailed)
			{
				m = handler.obtainMessage();
				m.what = 777;
				m.obj = "init";
				handler.sendMessage(m);
			}
			else
			{
				pagesChanged = true;
			}
		}

		// Message 5 means the init reply matched the known pages.
		if(!pagesChanged)
		{
			m = handler.obtainMessage();
			m.what = 5;
			handler.sendMessage(m);
		}

		workDone();

	}


	public boolean getSZ()
	{
		int i;
		int x;
		boolean success = true;

		String part1 = HTTP + ip + XML_12540SZ_APPENDIX + QUESTIONMARK + UGR + ugr + AND;
		String part2 = SID + sid + AND + CNT + cnt;
		// caller 4 gives this request 3-second timeouts.
		doc = parseXML(part1, part2, 4);

		try
		{
			el = getElement(doc, XMLTAG_12540_SZ);
			cnt = getCounter(el);
			i = 0;
			x = 3;
			for(i = 0; i < SPECIAL_SIGNS; i++)
			{

				Element sign = (Element)el.getChildNodes().item(x);

				// This tests the fourth child of el itself, not of sign, so the outcome is the
				// same for every i. Either every entry gets a code or every entry gets NO_SZ.
				if(el.getFirstChild().getNextSibling().getNextSibling().getNextSibling().getNodeName().equals(TAGNAME_SZ))
				{
					specialsigns[i] = getActNodeValue(sign, TAGNAME_CODE);
				}
				else {specialsigns[i] = NO_SZ;}

				x += STEP_ON_XML_2;

			}


		}
		catch(Exception e)
		{
			e.printStackTrace(); System.out.println("signs failed");
			// A failed sign fetch weighs three errors, so the next failing request can cross the
			// 777 threshold.
			errorCount += 3;
			success = false;
		}
		workDone();
		return success;
	}

    public void getIO()
    {

		int i;
		int x;

		String part1 = HTTP + ip + XML_IO_APPENDIX + QUESTIONMARK + UGR + ugr + AND;
		String part2 = SID + sid + AND + CNT + cnt;
		// Takes and clears the queue under the same lock the handler uses, so no press is lost or
		// sent twice. loopcounter 4 gives four fast cycles.
		synchronized(this)
		{
			if(!pressedButton.equals(""))
			{
				part2 = part2 + AND + pressedButton;
				loopcounter = 4;
				pressedButton = "";
			}
		}
		doc = parseXML(part1, part2, 1);

		try
		{
			el = getElement(doc, XMLTAG_IO);

			cnt = getCounter(el);


			Element buttonPage = getElement(el, TAGNAME_BUTTONS);
			for(i = 0, x = 1; i < BUTTON_PAGE_ELEMENTS; i++, x += STEP_ON_XML_2)
			{
				backgroundBut[i] = getActNodeValue(buttonPage, x);
				if(firstrunIO)
				{
					oldBackgroundBut[i] = backgroundBut[i];
				}

				// Button indices 0 to 7 use button colours and higher ones LED colours. Message 12
				// carries the colour in arg1 and the index in arg2; e.g. index 3 turning GREEN_ON
				// sends GREEN_BUT and 3.
				if(!oldBackgroundBut[i].equals(backgroundBut[i]) && backgroundBut[i] != null)
				{

					if(i <= 7)
					{
						m = handler.obtainMessage();
						m.what = 12;
						m.arg1 = colorMapperBut(backgroundBut[i]);
						m.arg2 =  i;
						handler.sendMessage(m);
						oldBackgroundBut[i] = backgroundBut[i];
					}
					else
					{
						m = handler.obtainMessage();
						m.what = 12;
						m.arg1 = colorMapperLed(backgroundBut[i]);
						m.arg2 =  i;
						handler.sendMessage(m);
						oldBackgroundBut[i] = backgroundBut[i];
					}
				}
			}

			Element LEDelement = getElement(el, TAGNAME_LEDS);
			for(i = 0, x = 1; i < LED_PAGE_ELEMENTS; i++, x += STEP_ON_XML_2)
			{
				backgroundLed[i] = getActNodeValue(LEDelement, x);

				if(firstrunIO)
				{
					oldBackgroundLed[i] = backgroundLed[i];
				}


				// Message 22 reports an LED whose state changed.
				if(!oldBackgroundLed[i].equals(backgroundLed[i]) && backgroundLed[i] != null)
				{

					m = handler.obtainMessage();
					m.what = 22;
					m.arg1 = colorMapperLed(backgroundLed[i]);
					m.arg2 = i;
					handler.sendMessage(m);
					oldBackgroundLed[i] = backgroundLed[i];
				}
			}
			errorCount = 0;
		}
		catch(Exception e){e.printStackTrace(); errorCount++;}


		// The first-run messages 21 and 11 go out and the flag clears even when this parse failed.
		if(firstrunIO)
		{
			m = handler.obtainMessage();
			m.what = 21;
			handler.sendMessage(m);

			m = handler.obtainMessage();
			m.what = 11;
			handler.sendMessage(m);

			firstrunIO = false;
		}

		workDone();
	}

	public void getControl()
	{
		int i;

		String part1 = HTTP + ip + XML_12540_APPENDIX + QUESTIONMARK + UGR + ugr + AND;
		String part2 = SID + sid + AND + CNT + cnt;

		synchronized(this)
		{
			if(!pressedButtonCon.equals(""))
			{
				part2 = part2 + AND + pressedButtonCon;
				loopcounter = 4;
				pressedButtonCon = "";
			}
		}



		doc = parseXML(part1, part2, 2);


		try
		{
			el = getElement(doc, XMLTAG_12540);
			mLocked = getActNodeValue(el, TAGNAME_LOCKED);
			cnt = getCounter(el);

			// The LED element holds one child per control light, named by TAGNAMES_CON.
			el2 = getElement(el, LED);

			for(i = 0; i < CONTROL_PAGE_ELEMENTS; i++)
			{
				Element led = getElement(el2, TAGNAMES_CON[i]);
				controlLedValues[i] = getActNodeValue(led, LED);

				if(firstrunControl)
				{
					oldControlLedValues[i] = controlLedValues[i];
				}
				//testet ob die rote, gelbe und grüne Led im Steuergerät blinkt
				if(controlLedValues[i].equals(GREENBLINK) || controlLedValues[i].equals(REDBLINK) || controlLedValues[i].equals(YELLOWBLINK))
				{
					// The blink flag is only ever set here, never cleared.
					ControlScreen.blinkThreadFlag = true;
				}

				if(!oldControlLedValues[i].equals(controlLedValues[i]) && controlLedValues[i] != null)
				{

					m = handler.obtainMessage();
					m.what = 31;
					m.arg1 = colorMapperLed(controlLedValues[i]);
					m.arg2 = i;
					handler.sendMessage(m);
					oldControlLedValues[i] = controlLedValues[i];
				}
			}

			el2 = getElement(el, TAGNAME_DISPLAY);

			// When the unit is locked, the display lines become the lock strings and the third
			// entry marks the lock.
			if(mLocked.equals(YES))
			{
				text_lines[0] = context.getString(R.string.lock1);
				text_lines[1] = context.getString(R.string.lock2);
				text_lines[2] = YES;
			}
			else
			{
				text_lines[0] = getActNodeValue(el2, TAG_TEXT_80_01);
				text_lines[1] = getActNodeValue(el2, TAG_TEXT_80_02);
				text_lines[2] = NO;
			}

			for(i = 0; i < TEXT_ON_CON; i++)
			{
				// Seeding with a placeholder makes the first comparison differ, so oldTextCon
				// takes the real lines. No message is sent from here.
				if(firstrunControl)
				{
					oldTextCon[i] = "control-unit";
				}

				if(!oldTextCon[i].equals(text_lines[i]))
				{
					oldTextCon[i] = text_lines[i];
				}
			}

			mBlinking = getActNodeValue(el, TAGNAME_BLINK).split(",");

			// Each call alternates phase, first copying the blink positions and then writing "00"
			// over the same number of entries, so text blinks at the poll rate.
			if(aktTextBlink.equals(ON))
			{
				for(i = 0; i < mBlinking.length; i++)
				{
					blinkStellen[i] = mBlinking[i];
				}
				aktTextBlink = OFF;
			}
			else if(aktTextBlink.equals(OFF))
			{
				for(i = 0; i < mBlinking.length; i++)
				{
					blinkStellen[i] = "00";
				}



				aktTextBlink = ON;
			}



			mCursorPos = getActNodeValue(el2, TAGNAME_CURSOR_POS);
			cursorElements[0] = mCursorPos;
			mCursorBlink = getActNodeValue(el2, TAGNAME_CURSOR_BLINK);



			// The cursor blinks only in mode "3", alternating with akt. Any other mode writes "0"
			// and resets the phase to ON.
			if(mCursorBlink.equals("3") && akt.equals(ON))
			{
				cursorElements[1] = mCursorBlink;
				akt = OFF;
			}
			else
			{
				cursorElements[1] = "0";
				akt = ON;
			}


			errorCount = 0;
		}
		catch(Exception e){e.printStackTrace(); errorCount++;}

		if(firstrunControl)
		{
			m = handler.obtainMessage();
			m.what = 30;
			handler.sendMessage(m);

			firstrunControl = false;

		}
		// The drawer is told to redraw after every control poll, including failed ones.
		informDrawer(123);
		workDone();
	}


	/**
	 * Keep-alive request without presses that only advances the counter. A failure counts as three
	 * errors.
	 */
	public void holdConnection()
	{
		String part1 = HTTP + ip + XML_IO_APPENDIX + QUESTIONMARK + UGR + ugr + AND;
		String part2 = SID + sid + AND + CNT + cnt;

		doc = parseXML(part1, part2, 1);

		try
		{
			el = getElement(doc, XMLTAG_IO);
			cnt = getCounter(el);
		}
		catch(Exception e){e.printStackTrace(); errorCount+=3;}
		workDone();
	}

	private void informDrawer(int what)
	{
		// Exceptions here, such as a drawer handler not yet created, are counted as errors.
		if(running)
		{
			try
			{
				m = MyDrawer.drawerHandler.obtainMessage();
				m.what = what;
				MyDrawer.drawerHandler.sendMessage(m);
			}
			catch(Exception e){e.printStackTrace(); errorCount++;}
		}
	}


	public static int colorMapperBut(String s)
	{
		// null or an unknown state gives grey.
		int retval = GREY_BUT;
		if(s != null)
		{
			if(s.equals(GREEN_ON)){retval = GREEN_BUT;}
			else if(s.equals(RED_ON)){retval = RED_BUT;}
			else if(s.equals(YELLOW_ON)){retval = YELLOW_BUT;}
		}

		return retval;
	}

	public static int colorMapperLed(String s)
	{
		// Blinking and off states both map to GREY_LED_ON; null or anything unknown gives
		// GREY_LED_OFF.
		int retval = GREY_LED_OFF;
		if(s != null)
		{
			if(s.equals(GREEN_ON)){retval = GREEN_LED;}
			else if(s.equals(RED_ON)){retval = RED_LED;}
			else if(s.equals(YELLOW_ON)){retval = YELLOW_LED;}
			else if(s.equals(GREENBLINK) || s.equals(REDBLINK) || s.equals(YELLOWBLINK)) {retval = GREY_LED_ON;}
			else if(s.equals(GREEN_OFF) || s.equals(RED_OFF) || s.equals(YELLOW_OFF)) {retval = GREY_LED_ON;}
		}

		return retval;
	}

	public void workDone()
	{
		m = handler.obtainMessage();
		m.what = 99;
		handler.sendMessage(m);
	}


	private class MyRunnable implements Runnable
	{


		@Override
		public void run()
		{

			int time;

			while(running)
			{

				// On a control page the IO page is also fetched once while firstrunIO is set, and
				// the reverse holds for IO pages, so both sets of old arrays are seeded.
				if(currentPage.equals(""))
				{
					holdConnection();

				}
				else if(currentPage.equals(BED) || currentPage.equals(REV))
				{
					getControl();

					if(firstrunIO == true)
					{
						getIO();
					}

				}
				else if(currentPage.equals(BUT) || currentPage.equals(LED))
				{
					getIO();

					if(firstrunControl == true)
					{
						getControl();
					}

				}

				// The span comes from the last parseXML and can be stale after a failed request.
				// Out-of-range values become 200 ms in fast mode or 700 ms at rest; e.g. a 150 ms
				// reply in fast mode sleeps CYCLE_TOUCHED minus 150.
				diffTime = (int) (endTime - startTime);

				if(loopcounter > 0)
				{
					if(!(diffTime > 0 && diffTime < CYCLE_TOUCHED))
					{
						diffTime = 200;
					}

					// Counts down the four fast cycles that follow a queued press.
					loopcounter--;

					try
					{
						time = CYCLE_TOUCHED - diffTime;
						Thread.sleep(time);

					}
					catch(InterruptedException ie){}
				}
				else
				{
					if(!(diffTime > 0 && diffTime < CYCLE_REST))
					{
						diffTime = 700;
					}

					try
					{
						time = CYCLE_REST - diffTime;
						Thread.sleep(time);
					}
					catch(InterruptedException ie){}
				}


			}
		}

	}


}
