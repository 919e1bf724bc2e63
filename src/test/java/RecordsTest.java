/*
 * Drives the game through the Game harness, pressing keys and waiting for menu ids or states, then
 * reads fields and calls methods by reflection to check the records screen, the more-games pages,
 * the web page screen and what reaches the record stores. Each test builds its own Game, and the
 * @After method stops it. A test that replaces game must therefore stop the old one itself, as the
 * restart test does, or that instance is never stopped.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class RecordsTest {
    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void highScoresShowTheTotalAndTheBestThatGamesReached() throws Exception {
        game = Game.toMainMenu(false);
        game.toPlay(false);
        // The records screen later shows g.s as the total and g.R as the best, so these two values
        // must be in place before the last ball is lost.
        game.set("g.R", 120);
        game.set("g.s", 300);
        game.loseLastBall();
        game.key(Game.SOFT_LEFT);
        game.untilMenu(25);
        game.key(Game.DOWN, Game.FIRE);
        game.untilMenu(2);
        game.key(Game.DOWN, Game.DOWN, Game.FIRE);
        game.until("high scores", () -> game.state() == 5);
        // Reads the menu field of the d.records object by reflection, then checks its first two
        // items as label and value joined by a newline.
        Object menu = Game.field(game.get("d.records").getClass(), "menu").get(game.get("d.records"));
        assertEquals("Total points\n300", game.item(menu, 0));
        assertEquals("Best score\n120", game.item(menu, 1));
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(2);
    }

    @Test
    public void moreGamesPagesTurnAndTheLastOpensTheMoreGamesAddress() throws Exception {
        game = Game.toMainMenu(false);
        game.key(Game.DOWN, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        game.until("more games", () -> game.state() == 6);
        game.key(Game.RIGHT);
        assertEquals(1, game.i("j.page"));
        // From page 1, the two LEFT presses and FIRE end on page 3, the last. That page makes the
        // host open the more-games address.
        game.key(Game.LEFT, Game.LEFT, Game.FIRE);
        assertEquals(3, game.i("j.page"));
        // hostRequests collects what the host was asked to open, so a substring check shows that
        // the address was requested.
        game.until("the host opens the address", () -> game.hostRequests.toString().contains("http://example.com/games"));
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(2);
    }

    @Test
    public void theWebPageScreenOpensItsAddressOnOk() throws Exception {
        game = Game.toMainMenu(false);
        game.key(Game.UP, Game.UP, Game.UP, Game.UP, Game.FIRE);
        game.until("web page", () -> game.state() == 4);
        game.key(Game.SOFT_LEFT);
        game.untilMenu(2);
        // The request is checked only after SOFT_LEFT has returned to menu 2, so the page opens on
        // the OK softkey and not on entering the screen.
        game.until("the host opens the address", () -> game.hostRequests.toString().contains("http://example.com/"));
    }

    @Test
    public void trialModeWritesNothingAfterTheSettingsAndOffersNoSavedRun() throws Exception {
        game = Game.toMainMenu(false);
        game.toPlay(false);
        game.pauseAndClose();
        // With toMainMenu(false), neither store g nor h holds anything after pausing and closing.
        // FIRE then leads straight into play instead of a continue menu.
        assertNull(game.call("d.a_9", "g"));
        assertNull(game.call("d.a_9", "h"));
        game.key(Game.FIRE);
        game.until("play", () -> game.state() == 3);
    }

    @Test
    public void paidProgressSurvivesARestartAndCanBeContinuedOrReset() throws Exception {
        game = Game.toMainMenu(true);
        game.toPlay(false);
        game.set("DCWall.level", 4);
        game.set("g.i", 9);
        game.set("g.s", 500);
        game.pauseAndClose();
        game.stop();
        // The new instance starts on the stores left by the stopped one, which is how the saved
        // g.i of 9 and the score of 500 are read back.
        game = new Game(false, true);
        game.soundPromptToMainMenu();
        assertEquals(9, game.i("g.i"));
        assertArrayEquals(new int[]{500}, (int[]) Game.invoke(game.get("d.records"), "a_4", 0, 1));
        game.key(Game.FIRE);
        // In menu 28 the first entry resumes at level index 4 (level 5), and the second, DOWN then
        // FIRE, starts again at index 0.
        game.untilMenu(28);
        game.key(Game.FIRE);
        game.until("level 5", () -> game.state() == 3 && game.i("g.level") == 4);
        game.pauseAndClose();
        game.key(Game.FIRE);
        game.untilMenu(28);
        game.key(Game.DOWN, Game.FIRE);
        game.until("level 1", () -> game.state() == 3 && game.i("g.level") == 0);
        game.pauseAndClose();
        game.key(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        game.untilMenu(5);
        game.key(Game.UP, Game.UP, Game.FIRE);
        // Menu 18 asks for a confirmation. SOFT_LEFT accepts it, after which g.i reads 0.
        game.untilMenu(18);
        game.key(Game.SOFT_LEFT);
        game.untilMenu(5);
        assertEquals(0, game.i("g.i"));
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(2);
        game.key(Game.UP, Game.UP, Game.UP);
        game.toPlay(false);
        int writes = scoreWrites();
        game.loseLastBall();
        // Losing the last ball must add exactly two modifications to store h.
        assertEquals("the best score and the total, once each", writes + 2, scoreWrites());
    }

    /**
     * The version of a MIDP record store goes up on each modification, so it serves as a write
     * counter. The store is opened without creating it, so it must already exist.
     */
    private int scoreWrites() {
        Object store = game.call("javax.microedition.rms.RecordStore.openRecordStore", "h", false);
        int version = (Integer) Game.invoke(store, "getVersion");
        Game.invoke(store, "closeRecordStore");
        return version;
    }

    @Test
    public void recordsKeepTheHigherValueAndSurviveAReload() throws Exception {
        game = Game.toMainMenu(true);
        Object records = game.call("d.a_15");
        Game.invoke(records, "a", 1, new int[]{50}, null);
        // A lower value of 30 for key 1 leaves the stored 50 in place.
        Game.invoke(records, "a", 1, new int[]{30}, null);
        assertArrayEquals(new int[]{50}, (int[]) Game.invoke(records, "a_4", 1, 1));
        Game.invoke(records, "a", 1, new int[]{80}, null);
        // A fresh instance of class c, loaded through the test's loader, reads the stores again.
        // It sees 80 first, and 0 for the second slot that was never written.
        Object reloaded = game.loader.loadClass("c").getConstructor().newInstance();
        assertArrayEquals(new int[]{80, 0}, (int[]) Game.invoke(reloaded, "a_4", 1, 2));
    }
}
