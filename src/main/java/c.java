/*
 * Keeps three tables of best values, one slot each, saved as big-endian ints in record store "h".
 * The constructor loads them, and a(table, values, names) raises slots to new maxima and rewrites
 * every table. a(page) builds a menu listing them, which a_3, the key method and the paint method
 * then drive.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class c {
    private final int[][] tables = new int[3][1];
    private f menu;

    public c() {
        byte[] data = d.a_9("h");
        // With no saved store all slots stay 0; data shorter than the tables leaves the unread
        // slots at 0, as reading stops at the caught exception.
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int table = 0; table < tables.length; table++) {
                    for (int slot = 0; slot < tables[table].length; slot++) {
                        tables[table][slot] = in.readInt();
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    public void a(int table, int[] values, String[] names) {
        // Values beyond the table's slot count are ignored, and a lower value never replaces a
        // stored one.
        for (int slot = 0; slot < values.length && slot < tables[table].length; slot++) {
            tables[table][slot] = Math.max(tables[table][slot], values[slot]);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int t = 0; t < tables.length; t++) {
                for (int slot = 0; slot < tables[t].length; slot++) {
                    out.writeInt(tables[t][slot]);
                }
            }
        } catch (IOException e) {
        }
        d.a("h", bytes.toByteArray());
    }

    public int[] a_4(int table, int n) {
        int[] values = new int[n];
        // Slots beyond the table stay 0: n 3 against one slot gives {value, 0, 0}.
        System.arraycopy(tables[table], 0, values, 0, Math.min(n, tables[table].length));
        return values;
    }

    public void a(int page) {
        String[][] labels = i.instance().recordLabels();
        menu = i.instance().createMenu();
        // Each label row must have no more entries than tables[0] has slots, since items are
        // numbered one after another across rows into this many slots.
        menu.a(1, labels.length * tables[0].length, 0);
        menu.a(d.a_13(46), null);
        menu.a(5, 1);
        for (int table = 0, slot = 0; table < labels.length; table++) {
            for (int n = 0; n < labels[table].length; n++) {
                menu.a(slot++, 1, labels[table][n] + "\n" + i.instance().formatValue(tables[table][n]), (Image[]) null, -1);
            }
        }
        menu.b(d.a_6(), d.f_3());
        menu.a();
    }

    public int a_3(int dt) {
        int[] message = menu.a_3(dt);
        // Returns 1 only when the menu posts softkey command 5, which a(page) binds to side 1.
        return message != null && message[0] == 0 && message[1] == 5 ? 1 : 0;
    }

    public void a(int key, int type) {
        menu.c(key, type);
    }

    public void a(Graphics graphics) {
        menu.a(graphics, 0, 0);
    }
}
