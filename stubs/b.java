/*
 * Stand-in for the portal, an outside store and ad service that cannot be had here. It is not
 * rebuilt: it answers unpaid (b() is 4, so the game runs in its restricted, that is trial, mode),
 * and only a test's own call may set licence to anything else. Its screen only says that the
 * store is not available.
 */
import javax.microedition.lcdui.Graphics;

public class b {
    static int licence = 4;
    private boolean pressed;

    public int b() {
        return licence;
    }

    public boolean a(int event) {
        if (event != 4) {
            return false;
        }
        pressed = false;
        d.d();
        return true;
    }

    public String a_5() {
        return "Shop";
    }

    public int a_6() {
        return 1;
    }

    public int a_3(int dt) {
        return pressed ? b() : 0;
    }

    public void a(int key, int type) {
        pressed |= type == 0 || type == 3;
    }

    public void a(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, d.a_6(), d.f_3());
        graphics.setColor(0);
        graphics.drawString("Store not available", d.a_6() / 2, d.f_3() / 2, Graphics.BASELINE | Graphics.HCENTER);
    }
}
