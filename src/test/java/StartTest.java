/*
 * Checks start-up and settings. The language menu's softkey follows the highlighted language, and
 * a chosen language reaches texts and softkeys and can be switched back in the options. Settings
 * survive a restart, and the device helpers for text placeholders, store writes and key mapping
 * behave as expected.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void firstLaunchShowsTheLanguageMenuWithTheHighlightedLanguagesOwnWord() throws Exception {
        game = Game.start();
        game.untilMenu(0);
        assertEquals("Select", game.softkey(0));
        game.key(Game.DOWN);
        // Moving to the second language changes the Select label to that language's word while the
        // menu is still open.
        assertEquals("Auswählen", game.softkey(0));
    }

    @Test
    public void aChosenLanguageShowsEverywhereAndOptionsSwitchesItBack() throws Exception {
        game = Game.toMainMenu(false, 1);
        assertEquals("Ton einschalten?", game.text(119));
        assertEquals("Beenden", game.softkey(1));
        game.key(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        game.untilMenu(5);
        game.key(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        game.untilMenu(6);
        game.key(Game.FIRE);
        game.untilMenu(5);
        // Picking the first entry of menu 6 sets d.c_2 back to 0, and the softkeys return to
        // English at once.
        assertEquals(0, game.call("d.c_2"));
        assertEquals("Back", game.softkey(1));
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(2);
        game.key(Game.DOWN, Game.FIRE);
        game.untilMenu(15);
    }

    @Test
    public void settingsSurviveARestart() throws Exception {
        game = Game.toMainMenu(false, 1);
        game.key(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        game.untilMenu(5);
        game.key(Game.DOWN, Game.RIGHT, Game.DOWN, Game.RIGHT, Game.SOFT_RIGHT);
        game.untilMenu(2);
        game.stop();
        game = new Game(false, false);
        // Once settings are saved, a restart opens menu 1 instead of the language menu 0 that a
        // first launch shows.
        game.untilMenu(1);
        assertEquals(1, game.call("d.c_2"));
        assertEquals(0, game.call("d.d_3"));
        assertEquals(false, game.call("d.a_5"));
        assertEquals(true, game.get("DCWall.hintsEnabled"));
    }

    @Test
    public void deviceTextsRecordsAndKeys() throws Exception {
        game = Game.start();
        game.untilMenu(0);
        // Placeholders in a text are filled in order from the array, as in 1, 2 and 5 becoming
        // hours, minutes and seconds.
        assertEquals("Continue (3 left)", game.call("d.a", game.text(54), new String[]{"3"}));
        assertEquals("Play time: 1h 2m 5s", game.call("d.a", game.text(101), new String[]{"1", "2", "5"}));
        assertNull(game.text(9999));
        assertNull(game.text(-2));
        // With d.b(false), writes through d.a are dropped and the read gives null. After
        // d.b(true), the same write is stored and read back.
        game.call("d.b", false);
        game.call("d.a", "x", new byte[]{7});
        assertNull(game.call("d.a_9", "x"));
        game.call("d.b", true);
        game.call("d.a", "x", new byte[]{7});
        assertArrayEquals(new byte[]{7}, (byte[]) game.call("d.a_9", "x"));
        int[] keys = {'2', Game.UP, Game.DOWN, Game.LEFT, Game.RIGHT, Game.FIRE, Game.SOFT_LEFT};
        // Direction and fire keys map to the character codes of digits 2, 8, 4, 6 and 5. The digit
        // key 2 stays 50 and the soft key passes through unchanged.
        int[] mapped = {50, 50, 56, 52, 54, 53, Game.SOFT_LEFT};
        for (int n = 0; n < keys.length; n++) {
            assertEquals(mapped[n], game.call("d.a_7", keys[n]));
        }
    }
}
