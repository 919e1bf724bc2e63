/*
 * Plays the real game end to end through the Game driver, pressing keys while the game's own
 * thread runs. Each test starts fresh at the main menu and goes into play, then checks play
 * fields, hint popups, level clearing, continues and the pause menu; the @After method stops the
 * game so the next test can start anew.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class GameTest {
    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void aNewGameMovesThePaddleLaunchesTheBallAndBreaksBricks() throws Exception {
        game = Game.toMainMenu(false);
        game.toPlay(false);
        int paddle = game.i("g.paddleX");
        game.key(Game.RIGHT);
        assertTrue(game.i("g.paddleX") > paddle);
        game.key(Game.FIRE);
        // Waits until g.i, the broken-brick count, passes 0, which needs the launched ball to
        // reach the wall on its own.
        game.until("a brick breaks", () -> game.i("g.i") > 0);
        assertTrue(game.i("g.R") >= 10);
        assertEquals(5, game.i("g.Q"));
        assertFalse((Boolean) game.get("DCWall.popupVisible"));
    }

    @Test
    public void eachHintShowsOnceAndPlayResumesAfterACountdown() throws Exception {
        game = Game.toMainMenu(false);
        game.toPlay(true);
        game.until("the first hint", () -> (Boolean) game.get("DCWall.popupVisible"));
        assertEquals(game.text(2), game.item(game.get("DCWall.popup"), 0));
        game.key(Game.FIRE);
        assertTrue(game.i("DCWall.countdown") > 0);
        game.until("the normal brick hint", () -> (Boolean) game.get("DCWall.popupVisible"));
        assertEquals(game.text(8), game.item(game.get("DCWall.popup"), 0));
        assertTrue(((boolean[]) game.get("g.a_7"))[4]);
    }

    @Test
    public void aClearedLevelGives1000PointsAndTheNextLevelAndTheLastOneCompletesTheGame() throws Exception {
        game = Game.toMainMenu(false);
        game.toPlay(false);
        // Setting g.c_3 lets the running loop treat the level as cleared: 1000 points and level
        // index 1.
        game.set("g.c_3", true);
        game.until("level 2", () -> game.i("g.level") == 1);
        assertEquals(1000, game.i("g.R"));
        assertEquals(1, game.i("g.q"));
        assertEquals(2, game.i("g.p"));
        // Level index 60 is the last of the 61 the play screen counts, so clearing it leads to
        // menu 23 and then 27.
        game.set("DCWall.level", 60);
        game.set("g.c_3", true);
        game.untilMenu(23);
        game.key(Game.SOFT_LEFT);
        game.untilMenu(27);
    }

    @Test
    public void aLostBallCostsALifeAndTheLastOneOffersContinuesUntilTheyRunOut() throws Exception {
        game = Game.toMainMenu(false);
        game.toPlay(false);
        game.key(Game.FIRE);
        game.missBall();
        assertEquals(4, game.i("g.Q"));
        // R is 50 before the last life goes; after a continue the score is back to 0 and the lives
        // to 5.
        game.set("g.R", 50);
        game.loseLastBall();
        assertEquals(2, game.i("g.n"));
        assertEquals(game.text(82), Game.field(game.menuObject(23).getClass(), "title").get(game.menuObject(23)));
        game.key(Game.SOFT_LEFT);
        game.untilMenu(25);
        assertEquals("Continue (3 left)", game.item(game.menuObject(25), 0));
        game.key(Game.FIRE);
        game.until("play", () -> game.state() == 3);
        assertEquals(5, game.i("g.Q"));
        assertEquals(0, game.i("g.R"));
        // With no continues left the same path ends at menu 26 instead of the continue menu 25.
        game.set("DCWall.continues", 0);
        game.loseLastBall();
        game.key(Game.SOFT_LEFT);
        game.untilMenu(26);
    }

    @Test
    public void pauseAndInterruptionsOpenThePauseMenuAndResumeCountsDown() throws Exception {
        game = Game.toMainMenu(false);
        game.toPlay(false);
        game.key(Game.SOFT_LEFT);
        game.untilMenu(4);
        game.key(Game.FIRE);
        game.until("play", () -> game.state() == 3);
        assertTrue(game.i("DCWall.countdown") > 0);
        // Showing another Displayable and coming back brings up pause menu 4 again, and Close
        // returns to main menu 2.
        game.interrupt();
        game.untilMenu(4);
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(2);
    }
}
