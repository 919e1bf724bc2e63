/*
 * Implements a scrolling menu screen over parallel per-slot arrays. a(kind, slots, style)
 * allocates empty slots, the a(idx, ...) overloads fill them, and b(w, h) must then lay them out,
 * wrapping text and computing positions and scroll limits, before painting or moving works. c()
 * turns key events into selection moves or a pending message, a_3(dt) runs key repeat and hands
 * that message out once, and the paint method draws title, items and scroll marks. Messages are
 * {0, command} for softkeys and {1, action} for an activated item; the static animations and c_3
 * are shared by every menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class f {
    /**
     * Value of d_3 that centres the laid-out items vertically in the view.
     */
    public static final int b_3 = 1;
    /**
     * Key code, 50 or 56, currently held for auto-repeat, or 0; being static, it is shared across
     * menus.
     */
    public static int c_3;
    /**
     * Shared animations: a_4 under the selected item, b_2 and c as the upper and lower scroll
     * marks, d_2 and e_3 beside a selected option's value, f on locked items.
     */
    public static a a_4;
    public static a b_2;
    public static a c;
    public static a d_2;
    public static a e_3;
    public static a f;
    public static Font a_3 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final int BACKGROUND = 0x1d3b6e;
    private static final int SELECTABLE = 0;
    private static final int TEXT = 1;
    private static final int OPTION = 2;
    /**
     * Line height as a percentage of the font height.
     */
    public int a = 100;
    public int b_4 = BACKGROUND;
    public int d_3;
    /**
     * Index of the selected slot.
     */
    public int d_5;
    private int style;
    private String title;
    private a titleIcon;
    private int titleMode;
    /**
     * Per-slot type: -1 empty, 0 selectable, 1 text, 2 option; empty slots take no space.
     */
    private int[] types;
    private int[] actions;
    private int[] choice;
    private String[] texts;
    private Image[][] images;
    private a[] icons;
    private String[][] choices;
    private boolean[] locked;
    private final int[] softkeys = {-1, -1};
    /**
     * Pending message, handed out and cleared by a_3.
     */
    private int[] message;
    private Font font;
    private String[][] lines;
    private int[] itemY;
    private int[] itemHeight;
    private int width;
    private int height;
    private int titleHeight;
    private int viewHeight;
    /**
     * Top padding of the item list, 2 or the centring offset; scroll runs from 0 to maxScroll
     * pixels.
     */
    private int offset;
    private int scroll;
    private int maxScroll;
    /**
     * Milliseconds toward the next repeated move; starting at -300 gives a delay before repeating
     * begins.
     */
    private int repeat;

    /**
     * Clears the whole screen with the background colour.
     */
    public static void a(Graphics graphics) {
        graphics.setColor(BACKGROUND);
        graphics.fillRect(0, 0, d.a_6(), d.f_3());
    }

    /**
     * Resets title and softkeys and reallocates every slot array with all types -1; clearing lines
     * stops painting until b(w, h) runs again.
     */
    public void a(int kind, int slots, int style) {
        this.style = style;
        a(null, null, 0);
        types = new int[slots];
        for (int n = 0; n < slots; n++) {
            types[n] = -1;
        }
        actions = new int[slots];
        choice = new int[slots];
        texts = new String[slots];
        images = new Image[slots][];
        icons = new a[slots];
        choices = new String[slots][];
        locked = new boolean[slots];
        softkeys[0] = -1;
        softkeys[1] = -1;
        message = null;
        lines = null;
        b();
    }

    public void a(String title, a icon) {
        a(title, icon, 0);
    }

    /**
     * Mode 1 draws only the icon, centred, and sizes the title bar from the icon height.
     */
    public void a(String title, a icon, int mode) {
        this.title = title;
        titleIcon = icon;
        titleMode = mode;
    }

    public void a(int idx, int type, String text, Image[] images, int action) {
        set(idx, type, text, action);
        // Stored after set, because set clears the image row.
        this.images[idx] = images;
    }

    public void a(int idx, int type, String text, a icon, int action) {
        set(idx, type, text, action);
        icons[idx] = icon;
    }

    /**
     * The choice list must be non-empty, as activation cycles modulo its length, and the stored
     * choice index must stay within it for drawing.
     */
    public void a(int idx, String label, a icon, String[] choices, a[] choiceIcons, int action) {
        set(idx, OPTION, label, action);
        icons[idx] = icon;
        this.choices[idx] = choices;
    }

    /**
     * Clears both image row and icon so only the one the calling overload sets is used.
     */
    private void set(int idx, int type, String text, int action) {
        types[idx] = type;
        texts[idx] = text;
        actions[idx] = action;
        images[idx] = null;
        icons[idx] = null;
    }

    public void e(int idx, int value) {
        choice[idx] = value;
    }

    public int a_4(int idx) {
        return choice[idx];
    }

    /**
     * Enabled 0 locks the item; any other value unlocks it. A locked item can still be selected
     * but does not activate.
     */
    public void d(int idx, int enabled) {
        locked[idx] = enabled == 0;
    }

    public void a(int command, int side) {
        softkeys[side] = command;
    }

    /**
     * Clears the global softkey table first, so a side this menu leaves unset shows no command.
     */
    public void a() {
        d.d();
        for (int side = 0; side < 2; side++) {
            if (softkeys[side] >= 0) {
                d.b(softkeys[side], side);
            }
        }
    }

    public void a(Font font) {
        this.font = font;
    }

    private Font font() {
        return font == null ? a_3 : font;
    }

    /**
     * For example, font height 12 with a at 150 gives 18.
     */
    private int lineHeight() {
        return font().getHeight() * a / 100;
    }

    private boolean selectable(int idx) {
        return types[idx] == SELECTABLE || types[idx] == OPTION;
    }

    /**
     * Scanning downward makes the last match the lowest selectable index; with none, 0 is
     * selected. Scroll returns to the top.
     */
    public void b() {
        d_5 = 0;
        for (int n = types.length - 1; n >= 0; n--) {
            if (selectable(n)) {
                d_5 = n;
            }
        }
        scroll = 0;
    }

    /**
     * Must run after the items are set and before painting or moving, which read the arrays
     * computed here. The bottom reserve is 4 pixels for style 1 and the softkey bar height
     * otherwise.
     */
    public void b(int w, int h) {
        width = w;
        height = h;
        int line = lineHeight();
        titleHeight = 0;
        if (titleMode == 1 && titleIcon != null && titleIcon.image() != null) {
            titleHeight = titleIcon.image().getHeight() + 4;
        } else if (title != null || titleIcon != null) {
            titleHeight = line + 6;
        }
        viewHeight = h - titleHeight - (style == 1 ? 4 : d.barHeight());
        String[][] wrapped = new String[types.length][];
        itemY = new int[types.length];
        itemHeight = new int[types.length];
        int y = 0;
        for (int n = 0; n < types.length; n++) {
            // Moves a selection that points at a non-selectable slot to the first selectable one.
            if (!selectable(d_5) && selectable(n)) {
                d_5 = n;
            }
            itemY[n] = y;
            if (types[n] == TEXT) {
                // Text wraps to the width less 6-pixel margins on each side, and an image row
                // below adds its tallest image plus 4.
                wrapped[n] = wrap(texts[n], font(), w - 12);
                itemHeight[n] = wrapped[n].length * line + 2;
                if (images[n] != null) {
                    itemHeight[n] += rowHeight(images[n]) + 4;
                }
            } else if (types[n] >= 0) {
                // Other used slots are one line tall, at least 16 pixels, plus 2: line height 14
                // gives 18.
                itemHeight[n] = Math.max(line, 16) + 2;
            }
            y += itemHeight[n];
        }
        lines = wrapped;
        // Items totalling 200 pixels in a 150-pixel view allow 50 pixels of scroll.
        maxScroll = Math.max(0, y - viewHeight);
        // Centred mode uses half the spare height: 90 pixels of items in a 150-pixel view start 30
        // pixels down, and overflowing lists start at 0.
        offset = d_3 == b_3 ? Math.max(0, (viewHeight - y) / 2) : 2;
        scroll = Math.min(scroll, maxScroll);
    }

    private static int rowHeight(Image[] row) {
        int h = 0;
        for (int n = 0; n < row.length; n++) {
            if (row[n] != null) {
                h = Math.max(h, row[n].getHeight());
            }
        }
        return h;
    }

    /**
     * Splits at each '\n', then fills lines greedily word by word; a word wider than w gets a line
     * of its own rather than being broken. An empty paragraph yields an empty line and null text
     * yields none.
     */
    private static String[] wrap(String text, Font font, int w) {
        Vector out = new Vector();
        for (int start = 0, end; text != null && start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            for (int at = start, space; at < end; at = space + 1) {
                space = text.indexOf(' ', at);
                if (space < 0 || space > end) {
                    space = end;
                }
                String word = text.substring(at, space);
                String longer = line.length() == 0 ? word : line + " " + word;
                if (font.stringWidth(longer) > w && line.length() > 0) {
                    out.addElement(line);
                    line = word;
                } else {
                    line = longer;
                }
            }
            out.addElement(line);
        }
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    public void c(int keyCode, int eventType) {
        // Event type 3 is a softkey: code 0 acts as a fire press on the selection, other codes
        // post {0, code}.
        if (eventType == 3) {
            if (keyCode == 0) {
                activate(53);
            } else {
                message = new int[]{0, keyCode};
            }
            return;
        }
        int key = d.a_7(keyCode);
        // Type 1 is a release and stops repeat only for the key being repeated; every other type
        // is handled as a press.
        if (eventType == 1) {
            if (key == c_3) {
                c_3 = 0;
            }
        } else if (key == 50 || key == 56) {
            move(key);
            c_3 = key;
            // The move just made counts as the first; a_3 repeats it after the delay.
            repeat = -300;
        } else {
            activate(key);
        }
    }

    /**
     * Does nothing on a non-selectable or locked selection. Options cycle back with 52 and forward
     * with 53 or 54: three choices at index 0 with 52 give (0 + 2) % 3 = 2. Plain items react only
     * to 53. Both post {1, action}.
     */
    private void activate(int key) {
        if (!selectable(d_5) || locked[d_5]) {
            return;
        }
        if (types[d_5] == OPTION) {
            if (key != 52 && key != 53 && key != 54) {
                return;
            }
            int count = choices[d_5].length;
            choice[d_5] = (choice[d_5] + (key == 52 ? count - 1 : 1)) % count;
        } else if (key != 53) {
            return;
        }
        message = new int[]{1, actions[d_5]};
    }

    private void move(int key) {
        int step = key == 50 ? -1 : 1;
        if (selectable(d_5)) {
            do {
                // Adding types.length keeps the index non-negative when stepping back from 0, so
                // selection wraps; the loop ends because the starting slot is selectable.
                d_5 = (d_5 + step + types.length) % types.length;
            } while (!selectable(d_5));
            int top = offset + itemY[d_5];
            // Scrolls just far enough to show the whole item: top 120, height 18 and view 100 from
            // scroll 0 give scroll 38.
            scroll = Math.min(scroll, top);
            scroll = Math.max(scroll, top + itemHeight[d_5] - viewHeight);
        } else {
            // With nothing selectable, up and down scroll by one line.
            scroll += step * lineHeight();
        }
        scroll = Math.max(0, Math.min(scroll, maxScroll));
    }

    public int[] a_3(int dt) {
        if (titleIcon != null) {
            titleIcon.a_3(dt);
        }
        if (c_3 != 0) {
            // After the delay, one move per 100 ms held: repeat -300 plus dt 450 gives one move
            // and 50 ms carried over.
            for (repeat += dt; repeat >= 100; repeat -= 100) {
                move(c_3);
            }
        }
        int[] result = message;
        message = null;
        return result;
    }

    /**
     * Draws nothing until b(w, h) has laid out the items. Style 1 paints a framed box over what is
     * already on screen; other styles clear the screen first.
     */
    public void a(Graphics graphics, int x, int y) {
        if (lines == null) {
            return;
        }
        if (style != 1) {
            a(graphics);
        }
        graphics.translate(x, y);
        graphics.setClip(0, 0, width, height);
        graphics.setColor(b_4);
        graphics.fillRect(0, 0, width, height);
        if (style == 1) {
            graphics.setColor(0xffffff);
            graphics.drawRect(0, 0, width - 1, height - 1);
        }
        Font font = font();
        int line = lineHeight();
        if (titleHeight > 0) {
            if (style == 0) {
                graphics.setColor(0x0b1a33);
                graphics.fillRect(0, 0, width, titleHeight);
            }
            if (titleMode == 1) {
                titleIcon.a(graphics, width / 2, titleHeight / 2);
            } else {
                if (titleIcon != null) {
                    titleIcon.a(graphics, 4 + titleIcon.b(), titleHeight / 2);
                }
                if (title != null) {
                    text(graphics, title, width / 2, (titleHeight - font.getHeight()) / 2, Graphics.HCENTER);
                }
            }
        }
        // Items are clipped to the view between the title bar and the bottom reserve, and shifted
        // by the scroll offset.
        graphics.setClip(0, titleHeight, width, viewHeight);
        for (int n = 0; n < types.length; n++) {
            int top = titleHeight + offset + itemY[n] - scroll;
            if (types[n] == TEXT) {
                for (int l = 0; l < lines[n].length; l++, top += line) {
                    // Each wrapped line is centred within its line height; top advances past the
                    // text, so an image row follows below it.
                    text(graphics, lines[n][l], width / 2, top + (line - font.getHeight()) / 2, Graphics.HCENTER);
                }
                if (images[n] != null) {
                    drawRow(graphics, images[n], top + 2);
                }
            } else if (types[n] >= 0) {
                drawItem(graphics, n, top + itemHeight[n] / 2, font);
            }
        }
        graphics.setClip(0, 0, width, height);
        // Scroll marks show only while more content lies above or below.
        if (scroll > 0) {
            b_2.a(graphics, width / 2, titleHeight + 3);
        }
        if (scroll < maxScroll) {
            c.a(graphics, width / 2, titleHeight + viewHeight - 3);
        }
        // Restores the translation and a full-screen clip for later drawing.
        graphics.translate(-x, -y);
        graphics.setClip(0, 0, d.a_6(), d.f_3());
    }

    /**
     * Centres a row with 4-pixel gaps; the added 4 removes the trailing gap. Widths 20 and 30 in a
     * 100-pixel menu give total 58, left 23, and images at 23 and 47, each centred vertically on
     * the tallest.
     */
    private void drawRow(Graphics graphics, Image[] row, int top) {
        int total = 0;
        for (int n = 0; n < row.length; n++) {
            total += row[n] == null ? 0 : row[n].getWidth() + 4;
        }
        int left = (width - total + 4) / 2;
        int h = rowHeight(row);
        for (int n = 0; n < row.length; n++) {
            if (row[n] != null) {
                graphics.drawImage(row[n], left, top + (h - row[n].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
                left += row[n].getWidth() + 4;
            }
        }
    }

    private void drawItem(Graphics graphics, int n, int centre, Font font) {
        // Text top that centres the font on the item's centre line.
        int textTop = centre - font.getHeight() / 2;
        if (n == d_5) {
            a_4.a(graphics, width / 2, centre);
        }
        int left = 6;
        // An icon's left edge sits at 6 and the text starts 4 pixels past its width.
        if (icons[n] != null) {
            icons[n].a(graphics, left + icons[n].b(), centre);
            left += icons[n].d() + 4;
        }
        if (texts[n] != null) {
            text(graphics, texts[n], left, textTop, Graphics.LEFT);
        }
        // The option value is right-aligned 6 pixels from the edge; when selected, e_3 takes the
        // far right and pushes the value inward, with d_2 just left of the value.
        if (types[n] == OPTION) {
            String value = choices[n][choice[n]];
            int right = width - 6;
            if (n == d_5) {
                e_3.a(graphics, right - e_3.b(), centre);
                right -= e_3.d() + 2;
                d_2.a(graphics, right - font.stringWidth(value) - 2 - d_2.b(), centre);
            }
            text(graphics, value, right, textTop, Graphics.RIGHT);
        }
        if (locked[n]) {
            f.a(graphics, width - 6 - f.b(), centre);
        }
    }

    /**
     * Every string is anchored by its top edge together with the given horizontal anchor.
     */
    private void text(Graphics graphics, String text, int x, int y, int anchor) {
        k.instance.draw(graphics, text, x, y, Graphics.TOP | anchor, font);
    }
}
