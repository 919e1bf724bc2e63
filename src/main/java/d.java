/*
 * Holds app-wide static services: localized text loaded from resource files, the softkey command
 * tables, sound players cached by id, sound, music and vibration settings, single-record
 * persistence, image loading, app properties, key-code normalisation and lazily created shared b
 * and c objects. Class initialisation reads the language list and loads the first language's
 * texts, so a_13 works from first use.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class d {
    public static MIDlet midlet;
    /**
     * Command index shown on each of the two sides, -1 for none; labels and icons are indexed by
     * command, so commands must be below 16.
     */
    static final int[] softkeys = {-1, -1};
    static final String[] softkeyLabels = new String[16];
    static final Image[] softkeyIcons = new Image[16];
    private static String[] languageCodes;
    private static String[][] languages;
    private static int language;
    private static Hashtable texts = new Hashtable();
    private static Hashtable players = new Hashtable();
    private static int soundLevel;
    private static int musicLevel;
    private static boolean vibration;
    private static boolean writable = true;
    private static b portal;
    private static c records;

    static {
        // Every non-blank line of lang.txt must hold a code and two '|'-separated fields: "xx|A|B"
        // gives code "xx" and the pair {"A", "B"}. At least one language must be listed, because
        // e(0) reads the first code.
        String[] lines = lines(read("/lang.txt"));
        languageCodes = new String[lines.length];
        languages = new String[lines.length][];
        for (int n = 0; n < lines.length; n++) {
            int first = lines[n].indexOf('|');
            int second = lines[n].indexOf('|', first + 1);
            languageCodes[n] = lines[n].substring(0, first);
            languages[n] = new String[]{lines[n].substring(first + 1, second), lines[n].substring(second + 1)};
        }
        e(0);
    }

    /**
     * Any failure, a missing resource included, yields an empty string; bytes are decoded as
     * UTF-8.
     */
    private static String read(String name) {
        try {
            InputStream in = d.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static String[] lines(String text) {
        Vector lines = new Vector();
        // Lines are trimmed, which also drops a '\r' before each '\n', and blank lines are
        // skipped.
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            if (line.length() > 0) {
                lines.addElement(line);
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static String[][] a_10() {
        return languages;
    }

    public static int c_2() {
        return language;
    }

    /**
     * Each line is "number=text"; the number must parse as an integer, and a literal backslash-n
     * in the text becomes a line break. Clearing first means ids missing from the new file return
     * null.
     */
    public static void e(int index) {
        language = index;
        texts.clear();
        String[] lines = lines(read("/text_" + languageCodes[index] + ".txt"));
        for (int n = 0; n < lines.length; n++) {
            int split = lines[n].indexOf('=');
            texts.put(Integer.valueOf(lines[n].substring(0, split)), replace(lines[n].substring(split + 1), "\\n", "\n"));
        }
    }

    public static String a_13(int id) {
        return id < 0 ? null : (String) texts.get(new Integer(id));
    }

    /**
     * Fills numbered placeholders in order: "Level {0} of {1}" with {"3", "9"} becomes "Level 3 of
     * 9".
     */
    public static String a(String text, String[] args) {
        for (int n = 0; n < args.length; n++) {
            text = replace(text, "{" + n + "}", args[n]);
        }
        return text;
    }

    /**
     * Replaces non-overlapping matches left to right; mark must be non-empty, or the search would
     * not advance.
     */
    private static String replace(String text, String mark, String value) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        for (int at; (at = text.indexOf(mark, start)) >= 0; start = at + mark.length()) {
            result.append(text.substring(start, at)).append(value);
        }
        return result.append(text.substring(start)).toString();
    }

    public static void a(int command, int textId, Image icon, int kind) {
        softkeyLabels[command] = a_13(textId);
        softkeyIcons[command] = icon;
    }

    public static void a(int command, String label) {
        softkeyLabels[command] = label;
    }

    public static void b(int command, int side) {
        softkeys[side] = command;
    }

    public static void d() {
        softkeys[0] = -1;
        softkeys[1] = -1;
    }

    /**
     * Font height plus 2 pixels, the strip kept free at the bottom by the layouts in f and g.
     */
    static int barHeight() {
        return f.a_3.getHeight() + 2;
    }

    /**
     * Realising and prefetching when loading keeps that delay out of playback; a failed load
     * stores nothing.
     */
    public static void a(int id) {
        try {
            Player player = Manager.createPlayer(d.class.getResourceAsStream("/" + id + ".wav"), "audio/x-wav");
            player.realize();
            player.prefetch();
            players.put(new Integer(id), player);
        } catch (Exception e) {
        }
    }

    /**
     * Silent while the sound level is 0. Each call restarts the sound from the beginning; if it
     * cannot be loaded, the resulting exception is caught and nothing plays.
     */
    public static void a(int id, int loops) {
        if (soundLevel == 0) {
            return;
        }
        Player player = (Player) players.get(new Integer(id));
        if (player == null) {
            a(id);
            player = (Player) players.get(new Integer(id));
        }
        try {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
        }
    }

    public static void b() {
        for (Enumeration all = players.elements(); all.hasMoreElements(); ) {
            try {
                ((Player) all.nextElement()).stop();
            } catch (Exception e) {
            }
        }
    }

    public static int d_3() {
        return soundLevel;
    }

    /**
     * Setting 0 also stops every cached player.
     */
    public static void c(int level) {
        soundLevel = level;
        if (level == 0) {
            b();
        }
    }

    public static int b_3() {
        return musicLevel;
    }

    public static void d(int level) {
        musicLevel = level;
    }

    public static boolean a_5() {
        return vibration;
    }

    public static void c(boolean on) {
        vibration = on;
    }

    static void vibrate(int millis) {
        if (vibration && midlet != null) {
            Display.getDisplay(midlet).vibrate(millis);
        }
    }

    /**
     * Each store holds one record: the first save adds record 1 and later saves overwrite it.
     * Nothing is written while b(false) is in effect, and errors are swallowed.
     */
    public static void a(String name, byte[] data) {
        if (!writable) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the store does not exist or record 1 cannot be read.
     */
    public static byte[] a_9(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void b(boolean allowed) {
        writable = allowed;
    }

    public static Image a_12(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the application property named "Option-" followed by n, such as "Option-6" used by e.
     */
    public static String b_5(int n) {
        return midlet.getAppProperty("Option-" + n);
    }

    static void openAddress(String address) {
        try {
            midlet.platformRequest(address);
        } catch (Exception e) {
        }
    }

    public static int a_6() {
        return i.instance().getWidth();
    }

    public static int f_3() {
        return i.instance().getHeight();
    }

    /**
     * Normalises keys so callers compare against digit codes only: 48 to 57 pass through, and the
     * game actions up, down, left, right and fire map to 50, 56, 52, 54 and 53, the codes of keys
     * 2, 8, 4, 6 and 5. Anything else, or a code getGameAction rejects, comes back unchanged.
     */
    public static int a_7(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return keyCode;
        }
        int action;
        try {
            action = i.instance().getGameAction(keyCode);
        } catch (Exception e) {
            return keyCode;
        }
        switch (action) {
            case Canvas.UP:
                return 50;
            case Canvas.DOWN:
                return 56;
            case Canvas.LEFT:
                return 52;
            case Canvas.RIGHT:
                return 54;
            case Canvas.FIRE:
                return 53;
        }
        return keyCode;
    }

    /**
     * Created on first request and reused afterwards.
     */
    public static b a_14() {
        if (portal == null) {
            portal = new b();
        }
        return portal;
    }

    /**
     * Creating the c on first request loads the saved records.
     */
    public static c a_15() {
        if (records == null) {
            records = new c();
        }
        return records;
    }
}
