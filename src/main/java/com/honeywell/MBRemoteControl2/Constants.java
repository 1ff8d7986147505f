/*
 * Shared constants for any class that implements this interface, as ButtonScreen does: status
 * strings, layout resource ids, XML tag names, URL parts and element counts. Every field is
 * implicitly public, static and final. For the array fields only the reference is fixed: their
 * elements start as null, can be written by any user, and one set of contents is shared by all.
 */
package com.honeywell.MBRemoteControl2;

public interface Constants {

    // Messages:

    String YES = "YES";
    String NO = "NO";

    String GREEN_ON = "GREEN_ON";
    String RED_ON = "RED_ON";
    String YELLOW_ON = "YELLOW_ON";
    String GREEN_OFF = "GREEN_OFF";
    String RED_OFF = "RED_OFF";
    String YELLOW_OFF = "YELLOW_OFF";
    /**
     * Blink values end in "_0", unlike the plain on and off values.
     */
    String GREENBLINK = "GREEN_BLINK_0";
    String REDBLINK = "RED_BLINK_0";
    String YELLOWBLINK = "YELLOW_BLINK_0";
    String NOT_AVAILABLE = "Nicht erreichbar!";

    /**
     * Layout resource ids from the generated R class, not colour values.
     */
    int GREEN_LED = R.layout.led_green_on;
    int RED_LED = R.layout.led_red_on;

    int YELLOW_LED = R.layout.led_yellow_on;
    int GREY_LED_ON = R.layout.led_grey_on;
    int GREY_LED_OFF = R.layout.led_grey;

    int GREEN_BUT = R.layout.button_led_green;
    int RED_BUT = R.layout.button_led_red;
    int YELLOW_BUT = R.layout.button_led_yellow;
    int GREY_BUT = R.layout.button_led_grey;

    int TEXT_ON_CON = 3;
    int STEP_ON_XML_2 = 2;
    /**
     * BUTTON_PAGE_ELEMENTS of 11 matches ButtonScreen's eight buttons and three LEDs at indexes 0
     * to 10.
     */
    int CONTROL_PAGE_ELEMENTS = 8;
    int LED_PAGE_ELEMENTS = 8;
    int BUTTON_PAGE_ELEMENTS = 11;
    int SPECIAL_SIGNS = 16;
    int CYCLE_REST = 1000;
    int CYCLE_TOUCHED = 500;


    // General Strings
    final static String HTTP = "http://";
    String QUESTIONMARK = "?";
    String XMLTAG_INIT = "ui_init";
    String XMLTAG_IO = "ui_io";
    String XMLTAG_12540 = "ui_12540";
    String XMLTAG_12540_SZ = "ui_12540_sz";
    String XML_12540SZ_APPENDIX = "/ui_12540_sz.xml";
    String XML_12540_APPENDIX = "/ui_12540.xml";
    String XML_IO_APPENDIX = "/ui_io.xml";
    String XML_INIT_APPENDIX = "/ui_init.xml";
    /**
     * These prefixes end in "=", so a value is appended directly: CNT + CNT_FIRST gives
     * "CNT=FFFF".
     */
    String CNT = "CNT=";
    String CNT_FIRST = "FFFF";
    String SID = "S-ID=";
    String S_ID_FIRST = "00";
    String UGR = "B-GR=";
    /**
     * Eight comma-separated two-digit zero fields.
     */
    String NO_SZ = "00,00,00,00,00,00,00,00";
    String UNTEN = "unten";
    String OBEN = "oben";
    String STARTINGPAGE = "Startseite";

    String OFF = "Off";
    String ON = "On";

    //TAGS of XML - all
    String TAG_TEXT_80_01 = "Text_80_01";
    String TAG_TEXT_80_02 = "Text_80_02";
    String TEXTBUT = "Button Anzeige";
    String TEXTLED = "LED Anzeige";
    String TEXTREV = "Revisions-Taste";
    String TEXTBED = "Bedienteil";
    String REV = "Revision";
    String LED = "LED";
    String BUT = "Button";
    String BED = "Bedienteil Seite";
    String PAGE_12540 = "Page_12540";
    String PAGE_12540_REVISION = "Page_12540_Revision";
    String PAGE_BUTTON = "Page_Button";
    String PAGE_LED = "Page_LED";
    String TAGNAME_BUTTONS = "Button_Page";
    String TAGNAME_LEDS = "LED_Page";
    String TAGNAME_COUNTER = "Counter";
    String TAGNAME_LOCKED = "Locked";
    String CRYPT = "crypt";

    /* all elements wrapped inside these enclosures
    <ui_init>
    <ui_io>
    <ui_12540>
    <ui_12540_sz>
   */
    String TAGNAME_Session_ID = "Session_ID";
    String TAGNAME_SZ = "SZeichen";
    String TAGNAME_CODE = "Code";
    String TAGNAME_BLINK = "Blink";
    String TAGNAME_DISPLAY = "Display";
    String TAGNAME_CURSOR_POS = "Cursor_Pos";
    String TAGNAME_CURSOR_BLINK = "Cursor_Blink";
    String TAGNAME_INIT = "Init";

    String AND = "&";
    String TESTACCOUNT_NAME_DE = "Test-Account Deutsch";
    String TESTACCOUNT_NAME_EN = "Test-Account English";
    String TESTACCOUNT_IP_DE = "203.0.113.10:2080";
    String TESTACCOUNT_IP_EN = "203.0.113.10:3080";

    // panel states
    String[] TAGNAMES_CON = {"Betrieb", "S_Alarm", "S_Stoerung", "Sys_Stoerung", "Einbruch", "Sabotage", "Ueberfall", "Pol_Not"};
    String[] cursorElements = new String[2];
    /**
     * Sixteen slots, matching SPECIAL_SIGNS.
     */
    String[] specialsigns = new String[16];
    String[] pages = new String[4];
    String[] text_lines = new String[3];
    String[] arr = new String[250];
    String[] bitteWarten = new String[2];
    String[] blinkStellen = new String[10];

    String BEDREV = "Bedienteil+Revision";
    String INIT = "Init";
}
