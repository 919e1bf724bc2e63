/*
 * Runs a full-screen Canvas game loop that subclasses fill in through the abstract methods. run
 * starts with lifecycle(2), then each frame measures frameTime, calls update with the frame count
 * and repaints synchronously, sleeping to pace frames about 30 ms apart, until quit is set, when
 * it calls d.midlet.notifyDestroyed. paint lets the subclass draw and then overlays a softkey bar
 * from d.softkeys. Soft-key presses reach keyEvent as type 3 with the command number, other
 * presses as type 0 with the key code, releases as type 1, and hide and show go to lifecycle as 0
 * and 1.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class i extends Canvas implements Runnable {
    /**
     * Set by the constructor, so it refers to the last canvas built.
     */
    private static i instance;
    public boolean quit;
    private long lastFrame;
    /**
     * Milliseconds between the starts of the last two frames; resetFrameTime sets it to 0 and
     * restarts the measure.
     */
    private int frameTime;

    public i() {
        instance = this;
        setFullScreenMode(true);
    }

    public static i instance() {
        return instance;
    }

    public int frameTime() {
        return frameTime;
    }

    public void resetFrameTime() {
        lastFrame = System.currentTimeMillis();
        frameTime = 0;
    }

    public static void idle() {
        Thread.yield();
    }

    public abstract f createMenu();

    public abstract void keyEvent(int keyCode, int eventType);

    public abstract void lifecycle(int mode);

    public abstract String[][] recordLabels();

    public abstract String formatValue(int value);

    public abstract void update(int tick);

    public abstract void paintScreen(Graphics graphics);

    public void run() {
        lifecycle(2);
        for (int frame = 0; !quit; frame++) {
            long now = System.currentTimeMillis();
            // Until resetFrameTime has run, lastFrame is 0 and the first value is the whole
            // current time in milliseconds.
            frameTime = (int) (now - lastFrame);
            lastFrame = now;
            update(frame);
            repaint();
            serviceRepaints();
            try {
                // Sleeps out the rest of 30 ms from the frame start, at least 2 ms: a 12 ms frame
                // sleeps 18, a 40 ms frame sleeps 2.
                Thread.sleep(Math.max(2, 30 - (System.currentTimeMillis() - now)));
            } catch (InterruptedException e) {
            }
        }
        d.midlet.notifyDestroyed();
    }

    protected void paint(Graphics graphics) {
        paintScreen(graphics);
        int left = d.softkeys[0];
        int right = d.softkeys[1];
        // Negative entries mean no command on that side; with neither, no bar is drawn.
        if (left < 0 && right < 0) {
            return;
        }
        int width = getWidth();
        int height = d.barHeight();
        int y = getHeight() - height;
        // Resets the clip to the whole canvas so the bar draws even if paintScreen left a narrower
        // clip.
        graphics.setClip(0, 0, width, getHeight());
        graphics.setColor(0);
        graphics.fillRect(0, y, width, height);
        graphics.setFont(f.a_3);
        graphics.setColor(0xffffff);
        if (left >= 0) {
            drawSoftkey(graphics, left, 2, y, Graphics.LEFT);
        }
        if (right >= 0) {
            drawSoftkey(graphics, right, width - 2, y, Graphics.RIGHT);
        }
    }

    private static void drawSoftkey(Graphics graphics, int command, int x, int y, int side) {
        Image icon = d.softkeyIcons[command];
        if (icon != null) {
            graphics.drawImage(icon, x, y + 1, Graphics.TOP | side);
            // Moves the label past the icon plus a 2 px gap, rightwards on the left side and
            // leftwards on the right.
            x += side == Graphics.LEFT ? icon.getWidth() + 2 : -icon.getWidth() - 2;
        }
        if (d.softkeyLabels[command] != null) {
            graphics.drawString(d.softkeyLabels[command], x, y + 1, Graphics.TOP | side);
        }
    }

    protected void keyPressed(int keyCode) {
        // Key codes -6 and -7 are the left and right soft keys; they become the commands in
        // d.softkeys[0] and [1] when those are 0 or more.
        int command = keyCode == -6 ? d.softkeys[0] : keyCode == -7 ? d.softkeys[1] : -1;
        if (command >= 0) {
            keyEvent(command, 3);
        } else {
            keyEvent(keyCode, 0);
        }
    }

    protected void keyReleased(int keyCode) {
        keyEvent(keyCode, 1);
    }

    protected void hideNotify() {
        lifecycle(0);
    }

    protected void showNotify() {
        lifecycle(1);
    }
}
