/*
 * Shows a two-line dialog with a text and the address from app property Option-6; a(int) returns 1
 * once softkey command 1 or 5 arrives, opening the address first for command 1. a(String) must run
 * first, because the others use the menu it builds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class e {
    private static f menu;
    private static String address;

    public static void a(String text) {
        address = d.b_5(6);
        menu = i.instance().createMenu();
        menu.a(1, 2, 0);
        menu.a(d.a_13(143), null);
        menu.a(0, 1, text, (Image[]) null, -1);
        menu.a(1, 1, address, (Image[]) null, -1);
        menu.a(1, 0);
        menu.a(5, 1);
        menu.b(d.a_6(), d.f_3());
        menu.a();
    }

    public static int a(int dt) {
        int[] message = menu.a_3(dt);
        if (message == null || message[0] != 0) {
            return 0;
        }
        if (message[1] == 1) {
            d.openAddress(address);
        }
        return message[1] == 1 || message[1] == 5 ? 1 : 0;
    }

    public static void a(int key, int type) {
        menu.c(key, type);
    }

    public static void a(Graphics graphics) {
        menu.a(graphics, 0, 0);
    }
}
