/*
 * Checks g's wall, ball, brick and life rules by calling g's methods and setting its fields
 * through the Game reflection helpers while the game itself waits in the main menu. Before each
 * test g.c_5 gets 0, g.a gets a 176 by 220 screen and g.G is set to 4, the same value
 * Game.missBall checks before moving the ball; each test then drives single steps itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The wall-breaking rules of g, run while the game waits in its main menu. */
public class GameRulesTest {
    private Game game;

    @Before
    public void start() throws Exception {
        game = Game.toMainMenu(false);
        game.call("g.c_5", 0);
        game.call("g.a", 176, 220);
        game.set("g.G", 4);
    }

    @After
    public void stop() throws Exception {
        game.stop();
    }

    /**
     * Positions are pixels shifted into the 10-bit fixed point g uses, and g.b runs once with 4 so
     * each call yields the result of one step.
     */
    private void ball(int x, int y, int speedX, int speedY) throws Exception {
        game.set("g.ballX", x << 10);
        game.set("g.ballY", y << 10);
        game.set("g.speedX", speedX);
        game.set("g.speedY", speedY);
        game.call("g.b", 4);
    }

    private void hitBrick(int kind) throws Exception {
        ((int[]) game.get("g.bricks"))[0] = kind;
        // Places the ball in the first column, 13 px below wallTop and moving up, so the step
        // reaches cell 0, which holds the given kind.
        ball(11, game.i("g.wallTop") + 13, 0, -100);
    }

    @Test
    public void levelsGrowFromThreeRowsOfPlainBricksToTenRowsWithHardAndIsolatedSteel() throws Exception {
        // Three rows and only kinds 1 and 4 come from the start() setup with c_5 given 0.
        assertEquals(3, game.i("g.rows"));
        for (int brick : (int[]) game.get("g.bricks")) {
            assertTrue(brick == 1 || brick == 4);
        }
        game.call("g.c_5", 60);
        game.call("g.a", 176, 220);
        assertEquals(10, game.i("g.rows"));
        int[] bricks = (int[]) game.get("g.bricks");
        boolean hard = false;
        boolean steel = false;
        for (int cell = 0; cell < bricks.length; cell++) {
            hard |= bricks[cell] == 2;
            steel |= bricks[cell] == 3;
            if (bricks[cell] == 3) {
                // With eight columns, a steel brick may have no steel neighbour to its right in
                // the same row nor directly below it.
                assertFalse(cell % 8 < 7 && bricks[cell + 1] == 3 || cell + 8 < bricks.length && bricks[cell + 8] == 3);
            }
        }
        assertTrue(hard && steel);
    }

    @Test
    public void aRunStartTakesTheCarriedLivesAndScoreAndALaterLevelKeepsItsOwn() throws Exception {
        game.set("DCWall.carriedLives", 3);
        game.set("DCWall.carriedScore", 700);
        game.call("g.b");
        game.call("g.a", 176, 220);
        assertEquals(3, game.i("g.Q"));
        assertEquals(700, game.i("g.R"));
        assertEquals(true, game.get("g.j_3"));
        game.set("g.Q", 2);
        game.call("g.a", 176, 220);
        assertEquals(2, game.i("g.Q"));
    }

    @Test
    public void theBallBouncesOffWallsAndOffThePaddleByWhereItHits() throws Exception {
        ball(2, 100, -50, -50);
        assertTrue(game.i("g.speedX") > 0);
        ball(100, game.i("g.top") + 3, 50, -50);
        assertTrue(game.i("g.speedY") > 0);
        int paddle = game.i("g.paddleX") >> 10;
        ball(paddle + 12, game.i("g.paddleY") - 3, 0, 100);
        assertTrue(game.i("g.speedY") < 0 && game.i("g.speedX") > 0);
        assertEquals(1, game.i("g.o"));
    }

    @Test
    public void bricksBreakByKindAndTheLastBreakableOneClearsTheLevel() throws Exception {
        game.set("g.bricks", new int[24]);
        game.set("g.cracked", new boolean[24]);
        ((int[]) game.get("g.bricks"))[5] = 3;
        game.set("g.remaining", 4);
        game.set("g.Q", 5);
        hitBrick(1);
        hitBrick(2);
        // Kind 2 survives its first hit and breaks on the second.
        assertEquals(2, ((int[]) game.get("g.bricks"))[0]);
        hitBrick(2);
        hitBrick(3);
        hitBrick(3);
        assertEquals(3, ((int[]) game.get("g.bricks"))[0]);
        ((int[]) game.get("g.bricks"))[0] = 0;
        hitBrick(4);
        assertFalse((Boolean) game.get("g.c_3"));
        hitBrick(5);
        assertEquals(0, ((int[]) game.get("g.bricks"))[0]);
        assertEquals(true, game.get("g.c_3"));
        assertEquals(4, game.i("g.i"));
        int[] byKind = {game.i("g.j"), game.i("g.k"), game.i("g.l"), game.i("g.m")};
        assertEquals("[1, 1, 1, 1]", java.util.Arrays.toString(byKind));
        // Four bricks, one of each breakable kind, together add 140 points, and the lives go from
        // the 5 set above to 6.
        assertEquals(140, game.i("g.R"));
        assertEquals(6, game.i("g.Q"));
    }

    @Test
    public void aLostBallCostsALifeAndTheLastEndsTheGame() throws Exception {
        game.set("g.Q", 2);
        ball(50, game.i("g.bottom") + 10, 0, 100);
        assertEquals(1, game.i("g.Q"));
        // After the first lost ball G is no longer 4, so it is set back to 4 before the second
        // drop, which with one life left sets b_2.
        assertEquals(2, game.i("g.G"));
        assertEquals(1, game.i("g.n"));
        game.set("g.G", 4);
        ball(50, game.i("g.bottom") + 10, 0, 100);
        assertEquals(true, game.get("g.b_2"));
    }
}
