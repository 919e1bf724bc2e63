/*
 * Shows a paged screen of headers, optional images and subheaders that the keys turn through.
 * a(String[], ...) stores the arrays, goes to page 0 and clears closed before calling d.d and
 * d.b(5, 1); the key handler then turns pages or closes, and a(int) reports 1 once closed so the
 * caller can leave. The draw method reads the same page index.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class j {
    private static String[] headers;
    private static String[] subheaders;
    private static Image[] images;
    private static int page;
    /**
     * Set only by a command event of type 3, true when that command is 5.
     */
    private static boolean closed;

    public static void a(String[] headers, String[] texts, String[] subheaders, Image[] images) {
        j.headers = headers;
        j.subheaders = subheaders;
        j.images = images;
        page = 0;
        closed = false;
        d.d();
        d.b(5, 1);
    }

    public static int a(int dt) {
        return closed ? 1 : 0;
    }

    public static void a(int key, int type) {
        if (type == 3) {
            closed = key == 5;
            return;
        }
        // Only type 0 presses are mapped through d.a_7; releases give 0 and do nothing.
        int pressed = type == 0 ? d.a_7(key) : 0;
        if (pressed == 52 || pressed == 54) {
            // Adding headers.length keeps the sum non-negative: with 4 pages on page 0, 52 gives
            // (0 + 4 - 1) % 4 = 3 and 54 gives 1.
            page = (page + headers.length + pressed - 53) % headers.length;
        } else if (pressed == 53 && images[page] == null) {
            d.openAddress(d.b_5(5));
        }
    }

    public static void a(Graphics graphics) {
        int width = d.a_6();
        int height = d.f_3();
        k.instance.draw(graphics, headers[page], width / 2, 8, Graphics.TOP | Graphics.HCENTER, null);
        int middle = height / 2;
        if (images[page] != null) {
            graphics.drawImage(images[page], width / 2, middle, Graphics.HCENTER | Graphics.VCENTER);
            // With an image, the subheader goes below it by half the image height plus 4.
            middle += images[page].getHeight() / 2 + 4;
        }
        k.instance.draw(graphics, subheaders[page], width / 2, middle, Graphics.TOP | Graphics.HCENTER, null);
        f.d_2.a(graphics, 4 + f.d_2.b(), height / 2);
        f.e_3.a(graphics, width - 4 - f.e_3.b(), height / 2);
    }
}
