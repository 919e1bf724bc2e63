/*
 * Plays frame animations over images loaded by numeric id through a static cache shared by every
 * instance until a_6 clears it. Each instance adds up elapsed milliseconds and moves one frame per
 * 100 ms, then wraps to frame 0 or holds its last frame, and draws the current frame centred on a
 * point.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class a {
    /**
     * Only images that loaded are stored, so a missing id is tried again on each request.
     */
    private static Hashtable cache = new Hashtable();
    private final Image[] frames;
    private final boolean loop;
    private int frame;
    private int time;

    public a(Image[] frames, boolean loop) {
        this.frames = frames;
        this.loop = loop;
    }

    public static Image[] a(int[] ids) {
        Image[] images = new Image[ids.length];
        for (int n = 0; n < ids.length; n++) {
            Integer key = new Integer(ids[n]);
            images[n] = (Image) cache.get(key);
            if (images[n] == null && (images[n] = d.a_12(ids[n])) != null) {
                cache.put(key, images[n]);
            }
        }
        return images;
    }

    public static Image[] a(int id) {
        return a(new int[]{id});
    }

    public static void a_6() {
        cache.clear();
    }

    /**
     * Whole 100 ms steps are used and the rest kept: with three frames, no loop and time 0, dt 250
     * gives frame 2 with 50 ms left, and later calls hold frame 2.
     */
    public void a_3(int dt) {
        for (time += dt; time >= 100; time -= 100) {
            if (frame < frames.length - 1) {
                frame++;
            } else if (loop) {
                frame = 0;
            }
        }
    }

    public void a(Graphics graphics, int x, int y) {
        if (frames[frame] != null) {
            graphics.drawImage(frames[frame], x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public int b() {
        return d() / 2;
    }

    public int d() {
        return frames[frame] == null ? 0 : frames[frame].getWidth();
    }

    /**
     * No range check: the index must lie within the frame array or later draws fail.
     */
    public void b(int frame) {
        this.frame = frame;
    }

    Image image() {
        return frames[frame];
    }
}
