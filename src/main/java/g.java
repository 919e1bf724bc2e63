/*
 * Runs a brick-breaking game entirely in static state. a(w, h) lays out a level and generates its
 * brick grid from the level number, then b(dt) is called each frame: it moves the paddle from the
 * keys recorded by b(eventType, key), keeps the ball on the paddle until k_2 becomes true, and
 * advances a flying ball in slices of at most 4 ms. Ball and paddle x and ball y are pixels times
 * 1024, sines are scaled by 65536, and e() must fill the sine table before any launch. Flags c_3
 * and b_2 report a cleared wall and no lives left.
 */
import java.util.Random;

public class g {
    /**
     * Play state: 1 makes the next a(w, h) take lives and score from DCWall, 2 holds the ball on
     * the paddle, 4 is a ball in flight.
     */
    public static int G;
    /**
     * Milliseconds since the current state began.
     */
    public static int F;
    /**
     * Q counts lives and R the running score.
     */
    public static int Q;
    public static int R;
    public static boolean b_2;
    public static boolean c_3;
    public static boolean j_3;
    public static boolean k_2;
    /**
     * Flags indexed by the PAGES values, with entry 0 set from the start; c() resets them.
     */
    public static boolean[] a_7;
    /**
     * Counters: i bricks broken, j normal, k hard, l bonus and m life bricks, n balls lost, o
     * paddle hits, p one more than the highest level played, s points since a_3.
     */
    public static int i;
    public static int j;
    public static int k;
    public static int l;
    public static int m;
    public static int n;
    public static int o;
    public static int p;
    public static int q;
    public static int r;
    public static int s;
    /**
     * Sound ids passed to d.a: the first for bounces and cracks, the second for a broken brick,
     * the third for a lost ball.
     */
    public static final int[] a_5 = {458753, 458754, 458755};
    public static final int t = 458756;
    static final int NORMAL = 1;
    static final int HARD = 2;
    static final int STEEL = 3;
    static final int BONUS = 4;
    static final int LIFE = 5;
    /**
     * Indexed by brick kind; entry 0 belongs to the empty kind and is not read.
     */
    private static final int[] PAGES = {0, 0, 1, 3, 4, 6};
    private static final int[] HINTS = {0, 8, 9, 14, 3, 4};
    static final int COLUMNS = 8;
    static final int BALL_RADIUS = 3;
    static int[] bricks;
    static boolean[] cracked;
    static int rows;
    static int level;
    static int width;
    static int top;
    static int bottom;
    static int wallTop;
    static int cellWidth;
    static int cellHeight = 10;
    static int paddleX;
    static int paddleY;
    static int paddleWidth = 32;
    /**
     * Fixed point with 10 fraction bits; paddleY is in whole pixels and paddleX is the paddle
     * centre.
     */
    static int ballX;
    static int ballY;
    /**
     * Velocity in 1/1024 pixel per millisecond: speed 110 at level 0 is about 107 pixels per
     * second.
     */
    private static int speedX;
    private static int speedY;
    private static int speed;
    /**
     * Breakable bricks left; steel and empty cells are not counted.
     */
    private static int remaining;
    private static boolean[] kindsPresent = new boolean[6];
    private static boolean left;
    private static boolean right;
    /**
     * 256 steps per full turn, scaled by 65536, so k_2(angle + 64) gives the cosine.
     */
    private static int[] sine;
    private static Random random = new Random();

    static {
        c();
    }

    public static void e() {
        sine = new int[256];
        for (int angle = 0; angle < 256; angle++) {
            sine[angle] = (int) (Math.sin(angle * Math.PI / 128) * 65536);
        }
    }

    public static int k_2(int angle) {
        // Masking wraps any angle, negatives included: -1 reads entry 255.
        return sine[angle & 255];
    }

    public static int b_7() {
        // May be negative, so b_7() % 16 ranges from -15 to 15.
        return random.nextInt();
    }

    public static void c() {
        a_7 = new boolean[22];
        a_7[0] = true;
    }

    public static int a() {
        return s;
    }

    public static void a(int points) {
        R += points;
        s += points;
    }

    /**
     * Clears every counter and the page flags for a new game.
     */
    public static void a_3() {
        i = j = k = l = m = n = o = p = q = r = s = 0;
        c();
    }

