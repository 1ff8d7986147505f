/*
 * STAND-IN for the alarm panel (a device, so not rebuilt here): a small HTTP server on 127.0.0.1
 * that answers the four XML documents the app asks for (ui_init, ui_12540_sz, ui_io, ui_12540)
 * from its own state, so that the app's code runs against it. Written from the app's requests
 * alone; it is not the panel's firmware.
 *
 * Start:  java stubs/panel/PanelStub.java PORT [KEY] [STATEFILE]
 *   KEY        32 hex digits: queries arrive AES/ECB/PKCS5-encrypted as hex, answers go out as
 *              <crypt>HEX</crypt>; a query that does not decrypt gets no XML.
 *   STATEFILE  key=value lines that replace parts of the default state (keys: see defaults()).
 * Key presses (T.. after the counter) change the state: button keys 01..08 switch that button on
 * or off, digit keys 30..39 are written at the cursor, every other key shows its name in line 1.
 */
package panel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PanelStub {
	public static final String[] UNIT_LEDS = {"Betrieb", "S_Alarm", "S_Stoerung", "Sys_Stoerung", "Einbruch", "Sabotage", "Ueberfall", "Pol_Not"};
	private static final Map<String, String> KEY_NAMES = Map.ofEntries(Map.entry("41", "Aus"), Map.entry("42", "Ein"),
			Map.entry("43", "B"), Map.entry("44", "G"), Map.entry("45", "Hoch"), Map.entry("46", "F"), Map.entry("47", "Revision"),
			Map.entry("48", "Runter"), Map.entry("49", "E"), Map.entry("4A", "M"), Map.entry("4B", "A"));

	/** One request as it arrived: the document, when (ms), and the keys it carried. */
	public record Request(String doc, long millis, List<String> keys) {}

	public final Properties state = new Properties();
	public final List<String> keys = Collections.synchronizedList(new ArrayList<>());
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
	private final SecretKeySpec key;
	private HttpServer server;
	private String session = "00";

	public PanelStub(String hexKey) {
		state.putAll(defaults());
		key = hexKey == null ? null : new SecretKeySpec(HexFormat.of().parseHex(hexKey), "AES");
	}

	public static Properties defaults() {
		Properties p = new Properties();
		p.setProperty("pages", "On,On,On,On"); // Page_12540, Page_12540_Revision, Page_Button, Page_LED
		p.setProperty("ledNames", "Einbruch EG,Einbruch OG,Sabotage,Brand,Überfall,Technik,Tür offen,Netz");
		p.setProperty("buttonNames", "Bereich 1,Bereich 2,Bereich 3,Bereich 4,Licht,Tor,Heizung,Außen,Lampe 1,Lampe 2,Lampe 3");
		p.setProperty("buttons", "GREEN_ON,RED_OFF,YELLOW_ON,GREEN_OFF,RED_ON,GREEN_ON,YELLOW_OFF,RED_OFF,GREEN_ON,RED_ON,YELLOW_OFF");
		p.setProperty("leds", "GREEN_ON,RED_ON,YELLOW_ON,GREEN_OFF,RED_OFF,YELLOW_OFF,GREEN_ON,RED_OFF");
		p.setProperty("unitLeds", "GREEN_ON,RED_OFF,YELLOW_OFF,YELLOW_OFF,RED_OFF,RED_OFF,RED_OFF,RED_OFF");
		p.setProperty("line1", codes(" Zentrale bereit \u0001\u0002\u0003"));
		p.setProperty("line2", codes(""));
		p.setProperty("cursor", "40");
		p.setProperty("cursorBlink", "3");
		p.setProperty("blink", "00,00,00,00,00,00,00,00,00,00");
		p.setProperty("locked", "NO");
		p.setProperty("counter", "0000");
		// 16 special signs (character codes 01..10): bars of growing height, 8 hex rows each
		StringBuilder signs = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			for (int row = 0; row < 8; row++)
				signs.append(String.format("%02X", 7 - row <= i / 2 ? (i % 2 == 0 ? 0x1F : 0x0E) : 0)).append(row < 7 ? "," : ";");
		}
		p.setProperty("signs", signs.toString());
		return p;
	}

	/** Text as 40 comma-separated hex character codes, padded with spaces. */
	public static String codes(String text) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 40; i++)
			b.append(i > 0 ? "," : "").append(String.format("%02X", i < text.length() ? (int) text.charAt(i) : 0x20));
		return b.toString();
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body;
		int status = 200;
		try {
			body = answer(ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery());
		} catch (Exception e) {
			System.out.println("panel: no answer to " + ex.getRequestURI() + " (" + e + ")");
			body = new byte[0];
			status = 400;
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	synchronized byte[] answer(String path, String query) throws Exception {
		// B-GR=g& stays readable; with a key the rest is the hex of the encrypted query
		String rest = query.substring(query.indexOf('&') + 1);
		if (key != null) {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			rest = new String(c.doFinal(HexFormat.of().parseHex(rest.toLowerCase())), "Cp1250");
		}
		List<String> pressed = new ArrayList<>();
		for (String part : rest.split("&"))
			if (part.startsWith("T"))
				for (int i = 0; i + 3 <= part.length(); i += 3)
					pressed.add(part.substring(i + 1, i + 3));
		String doc = path.replaceAll("^/|\\.xml$", "");
		requests.add(new Request(doc, System.currentTimeMillis(), pressed));
		for (String k : pressed)
			press(k);

		int counter = (Integer.parseInt(state.getProperty("counter"), 16) + 1) & 0xFFFF;
		state.setProperty("counter", String.format("%04X", counter));
		String cnt = "<Counter>" + String.format("%04X", counter) + "</Counter>";
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"windows-1250\"?>\n<" + doc + ">\n");
		switch (doc) {
		case "ui_init":
			session = String.format("%02X", 1 + new Random().nextInt(255));
			x.append("<Init>").append(cnt).append("<Session_ID>").append(session).append("</Session_ID></Init>\n<LED_Page>\n");
			entries(x, "LED_", "ledNames", true);
			String[] pages = list("pages");
			x.append("</LED_Page>\n<Button_Page>\n<Page_12540>").append(pages[0]).append("</Page_12540>\n<Page_12540_Revision>")
					.append(pages[1]).append("</Page_12540_Revision>\n<Page_Button>").append(pages[2])
					.append("</Page_Button>\n<Page_LED>").append(pages[3]).append("</Page_LED>\n");
			entries(x, "Button_", "buttonNames", true);
			x.append("</Button_Page>\n");
			break;
		case "ui_12540_sz":
			x.append(cnt).append('\n');
			for (String sign : state.getProperty("signs").split(";"))
				x.append("<SZeichen><Code>").append(sign).append("</Code></SZeichen>\n");
			break;
		case "ui_io":
			x.append(cnt).append("\n<Button_Page>\n");
			entries(x, "Button_", "buttons", false);
			x.append("</Button_Page>\n<LED_Page>\n");
			entries(x, "LED_", "leds", false);
			x.append("</LED_Page>\n");
			break;
		case "ui_12540":
			x.append("<Locked>").append(state.getProperty("locked")).append("</Locked>\n").append(cnt).append("\n<LED>\n");
			String[] unit = list("unitLeds");
			for (int i = 0; i < UNIT_LEDS.length; i++)
				x.append('<').append(UNIT_LEDS[i]).append("><LED>").append(unit[i]).append("</LED></").append(UNIT_LEDS[i]).append(">\n");
			x.append("</LED>\n<Display>\n<Text_80_01>").append(state.getProperty("line1")).append("</Text_80_01>\n<Text_80_02>")
					.append(state.getProperty("line2")).append("</Text_80_02>\n<Cursor_Pos>").append(state.getProperty("cursor"))
					.append("</Cursor_Pos>\n<Cursor_Blink>").append(state.getProperty("cursorBlink"))
					.append("</Cursor_Blink>\n</Display>\n<Blink>").append(state.getProperty("blink")).append("</Blink>\n");
			break;
		default:
			throw new IllegalArgumentException("unknown document " + path);
		}
		byte[] xml = x.append("</").append(doc).append(">\n").toString().getBytes("Cp1250");
		if (key == null)
			return xml;
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key);
		return ("<crypt>" + HexFormat.of().withUpperCase().formatHex(c.doFinal(xml)) + "</crypt>").getBytes("Cp1250");
	}

	/** Entries separated by line breaks, so that they sit at odd child indexes. */
	private void entries(StringBuilder x, String tag, String listKey, boolean named) {
		String[] values = list(listKey);
		for (int i = 0; i < values.length; i++) {
			String t = tag + String.format("%02d", i + 1);
			String v = values[i].replace("&", "&amp;").replace("<", "&lt;");
			x.append('<').append(t).append('>').append(named ? "<Name>" + v + "</Name>" : v).append("</").append(t).append(">\n");
		}
	}

	private String[] list(String listKey) {
		return state.getProperty(listKey).split(",");
	}

	private void press(String k) {
		System.out.println("panel: key " + k);
		keys.add(k);
		int code = Integer.parseInt(k, 16);
		if (code >= 1 && code <= 8) {
			String[] b = list("buttons");
			String colour = b[code - 1].substring(0, b[code - 1].indexOf('_'));
			b[code - 1] = b[code - 1].endsWith("_ON") ? colour + "_OFF" : colour + "_ON";
			state.setProperty("buttons", String.join(",", b));
		} else if (code >= 0x30 && code <= 0x39) {
			int cursor = Integer.parseInt(state.getProperty("cursor"));
			String line = cursor < 40 ? "line1" : "line2";
			String[] c = state.getProperty(line).split(",");
			c[cursor % 40] = k;
			state.setProperty(line, String.join(",", c));
			state.setProperty("cursor", String.valueOf(Math.min(cursor + 1, 79)));
		} else {
			String name = KEY_NAMES.getOrDefault(k, k);
			state.setProperty("line1", codes(" Taste " + name));
		}
	}

	public static void main(String[] args) throws Exception {
		String hexKey = null;
		PanelStub stub;
		Properties file = new Properties();
		for (int i = 1; i < args.length; i++) {
			if (args[i].matches("[0-9A-Fa-f]{32}"))
				hexKey = args[i];
			else
				try (FileReader r = new FileReader(args[i])) {
					file.load(r);
				}
		}
		stub = new PanelStub(hexKey);
		stub.state.putAll(file);
		int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("panel stand-in on 127.0.0.1:" + port + (hexKey != null ? " (encrypted)" : ""));
	}
}
