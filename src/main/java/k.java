/*
 * Draws text with a one-pixel outline: four copies offset left, right, up and down in the outline
 * colour, then the text in the main colour on top. The constructor stores itself in instance, the
 * object other code draws through.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class k {
    static k instance;
    private final Font font;
    private final int outline;
    private final int colour;

    public k(Font font, int outline, int colour) throws IOException {
        this.font = font;
        this.outline = outline;
        this.colour = colour;
        instance = this;
    }

    /**
     * A null textFont falls back to the font given to the constructor.
     */
    void draw(Graphics graphics, String text, int x, int y, int anchor, Font textFont) {
        graphics.setFont(textFont == null ? font : textFont);
        graphics.setColor(outline);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(colour);
        graphics.drawString(text, x, y, anchor);
    }
}