    public static void d() {
        left = false;
        right = false;
    }

    public static void b() {
        G = 1;
    }

    public static void c_5(int number) {
        level = number;
    }

    /**
     * Event type 0 presses and any other type releases; 52 and 54 are the normalised left and
     * right codes from d.a_7.
     */
    public static void b(int eventType, int key) {
        if (key == 52) {
            left = eventType == 0;
        }
        if (key == 54) {
            right = eventType == 0;
        }
    }

    public static void a(int screenWidth, int screenHeight) {
        width = screenWidth;
        top = 16;
        wallTop = top + 8;
        // The play area ends above the softkey bar; the paddle sits 10 pixels higher and starts
        // centred, since width << 9 is half the width in fixed point.
        bottom = screenHeight - d.barHeight();
        cellWidth = width / COLUMNS;
        paddleY = bottom - 10;
        paddleX = width << 9;
        // Three rows at level 0, one more every 6 levels, capped at 10 from level 42.
        rows = Math.min(3 + level / 6, 10);
        bricks = new int[rows * COLUMNS];
        cracked = new boolean[bricks.length];
        kindsPresent = new boolean[6];
        remaining = 0;
        // A linear congruential sequence seeded by the level, so a level number always yields the
        // same layout; roll takes high bits into 0 to 99.
        int seed = level * 7919 + 1;
        for (int cell = 0; cell < bricks.length; cell++) {
            seed = seed * 1103515245 + 12345;
            int roll = (seed >>> 16) % 100;
            int row = cell / COLUMNS;
            int kind = NORMAL;
            // Tests run in order: gaps from level 1 on where (row + cell + level) % 7 is 0, steel
            // from level 8 on odd rows and even cells when roll < level, hard when roll < level /
            // 2, bonus at 95 or more, life at 94 from level 3. At level 10, roll 3 on an even row
            // outside a gap gives hard, as 3 < 5.
            if (level > 0 && (row + cell + level) % 7 == 0) {
                kind = 0;
            } else if (level >= 8 && row % 2 == 1 && cell % 2 == 0 && roll < level) {
                kind = STEEL;
            } else if (roll < level / 2) {
                kind = HARD;
            } else if (roll >= 95) {
                kind = BONUS;
            } else if (roll == 94 && level >= 3) {
                kind = LIFE;
            }
            bricks[cell] = kind;
            kindsPresent[kind] = true;
            if (kind != 0 && kind != STEEL) {
                remaining++;
            }
        }
        // Speed grows by 2 per level.
        speed = 110 + level * 2;
        p = Math.max(p, level + 1);
        // Only a level started with G at 1 takes lives and score carried in DCWall's static
        // fields; other levels keep the running Q and R.
        if (G == 1) {
            Q = DCWall.carriedLives;
            R = DCWall.carriedScore;
        }
        waitOnPaddle();
        c_3 = false;
        b_2 = false;
        h.b();
    }

    private static void waitOnPaddle() {
        G = 2;
        F = 0;
        j_3 = true;
        ballX = paddleX;
        // Places the ball above the paddle top, clear by its radius plus one pixel.
        ballY = (paddleY - BALL_RADIUS - 1) << 10;
    }

    public static void b(int dt) {
        F += dt;
        // Each held direction adds dt, so holding both cancels out.
        int move = (left ? -dt : 0) + (right ? dt : 0);
        int half = paddleWidth << 9;
        // 160/1024 pixel per millisecond, about 156 pixels per second, clamped so the whole paddle
        // stays on screen: with width 240 the centre stays between 16 and 224.
        paddleX = Math.max(half, Math.min((width << 10) - half, paddleX + move * 160));
        if (G == 2) {
            ballX = paddleX;
            DCWall.showHint(0);
            // Runs each frame while waiting: marks the page of every brick kind in this level and
            // passes its hint number to DCWall.showHint.
            for (int kind = NORMAL; kind <= LIFE; kind++) {
                if (kindsPresent[kind]) {
                    a_7[PAGES[kind]] = true;
                    DCWall.showHint(HINTS[kind]);
                }
            }
            if (k_2) {
                // Launches within about 21 degrees of straight up; angle 0 gives speedX 0 and
                // speedY -speed.
                int angle = b_7() % 16;
                speedX = speed * k_2(angle) >> 16;
                speedY = -speed * k_2(angle + 64) >> 16;
                G = 4;
                F = 0;
                j_3 = false;
            }
        }
        // Slices of at most 4 ms keep each move short: dt 10 runs 4, 4 and 2. The loop stops once
        // the ball returns to the paddle, the wall is cleared or the game is over.
        for (int time = dt; G == 4 && !c_3 && !b_2 && time > 0; time -= 4) {
            step(Math.min(time, 4));
        }
    }

