/*
 * Loads the brick, paddle, ball, digit and status-strip images and paints the play screen from the
 * wall, paddle, ball, score and lives fields of g. Loading is staged through a_3, which must have
 * run for parts 0 to 3 before the play-screen a(Graphics, int, int) draws, since that method reads
 * bricks, paddle, ball and strip. b() marks when the level banner starts and a() fetches its text.
 * The digit-drawing a lays out a number one character at a time and scales each frame with
 * drawScaled by a factor in 1/256 units.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class h {
    public static Image[][] a_12;
    public static a[] b_5;
    public static a a_8;
    public static a b_2;
    /**
     * Six ids: the first five serve brick kinds 1 to 5 and the sixth the cracked hard brick,
     * matching the index chosen in the paint loop.
     */
    private static final int[] BRICK_IDS = {393217, 393218, 393219, 393220, 393221, 393222};
    private static final int[] BIG_DIGIT_IDS = {393230, 393231, 393232, 393233, 393234, 393235, 393236, 393237, 393238, 393239};
    private static final int[] DIGIT_IDS = {393240, 393241, 393242, 393243, 393244, 393245, 393246, 393247, 393248, 393249};
    private static Image[] bricks;
    private static a paddle;
    private static a ball;
    private static Image strip;
    private static String levelText;
    /**
     * Time from System.currentTimeMillis when b() last ran; the banner shows for 2000 ms after it.
     */
    private static long bannerStart;

    public static void a(int w, int h) {
        // Only slots 0, 1, 3, 4 and 6 of the 22 get image arrays here; the rest stay null.
        a_12 = new Image[22][];
        a_12[0] = a.a(BRICK_IDS[0]);
        a_12[1] = a.a(BRICK_IDS[1]);
        a_12[3] = a.a(BRICK_IDS[2]);
        a_12[4] = a.a(BRICK_IDS[3]);
        a_12[6] = a.a(BRICK_IDS[4]);
        a();
    }

    public static void a() {
        levelText = d.a_13(150);
    }

    public static void b() {
        bannerStart = System.currentTimeMillis();
    }

    public static void a_3(int part) {
        if (part == 0) {
            bricks = a.a(BRICK_IDS);
        } else if (part == 1) {
            b_5 = new a[]{new a(a.a(393226), false), new a(a.a(393227), false)};
            a_8 = new a(a.a(BIG_DIGIT_IDS), false);
        } else if (part == 2) {
            paddle = new a(a.a(393223), false);
            ball = new a(a.a(393224), false);
        } else if (part == 3) {
            b_2 = new a(a.a(DIGIT_IDS), false);
            strip = a.a(393225)[0];
        }
    }

    public static void a(Graphics graphics, int w, int h) {
        graphics.setColor(0x101828);
        graphics.fillRect(0, 0, w, h);
        for (int cell = 0; cell < g.bricks.length; cell++) {
            int kind = g.bricks[cell];
            if (kind != 0) {
                // Kinds start at 1, so kind 1 uses image 0 and kind 5 image 4, while a HARD brick
                // marked cracked uses index 5 instead of its own.
                Image image = bricks[kind == g.HARD && g.cracked[cell] ? 5 : kind - 1];
                // Centres the image in its cell: with cellWidth 22, an image 20 wide and column 3,
                // x = 66 + 1 = 67.
                graphics.drawImage(image, cell % g.COLUMNS * g.cellWidth + (g.cellWidth - image.getWidth()) / 2,
                        g.wallTop + cell / g.COLUMNS * g.cellHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        // paddleX and the ball coordinates are fixed-point with 10 fraction bits and are shifted
        // down to pixels, while paddleY is used as pixels and drawn 3 below.
        paddle.a(graphics, g.paddleX >> 10, g.paddleY + 3);
        ball.a(graphics, g.ballX >> 10, g.ballY >> 10);
        graphics.drawImage(strip, 0, 0, Graphics.TOP | Graphics.LEFT);
        k.instance.draw(graphics, "" + g.R, 2, 1, Graphics.TOP | Graphics.LEFT, null);
        k.instance.draw(graphics, (g.level + 1) + "/61", w / 2, 1, Graphics.TOP | Graphics.HCENTER, null);
        // At most five ball icons are drawn, 9 px apart from w - 6 leftwards, however many lives
        // g.Q holds.
        for (int life = 0; life < Math.min(g.Q, 5); life++) {
            ball.a(graphics, w - 6 - life * 9, 8);
        }
        if (System.currentTimeMillis() - bannerStart < 2000) {
            k.instance.draw(graphics, d.a(levelText, new String[]{"" + (g.level + 1)}), w / 2, h / 2, Graphics.BASELINE | Graphics.HCENTER, null);
        }
    }

    public static void a(Graphics graphics, a digits, int x, int y, int value, int scale, boolean right, boolean centred) {
        String number = "" + value;
        Image image = digits.image();
        // scale is in 1/256 units: 256 keeps size, 512 doubles it, so an 8 px digit at 512 draws
        // 16 px wide.
        int width = image.getWidth() * scale >> 8;
        int height = image.getHeight() * scale >> 8;
        // right puts the last digit's edge at x; otherwise the number is centred, e.g. "120" at 16
        // px each and x 100 starts at 52 or at 76.
        int left = right ? x - number.length() * width : x - number.length() * width / 2;
        int top = centred ? y - height / 2 : y;
        for (int n = 0; n < number.length(); n++) {
            // The digit value 0 to 9 goes to digits.b before image() is read again, so each pass
            // draws the frame for that character.
            digits.b(number.charAt(n) - '0');
            drawScaled(graphics, digits.image(), left + n * width, top, width, height);
        }
    }

    private static void drawScaled(Graphics graphics, Image image, int x, int y, int width, int height) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] scaled = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                // Nearest-neighbour sampling: scaling 8 rows to 16, output row 5 reads source row
                // 5 * 8 / 16 = 2.
                scaled[row * width + column] = source[row * sourceHeight / height * sourceWidth + column * sourceWidth / width];
            }
        }
        // processAlpha is true so transparent source pixels stay transparent.
        graphics.drawRGB(scaled, 0, width, x, y, width, height, true);
    }
}
