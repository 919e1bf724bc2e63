/*
 * Drives the menus, the options record, help and statistics screens, the cheat key sequence, the
 * menu object's own navigation and the frame timing of the animation class a. Most tests go
 * through the real key path with the Game driver and wait for state and menu numbers; the
 * navigation and animation tests call methods on objects directly so they can check single steps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

public class MenuTest {
    private Game game;

    @After
    public void stop() throws Exception {
        game.stop();
    }

    @Test
    public void soundPromptYesTurnsSoundOnAndGoesOnThroughSplashAndIntro() throws Exception {
        game = Game.start();
        game.untilMenu(0);
        game.key(Game.FIRE);
        game.untilMenu(1);
        game.key(Game.SOFT_LEFT);
        game.until("splash", () -> game.state() == 2);
        // d.d_3 reads 3 after choosing sound on; toMainMenu picks sound off and it reads 0.
        assertEquals(3, game.call("d.d_3"));
        game.until("intro, after the splash ends by itself", () -> game.state() == 9);
        // Pushes the intro near its end so it finishes within the wait instead of after its full
        // run.
        game.set("DCWall.introPhase", 2);
        game.set("DCWall.introTime", 16900);
        game.untilMenu(2);
    }

    @Test
    public void everyMainMenuItemOpensItsScreenAndEmptySlotsAreSkipped() throws Exception {
        game = Game.toMainMenu(false);
        assertEquals(0, game.call("d.d_3"));
        Object menu = game.menuObject(2);
        // Parallel tables: the item each DOWN reaches, the state it opens and the menu there,
        // where -1 stands for states other than 1, in which menu() returns -1.
        int[] slots = {5, 6, 7, 8, 9, 10, 11};
        int[] states = {1, 5, 1, 6, 4, 1, 1};
        int[] menus = {15, -1, 5, -1, -1, 8, 13};
        for (int n = 0; n < slots.length; n++) {
            game.key(Game.DOWN);
            assertEquals(slots[n], Game.field(menu.getClass(), "d_5").get(menu));
            // Alternates FIRE and the left soft key to show both select an item.
            game.key(n % 2 == 0 ? Game.FIRE : Game.SOFT_LEFT);
            int state = states[n];
            int opened = menus[n];
            game.until("item " + slots[n], () -> game.state() == state && game.menu() == opened);
            game.key(Game.SOFT_RIGHT);
            game.untilMenu(2);
        }
        game.key(Game.DOWN, Game.FIRE);
        game.until("portal screen", () -> game.state() == 8);
        game.key(Game.FIRE);
        game.untilMenu(2);
        // After the portal screen restricted is set; UP then DOWN move between slots 12 and 2 with
        // no slot between.
        assertEquals(true, game.get("DCWall.restricted"));
        game.key(Game.UP);
        assertEquals(12, Game.field(menu.getClass(), "d_5").get(menu));
        game.key(Game.DOWN);
        assertEquals(2, Game.field(menu.getClass(), "d_5").get(menu));
    }

    @Test
    public void exitAsksAndYesEndsTheProgram() throws Exception {
        game = Game.toMainMenu(false);
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(3);
        assertEquals("Quit the game?", game.text(80));
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(2);
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(3);
        game.key(Game.SOFT_LEFT);
        game.until("the MIDlet is destroyed", () -> !game.call("org.microemu.MIDletBridge.getCurrentMIDlet").getClass().getName().equals("DCWallMIDlet"));
    }

    @Test
    public void optionsToggleAndBackSavesTheSettings() throws Exception {
        game = Game.toMainMenu(false);
        game.key(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        game.untilMenu(5);
        // Slot 8 of the options menu holds no text.
        assertNull(game.item(game.menuObject(5), 8));
        game.key(Game.RIGHT);
        game.until("sound on", () -> game.i("d.soundLevel") == 1);
        game.key(Game.DOWN, Game.LEFT, Game.DOWN, Game.FIRE);
        game.until("hints on", () -> (Boolean) game.get("DCWall.hintsEnabled"));
        assertEquals(false, game.call("d.a_5"));
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(2);
        byte[] settings = (byte[]) game.call("d.a_9", "s");
        // Only bytes 3 and 12 of the first 13 in record s are 1 after the sound and hint changes.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1}, java.util.Arrays.copyOf(settings, 13));
    }

    @Test
    public void helpTextsScrollAndBrickPagesTurn() throws Exception {
        game = Game.toMainMenu(false);
        ((boolean[]) game.get("g.a_7"))[4] = true;
        game.key(Game.UP, Game.UP, Game.UP, Game.FIRE);
        game.untilMenu(8);
        game.key(Game.FIRE);
        game.untilMenu(9);
        Object howTo = game.menuObject(9);
        assertEquals(game.text(67), game.item(howTo, 0));
        game.key(Game.DOWN);
        assertTrue((Integer) Game.field(howTo.getClass(), "scroll").get(howTo) > 0);
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(8);
        game.key(Game.DOWN, Game.DOWN, Game.FIRE);
        game.untilMenu(11);
        assertEquals(game.text(8), game.item(game.menuObject(11), 0));
        game.key(Game.RIGHT);
        assertEquals(game.text(5), game.item(game.menuObject(11), 0));
        game.key(Game.RIGHT);
        assertEquals(game.text(8), game.item(game.menuObject(11), 0));
    }

    @Test
    public void aboutAndStatisticsShowTheirTexts() throws Exception {
        game = Game.toMainMenu(false);
        game.set("g.i", 12);
        game.set("g.q", 3);
        game.key(Game.UP, Game.UP, Game.FIRE);
        game.untilMenu(13);
        assertEquals(game.text(78), game.item(game.menuObject(13), 3));
        game.key(Game.SOFT_RIGHT);
        game.untilMenu(2);
        game.key(Game.UP, Game.UP, Game.UP, Game.UP, Game.UP, Game.UP, Game.FIRE);
        game.untilMenu(15);
        Object stats = game.menuObject(15);
        assertEquals("Bricks broken: 12", game.item(stats, 1));
        assertEquals("Levels cleared: 3", game.item(stats, 9));
        assertTrue(game.item(stats, 0).startsWith("Play time: 0h 0m"));
    }

    @Test
    public void cheatShowsItsPopupThenNothingIsSavedAndZeroPauses() throws Exception {
        game = Game.toMainMenu(true);
        // Eight digit keys typed at the main menu of a paid start trigger the cheat popup.
        game.key('7', '4', '6', '4', '7', '6', '6', '4');
        game.until("cheat popup", () -> (Boolean) game.get("DCWall.popupVisible"));
        game.key(Game.FIRE);
        game.until("popup closed", () -> !(Boolean) game.get("DCWall.popupVisible"));
        game.toPlay(false);
        game.key('0');
        game.untilMenu(4);
        // Once the cheat is on, records g and h stay absent even after play starts and 0 pauses.
        assertNull(game.call("d.a_9", "g"));
        assertNull(game.call("d.a_9", "h"));
    }

    @Test
    public void menuNavigationSkipsEmptySlotsWrapsChangesChoicesAndQueuesEachMessageOnce() throws Exception {
        game = Game.toMainMenu(false);
        Object menu = Game.invoke(game.canvas(), "createMenu");
        // Slot 0 is added with 0, 5, 0, slot 1 as an item with id 7 and slot 3 as a three-choice
        // option with id 8; slot 2 stays empty.
        Game.invoke(menu, "a", 0, 5, 0);
        Game.invoke(menu, "a", 1, 0, "item", null, 7);
        Game.invoke(menu, "a", 3, "option", null, new String[]{"a", "b", "c"}, null, 8);
        Game.invoke(menu, "b", 176, 220);
        Game.invoke(menu, "b");
        // Three 56 presses give slots 3, 1, 3: the cursor wraps between the two selectable slots
        // and never stops on 0 or 2.
        int[] downs = {3, 1, 3};
        for (int expected : downs) {
            Game.invoke(menu, "c", 56, 0);
            assertEquals(expected, Game.field(menu.getClass(), "d_5").get(menu));
        }
        Game.invoke(menu, "c", 52, 0);
        Game.invoke(menu, "c", 52, 0);
        // After two 52 presses the option at slot 3 holds choice 1 and one message {1, 8} is
        // queued; reading again gives null.
        assertEquals(1, Game.invoke(menu, "a_4", 3));
        assertArrayEquals(new int[]{1, 8}, (int[]) Game.invoke(menu, "a_3", 0));
        assertNull(Game.invoke(menu, "a_3", 0));
        Game.invoke(menu, "c", 50, 0);
        Game.invoke(menu, "c", 0, 3);
        // Command 0 as type 3 queues {1, 7}, the item's id, and command 5 queues {0, 5}, matching
        // the values slot 0 was added with.
        assertArrayEquals(new int[]{1, 7}, (int[]) Game.invoke(menu, "a_3", 0));
        Game.invoke(menu, "c", 5, 3);
        assertArrayEquals(new int[]{0, 5}, (int[]) Game.invoke(menu, "a_3", 0));
        assertNull(Game.invoke(menu, "a_3", 0));
    }

    @Test
    public void animationsShowAFrameEvery100MillisecondsAndLoopOrStop() throws Exception {
        game = Game.start();
        Object frames = Array.newInstance(game.loader.loadClass("javax.microedition.lcdui.Image"), 3);
        Class<?> animation = game.loader.loadClass("a");
        Object once = animation.getConstructors()[0].newInstance(frames, false);
        Object looping = animation.getConstructors()[0].newInstance(frames, true);
        // Steps add up to 99, 100 and 350 ms, giving frames 0, 1 and 2 at 100 ms each.
        int[] steps = {99, 1, 250};
        int[] expected = {0, 1, 2};
        for (int n = 0; n < steps.length; n++) {
            Game.invoke(once, "a_3", steps[n]);
            Game.invoke(looping, "a_3", steps[n]);
            assertEquals(expected[n], Game.field(animation, "frame").get(once));
        }
        // At 350 ms three frames have passed, so the looping one wraps to 0 while the other stays
        // on its last frame, 2, even after 100 ms more.
        assertEquals(0, Game.field(animation, "frame").get(looping));
        Game.invoke(once, "a_3", 100);
        assertEquals(2, Game.field(animation, "frame").get(once));
    }
}