    /**
     * Handles at most one collision per slice; a bounce reverses the velocity without moving the
     * ball that slice.
     */
    private static void step(int dt) {
        int x = ballX + speedX * dt;
        int y = ballY + speedY * dt;
        int radius = BALL_RADIUS << 10;
        // Walls reflect only a ball moving toward them, so a ball already past an edge is not
        // flipped back and forth.
        if (x < radius && speedX < 0 || x > (width << 10) - radius && speedX > 0) {
            speedX = -speedX;
            d.a(a_5[0], 1);
            return;
        }
        if (y < (top << 10) + radius && speedY < 0) {
            speedY = -speedY;
            d.a(a_5[0], 1);
            return;
        }
        int paddleTop = paddleY << 10;
        // Catches the ball when its bottom crosses the paddle top in this slice and its centre
        // lies within the half-width plus radius.
        if (speedY > 0 && ballY + radius <= paddleTop && y + radius >= paddleTop
                && Math.abs(x - paddleX) <= (paddleWidth << 9) + radius) {
            // The hit offset maps to up to 48 of 256 steps, about 67 degrees: the centre sends the
            // ball straight up, the right end up and to the right.
            int angle = (x - paddleX) * 48 / ((paddleWidth << 9) + radius);
            speedX = speed * k_2(angle) >> 16;
            speedY = -speed * k_2(angle + 64) >> 16;
            o++;
            d.a(a_5[0], 1);
            return;
        }
        // The leading edge is tested vertically first, then horizontally, reversing the matching
        // velocity.
        int cell = brickAt(x, y + (speedY > 0 ? radius : -radius));
        if (cell >= 0) {
            speedY = -speedY;
            hit(cell);
            return;
        }
        cell = brickAt(x + (speedX > 0 ? radius : -radius), y);
        if (cell >= 0) {
            speedX = -speedX;
            hit(cell);
            return;
        }
        ballX = x;
        ballY = y;
        // The ball is lost once it lies wholly below the bottom.
        if (y - radius > bottom << 10) {
            lose();
        }
    }

    /**
     * Converts fixed point to a grid cell; points above the wall, below the last row or outside
     * the columns, and empty cells, give -1.
     */
    private static int brickAt(int x, int y) {
        int column = (x >> 10) / cellWidth;
        int row = ((y >> 10) - wallTop) / cellHeight;
        if (y >> 10 < wallTop || row >= rows || column < 0 || column >= COLUMNS) {
            return -1;
        }
        int cell = row * COLUMNS + column;
        return bricks[cell] == 0 ? -1 : cell;
    }

    private static void hit(int cell) {
        int kind = bricks[cell];
        // Steel only cracks and hard bricks need two hits; the first hit just marks them.
        if (kind == STEEL || kind == HARD && !cracked[cell]) {
            cracked[cell] = true;
            d.a(a_5[0], 1);
            return;
        }
        bricks[cell] = 0;
        i++;
        d.a(a_5[1], 1);
        // Points: normal 10, hard 20, bonus 100, life 10 plus an extra life.
        if (kind == NORMAL) {
            j++;
            a(10);
        } else if (kind == HARD) {
            k++;
            a(20);
        } else if (kind == BONUS) {
            l++;
            a(100);
        } else {
            m++;
            Q++;
            a(10);
        }
        // Clearing the last breakable brick sets c_3, which ends stepping.
        if (--remaining == 0) {
            c_3 = true;
        }
    }

    /**
     * Running out of lives sets b_2 with Q held at 0; otherwise the ball returns to the paddle.
     */
    private static void lose() {
        Q--;
        n++;
        d.a(a_5[2], 1);
        d.vibrate(300);
        DCWall.showHint(1);
        if (Q <= 0) {
            Q = 0;
            b_2 = true;
        } else {
            waitOnPaddle();
        }
    }
}
