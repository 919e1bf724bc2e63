/*
 * Drives the application's screen flow as a state machine over shared static fields. update(int)
 * throttles ticks, applies queued state and menu changes, and dispatches to the current state.
 * keyEvent(int,int) routes input to a modal popup or to that state, and paintScreen(Graphics)
 * draws it. State 0 is a staged loader chosen by loadingMode, and state 1 shows one of 36 menu
 * slots whose ids come back through updateMenu. State 7 saves settings before moving on, state 8
 * defers to the portal object and then resumes a target kept in flags[6] and flags[7], and state 9
 * plays a timed intro. Records "g" and "s" must be read in the order written.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State changes are never applied at once. setState and openMenu only record nextState and
 * pendingMenu, and update(int) applies them at the start of the next tick, so handlers running
 * mid-tick always see a consistent state.
 */
public class DCWall extends i {
    /**
     * Holds -1 when nothing is queued. setState and openMenu overwrite it, so within one tick the
     * last request wins; applyPendingState then runs the entry steps for it and resets it to -1.
     */
    private static int nextState;
    /**
     * Within this class only applyPendingState assigns it, by committing nextState; the switches
     * in update, keyEvent and paintScreen all branch on it.
     */
    public static int state;
    /**
     * Picks the step table updateLoading follows while state is 0: 0 for startup, 2 for game
     * resources, 4 for intro setup and 5 for writing every record; 3 does nothing. paintLoading
     * also uses 0 to choose its colour scheme.
     */
    private static int loadingMode;
    private static boolean skipSettingsSave = false;
    /**
     * Indexed by menu id. buildBaseMenus allocates 36 slots and fills 0, 1 and 34, buildMenus
     * fills most of the rest, and slots never built stay null.
     */
    private static f[] menus;
    /**
     * Target of the back command (id 5) in handleMenuCommand; slots that buildMenus never sets
     * keep the default 0.
     */
    private static int[] parentMenus;
    /**
     * Holds -1 when no menu switch is queued; applyPendingMenu consumes it only once state is 1.
     */
    private static int pendingMenu;
    public static int menu;
    /**
     * Single dialog shared by showHint and checkCheat. While popupVisible is true, update only
     * advances the popup and returns, and keyEvent sends every key to it.
     */
    private static f popup;
    private static boolean popupVisible = false;
    /**
     * Top-left corner for drawing the popup, recomputed by layoutPopup each time it is shown.
     */
    private static int popupX = 0;
    private static int popupY = 0;
    private static a[] icons;
    /**
     * Resource ids for the icons array. loadGraphics builds one icon per entry in the same order,
     * and the menu builders pick icons by index, so reordering shifts every menu's icons.
     */
    private static final int[] ICON_IDS;
    private static Image[] splashImages;
    /**
     * Key mask. In state 3 a press of mapped key 52, 54, 50, 56 or 53 sets bit 1, 2, 4, 8 or 16,
     * and the release clears it. In states 2, 9 and 10 any non-zero value ends the screen early.
     */
    private static int keyBits;
    private static c scores;
    private static b portal;
    /**
     * Set when state 8 is entered from startup or after action 100. When state 8 ends, buildMenus
     * runs once and the flag is cleared.
     */
    private static boolean rebuildMenus;
    private static int splashTime;
    /**
     * Cross-call slots: [0] is a 0/1/2 marker tested before the d.a(65551, ...) calls, [1] is
     * loader and saver progress in percent, and [2] is non-zero to skip menu 0 at startup. [3]
     * marks settings changed but unsaved, [4] and [5] are the state and menu saveThen goes to, and
     * [6] and [7] are the state and menu that state 8 resumes.
     */
    private static int[] flags;
    /**
     * True when portal.b() at menu build, or the value portal.a_3 returns when state 8 ends,
     * equals 4. It drops item 8 from menu 5, swaps a game-over label, suppresses the continue
     * prompt in startGame, and is passed negated to d.b after each settings save.
     */
    private static boolean restricted;
    /**
     * -1 until a mode is chosen; action 201 sets 2. Modes 1 and 2 get the score display, game-over
     * text and first-time hint prompt. Mode 2 also uses continues, carried lives and score, and
     * the highscore check.
     */
    public static int gameMode;
    public static int d_4;
    /**
     * While true, starting a game in mode 1 or 2 opens the hint prompt menu 19 first. Any command
     * given in that menu clears it, and resetProgress sets it again.
     */
    private static boolean firstTime;
    private static boolean hintsEnabled;
    /**
     * False until loader mode 2 reaches 100. A request for state 3 before that is rerouted through
     * the loader by applyPendingState.
     */
    private static boolean gameLoaded;
    /**
     * Incremented on each tick where g.c_3 is set in state 3. Reaching 61 ends the run, and the
     * game-over menus only offer continues below 61.
     */
    public static int level;
    /**
     * Set to 4 for a new run. It drops by one each time a mode 2 run ends and when startGame finds
     * carriedLives at 0. While it is above 0 and the level is below 61, the continue menu is
     * offered.
     */
    private static int continues;
    public static int difficulty;
    public static int g_4;
    /**
     * Milliseconds left before play resumes. update subtracts each dtick even past zero, and while
     * the value is positive the state 3 logic is skipped and paintScreen draws the seconds left.
     */
    private static int countdown;
    /**
     * Current page of help menu 11 within PAGE_TEXT_IDS. keyEvent wraps it at both ends and skips
     * pages without text or whose g.a_7 entry is false.
     */
    private static int pageIndex;
    /**
     * Page i shows text d.a_13(PAGE_TEXT_IDS[i]) with image h.a_12[i], and is offered only when
     * g.a_7[i] is true.
     */
    private static final int[] PAGE_TEXT_IDS;
    private static a menuAnimation;
    private static Image titleImage;
    private static a leftArrow;
    private static a rightArrow;
    private static Image[] promoImages;
    /**
     * Set by action 108. The next entry into state 3 then starts the 3000 ms countdown, calls
     * d.a(g.t, -1) instead of d.b(), and skips the mode 2 new-level setup; applyPendingState
     * clears it.
     */
    private static boolean resumeGame;
    private static int hintCount;
    private static final int[] HINT_TEXT_IDS;
    private static boolean[] hintsShown;
    /**
     * Milliseconds of accepted ticks since start, not saved; paintScore derives its pulse phase
     * from it.
     */
    private static int elapsed;
    /**
     * Milliseconds spent in state 3 across sessions; saved in record "g" and shown by buildStats.
     */
    private static int playTime;
    public static int h_4;
    public static int i_3;
    /**
     * Set by updateHighscore when a mode 2 score beats the stored best. It selects the game-over
     * text and makes paintScore pulse.
     */
    private static boolean highscoreAchieved;
    /**
     * Snapshot of g.Q and g.R taken when a fresh mode 2 level starts. Action 214 restores them
     * into g, record "g" saves them, and a new run resets them to 5 lives and 0 score.
     */
    public static int carriedLives;
    public static int carriedScore;
    public static int l;
    public static boolean cheatActive;
    private static int cheatCode;
    /**
     * Logo particle offsets and velocities in 16.16 fixed point. initIntro allocates 54 slots and
     * gives velocities to the first 27, and paintIntro reads one slot per logo cell.
     */
    private static int[] partX;
    private static int[] partY;
    private static int[] partVX;
    private static int[] partVY;
    private static final int[] STRIPE_COLORS;
    /**
     * Percentages of the screen height, summing to 100. initIntro turns them into the top edges in
     * stripeY, and STRIPE_COLORS gives each stripe's 0xRRGGBB colour.
     */
    private static final int[] STRIPE_HEIGHTS;
    private static int[] stripeY;
    /**
     * Added, together with a per-row term, to each colour channel in stripeColor; updateIntro
     * raises it to 64 and lowers it back to 0.
     */
    private static int colorBoost;
    /**
     * Milliseconds since the intro started; all intro timing reads it.
     */
    private static int introTime;
    /**
     * 0 until 7000 ms, 1 until 10000 ms, 2 until 16000 ms, then 3. Clouds draw in phases 0 and 1,
     * the particle burst and introAnimation in phase 2, and the logo from 1500 ms in every phase
     * but 3.
     */
    private static int introPhase;
    private static a introAnimation;
    /**
     * Five clouds, each with a 16.16 fixed-point position, width, length, an angle fed to g.k_2,
     * and remaining life in ms that counts down at twice real speed.
     */
    private static int[] cloudX;
    private static int[] cloudY;
    private static int[] cloudWidth;
    private static int[] cloudLength;
    private static int[] cloudAngle;
    private static int[] cloudLife;
    /**
     * Lock table read by updateLockedItems when menu 20 opens; a true entry passes 0 for its
     * mapped item.
     */
    private static boolean[] lockedItems;
    /**
     * Set by lifecycle(0). update turns it into the pause menu once loading is over, or drops it
     * outside state 3.
     */
    private static boolean paused;
    /**
     * Time of the latest update call. lastTickTime only advances when a tick is accepted, so dtick
     * measures the real gap between processed ticks.
     */
    public static long tickTime;
    public static long lastTickTime;
    /**
     * While true, update postpones applying paused, and paintLoading uses its alternate colours.
     */
    private static boolean suspended;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        ICON_IDS = new int[]{65582, 131117, 131107, 65586, 131096, 131098, 131081, 65568, 131087, 131132, 131093, 131085,
                131091, 131073, 131104, 131106, 65570, 131130, 65566, 131095, 327686, 327686, 327684, 327692, 327682,
                327688, 327690, 65586};
        flags = new int[8];
        restricted = false;
        gameMode = -1;
        d_4 = 0;
        firstTime = true;
        hintsEnabled = false;
        difficulty = -1;
        g_4 = 1;
        countdown = 0;
        pageIndex = 0;
        PAGE_TEXT_IDS = new int[]{8, 10, -1, 41, 5, 12, 7, 16, 20, 18, 26, 22, 14, -2, 24, 32, 34, 36, 38, 43, 28, 30};
        // Fixes the size of hintsShown and the number of hint bytes written to and read from
        // record "s".
        hintCount = 34;
        // Indexed by the hint id passed to showHint. It must have hintCount (34) entries, because
        // saveSettings and loadSettings write and read exactly hintCount flags.
        HINT_TEXT_IDS = new int[]{2, 3, -2, 5, 7, 26, 16, 12, 8, 10, 20, 22, -2, -2, 41, -2, -2, 18, 14, -2, 24, 32, 34, 36, 38,
                -2, 43, 28, 30, -2, -2, -2, -2, -2};
        hintsShown = new boolean[hintCount];
        h_4 = 0;
        highscoreAchieved = false;
        carriedLives = 5;
        l = 5;
        cheatActive = false;
        STRIPE_COLORS = new int[]{31904, 39110, 572917, 9233663, 572917, 39110};
        STRIPE_HEIGHTS = new int[]{16, 34, 13, 1, 24, 12};
        cloudX = new int[5];
        cloudY = new int[5];
        cloudWidth = new int[5];
        cloudLength = new int[5];
        cloudAngle = new int[5];
        cloudLife = new int[5];
        lockedItems = null;
    }

    public final f createMenu() {
        return new f();
    }

    /**
     * Must run before any showPopup call, which uses popup without a null check; updateLoading
     * does it at startup progress 40.
     */
    private static void createPopup() {
        popup = new f();
        popup.a(2, 1, 1);
        popup.b_4 = 0;
    }

    /**
     * Music is stopped while the popup is open. It is restarted in keyEvent(int,int) when the
     * popup is dismissed.
     */
    private static void showPopup(String text) {
        // Sets popupVisible first, so showHint calls made while this text is up are refused. A
        // second call replaces the text and layout rather than stacking.
        popupVisible = true;
        d.d();
        popup.a(0, 1, text, (Image[]) null, -1);
        layoutPopup();
        popup.a();
        d.b(1, 0);
    }

    /**
     * Sizes the popup to 5/6 of the width and 3/5 of the height and centres it; the minus binds
     * before the shift. Example: a 176 by 208 screen gives a 146 by 124 popup at (15, 42).
     */
    private static final void layoutPopup() {
        int width = d.a_6();
        int height = d.f_3();
        int popupWidth = width * 5 / 6;
        int popupHeight = height * 3 / 5;
        popupX = width - popupWidth >> 1;
        popupY = height - popupHeight >> 1;
        popup.b(popupWidth, popupHeight);
    }

    /**
     * Each hint id shows at most once until action 111 or resetProgress clears hintsShown. If a
     * popup is already up or hints are off, nothing is recorded, so the same id can still appear
     * later. optId must lie within 0 to hintCount - 1.
     */
    public static void showHint(int optId) {
        if (!hintsShown[optId] && !popupVisible && hintsEnabled) {
            g.d();
            showPopup(d.a_13(HINT_TEXT_IDS[optId]));
            hintsShown[optId] = true;
        }
    }

    /**
     * With a popup up, only dismissal or popup input is handled; otherwise the current state gets
     * the event. In every case presses feed cheatCode.
     */
    public final void keyEvent(int keyCode, int eventType) {
        if (popupVisible) {
            // Dismisses on event type 3 with code 1, or on a press whose mapped key is 53.
            if (eventType == 3 && keyCode == 1 || eventType == 0 && d.a_7(keyCode) == 53) {
                popupVisible = false;
                d.d();
                if (state == 3) {
                    d.b(9, 0);
                    if (g.j_3 && gameMode != 2) {
                        d.b(14, 0);
                    }
                } else if (state == 1) {
                    menus[menu].a();
                }
                // After dismissal play waits 3000 ms, and resetTimer keeps the time the popup was
                // up out of the next dtick.
                startCountdown(3000);
                resetTimer();
            } else {
                // Every other event goes to the popup.
                popup.c(keyCode, eventType);
            }
        } else {
            switch (state) {
                case 1: {
                    // Any key in menu state raises flags[0] from 0 to 1.
                    if (flags[0] == 0) {
                        flags[0] = 1;
                    }
                    menus[menu].c(keyCode, eventType);
                    if (menu == 11 && eventType == 0) {
                        int key = d.a_7(keyCode);
                        String pageText = null;
                        // Steps the page by -1 for 52 and +1 for 54, wraps, and repeats until a
                        // page has text and g.a_7 allows it. Example with 22 pages: 52 at index 0
                        // goes to 21, and if g.a_7[21] is false, on to 20.
                        do {
                            switch (key) {
                                case 52: {
                                    pageIndex--;
                                    break;
                                }
                                case 54: {
                                    pageIndex++;
                                    break;
                                }
                            }
                            if (pageIndex < 0) {
                                pageIndex = PAGE_TEXT_IDS.length - 1;
                            }
                            if (pageIndex > PAGE_TEXT_IDS.length - 1) {
                                pageIndex = 0;
                            }
                            pageText = d.a_13(PAGE_TEXT_IDS[pageIndex]);
                        } while (pageText == null || !g.a_7[pageIndex]);
                        // Rebuilds menu 11 only when the key actually moved the page.
                        if (key == 52 || key == 54) {
                            updatePage();
                        }
                    }
                    // On menu 0, each key passes the second column of the d.a_10() row indexed by
                    // the menu's d_5 to d.a.
                    if (menu == 0) {
                        d.a(0, d.a_10()[menus[menu].d_5][1]);
                    }
                    break;
                }
                case 2:
                case 10: {
                    if (eventType == 0) {
                        // Any press in a splash state sets keyBits, which updateSplash treats as a
                        // request to end it.
                        keyBits = 16;
                    }
                    updateSplash(state);
                    break;
                }
                case 3: {
                    if (eventType == 0) {
                        int key = d.a_7(keyCode);
                        switch (key) {
                            case 50: {
                                keyBits |= 4;
                                break;
                            }
                            case 52: {
                                keyBits |= 1;
                                break;
                            }
                            case 53: {
                                // While the countdown runs, a 53 press only cancels it and
                                // returns, so neither keyBits, g.b nor the later checks see that
                                // press.
                                if (countdown > 0) {
                                    countdown = 0;
                                    return;
                                }
                                keyBits |= 16;
                                break;
                            }
                            case 54: {
                                keyBits |= 2;
                                break;
                            }
                            case 56: {
                                keyBits |= 8;
                                break;
                            }
                        }
                        g.b(eventType, key);
                    }
                    // Releases clear the bits the presses set and are also forwarded to g.b.
                    if (eventType == 1) {
                        int key = d.a_7(keyCode);
                        switch (key) {
                            case 50: {
                                keyBits &= ~4;
                                break;
                            }
                            case 52: {
                                keyBits &= ~1;
                                break;
                            }
                            case 53: {
                                keyBits &= ~16;
                                break;
                            }
                            case 54: {
                                keyBits &= ~2;
                                break;
                            }
                            case 56: {
                                keyBits &= ~8;
                                break;
                            }
                        }
                        g.b(eventType, key);
                    }
                    if (eventType == 3 || eventType == 0) {
                        // Code 9 queues pause menu 4. Code 14 or a 53 press sets g.k_2 when g.j_3
                        // holds, and calls d.d() and d.b(9, 0) again.
                        if (keyCode == 9) {
                            openMenu(4);
                        } else if (keyCode == 14 || (eventType == 0 && d.a_7(keyCode) == 53)) {
                            if (g.j_3) {
                                g.k_2 = true;
                            }
                            d.d();
                            d.b(9, 0);
                        }
                    }
                    break;
                }
                case 4: {
                    // The e and j handlers run only when d.b_5(6) or d.b_5(5) is non-null, the
                    // same checks that decide whether menu 2 offers actions 105 and 104.
                    if (d.b_5(6) != null) {
                        e.a(keyCode, eventType);
                    }
                    break;
                }
                case 5: {
                    scores.a(keyCode, eventType);
                    break;
                }
                case 6: {
                    if (d.b_5(5) != null) {
                        j.a(keyCode, eventType);
                    }
                    break;
                }
                case 8: {
                    portal.a(keyCode, eventType);
                    break;
                }
                case 9: {
                    // In the intro, event type 3 or a 53 press sets keyBits, which updateIntro
                    // treats as a skip.
                    if (eventType == 3 || (eventType == 0 && d.a_7(keyCode) == 53)) {
                        keyBits |= 1;
                    }
                    break;
                }
            }
        }
        if (eventType == 0) {
            // remember the last eight key presses as hex digits
            cheatCode <<= 4;
            cheatCode |= (keyCode & 0x0f);
        }
        // Once the cheat is active, key 48 acts like an interrupt: it runs lifecycle(0), which
        // pauses the game.
        if (cheatActive && keyCode == 48) {
            lifecycle(0);
        }
    }

    /**
     * This fires once. cheatActive stays set, and from then on scores and progress are never saved.
     */
    private static void checkCheat() {
        // Evaluated from update each tick after the popup check, so it never fires while a popup
        // is open. On a match, cheatCode is cleared before the popup is shown.
        if (cheatCode == 1952740964 && !cheatActive) {
            cheatCode = 0;
            cheatActive = true;
            showPopup(d.a_13(108));
        }
    }

    /**
     * Handles the mode codes. 2 resets the timer and starts startup loading. 0 zeroes f.c_3 in
     * states 1, 5 and 6 or under a popup, then sets paused. 1 calls portal.a(7) and resets the
     * timer so the gap is not counted as one huge dtick. 5 enters state 8 with menu 2 as the
     * resume target. Other codes do nothing.
     */
    public final void lifecycle(int mode) {
        if (mode == 2) {
            resetTimer();
            loadingMode = 0;
            setState(0);
        } else if (mode == 0) {
            if (state == 5 || state == 6) {
                f.c_3 = 0;
            }
            flags[0] = 0;
            if (state == 1) {
                f.c_3 = 0;
            }
            if (popupVisible) {
                f.c_3 = 0;
            }
            g.d();
            paused = true;
        } else if (mode == 1) {
            if (portal != null) {
                portal.a(7);
            }
            resetTimer();
        } else if (mode == 5) {
            setState(8);
            flags[6] = 1;
            flags[7] = 2;
        }
    }

    /**
     * Opens pause menu 4 only from state 3 with no popup; in other states update clears the
     * pending pause without acting on it.
     */
    private static final void pauseGame() {
        if (state == 3 && !popupVisible) {
            openMenu(4);
        }
    }

    /**
     * Two one-entry label rows built from text ids 96 and 97.
     */
    public final String[][] recordLabels() {
        return new String[][]{{d.a_13(96)}, {d.a_13(97)}};
    }

    public final String formatValue(int value) {
        return "" + value;
    }

    /**
     * Fills game-over menus 23 and 25, submitting scores first unless the cheat is active. In mode
     * 2 one continue is spent before its label is built, so 4 continues show as 3. Carried score
     * and lives are then reset, so continuing afterwards restores 0 and 5.
     */
    private static final void buildGameOverMenus() {
        if (!cheatActive) {
            submitScores();
        }
        if (gameMode == 1 || gameMode == 2) {
            if (highscoreAchieved) {
                menus[23].a(d.a_13(82), null);
            } else {
                menus[23].a(d.a_13(81), null);
            }
            menus[23].a(0, 1, "", (Image[]) null, -1);
        }
        menus[23].b(d.a_6(), d.f_3());
        menus[25].a(0, 2, 0);
        menus[25].a(d.a_13(53), null);
        if (gameMode == 2) {
            continues--;
            menus[25].a(0, 0,
                    d.a(d.a_13(54), new String[]{"" + continues}),
                    icons[1], 211);
        } else {
            menus[25].a(0, 0, d.a_13(56), icons[1], 211);
        }
        // The second entry of menu 25 uses text 58 instead of 57 when restricted; both variants
        // send action 210.
        if (restricted) {
            menus[25].a(1, 0, d.a_13(58), icons[6], 210);
        } else {
            menus[25].a(1, 0, d.a_13(57), icons[6], 210);
        }
        menus[25].a(0, 0);
        menus[25].b(d.a_6(), d.f_3());
        if (gameMode == 2) {
            carriedScore = 0;
            carriedLives = 5;
        }
    }

    public static void startCountdown(int millis) {
        countdown = millis;
    }

    /**
     * Each tick performs the step for the current flags[1] value, then advances it. The value is
     * read before the increment, so the first call only moves 0 to the first step, and each step
     * runs on its own tick. The step at 100 queues a state change that leaves state 0 on the next
     * tick.
     */
    private static void updateLoading() {
        int progress = flags[1];
        switch (loadingMode) {
            case 0: {
                if (progress != 0) {
                    // Startup order matters. Settings load before any menu is built, so option
                    // toggles show stored values. Graphics load before buildBaseMenus, which uses
                    // titleImage and icons. createPopup at 40 precedes any hint.
                    if (progress == 20) {
                        loadSplash();
                        loadSettings();
                        loadGraphics();
                        registerLabels();
                        g.e();
                        g.c();
                    } else if (progress == 40) {
                        loadSounds();
                        createPopup();
                        loadGame();
                    } else if (progress == 60) {
                        h.a(d.a_6(), d.f_3());
                    } else if (progress == 80) {
                        buildBaseMenus();
                        buildMenus();
                    } else if (progress == 100) {
                        // openMenu(2) here only resets menu 2; each branch below queues its own
                        // target and replaces it. Menu 0 is shown only when d.a_10() has several
                        // rows and flags[2] is 0. Otherwise portal.a(2) can detour through state
                        // 8, which then opens menu 1 and rebuilds the menus.
                        openMenu(2);
                        if (d.a_10().length > 1 && flags[2] == 0) {
                            openMenu(0);
                        } else if (portal.a(2)) {
                            flags[7] = 1;
                            flags[6] = 1;
                            setState(8);
                            rebuildMenus = true;
                        } else {
                            openMenu(1);
                        }
                        keyBits = 0;
                    }
                }
                flags[1] = Math.min(100, flags[1] + 20);
                break;
            }
            case 2: {
                if (progress != 0) {
                    // Steps 20, 60 and 80 call h.a_3 with progress / 20 - 1, giving 0, 2 and 3.
                    // Step 40 is skipped, and 100 marks the game loaded and queues state 3.
                    if (progress > 0 && progress <= 80) {
                        if (progress != 40) {
                            h.a_3(progress / 20 - 1);
                        }
                    } else if (progress == 100) {
                        gameLoaded = true;
                        setState(3);
                    }
                }
                flags[1] = Math.min(100, flags[1] + 20);
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // Steps of 10 here, so the intro loader takes ten ticks: 40 builds the intro data,
                // 60 calls h.a_3(1), and 100 enters state 9, calling d.a(65551, 1) when flags[0]
                // is 1.
                if (progress != 20) {
                    if (progress == 40) {
                        initIntro();
                    } else if (progress == 60) {
                        h.a_3(1);
                    } else if (progress == 100) {
                        setState(9);
                        keyBits = 0;
                        d.d();
                        d.b(14, 0);
                        if (flags[0] == 1) {
                            d.a(65551, 1);
                        }
                    }
                }
                flags[1] = Math.min(100, flags[1] + 10);
                break;
            }
            case 5: {
                // Steps of 25 write the game record, the settings record and the scores on
                // separate ticks. At 100 it goes to menu 2, through saveThen when flags[3] is 1.
                if (progress == 25) {
                    saveGame();
                } else if (progress == 50) {
                    saveSettings();
                } else if (progress == 75) {
                    submitScores();
                } else if (progress == 100) {
                    if (flags[3] == 1) {
                        saveThen(1, 2);
                    } else {
                        openMenu(2);
                    }
                }
                flags[1] = Math.min(100, flags[1] + 25);
                break;
            }
        }
    }

    /**
     * The stored best in table 1 is read before g.R is submitted, so only a strictly higher score
     * sets highscoreAchieved; an equal score clears it. Runs only in mode 2 without the cheat.
     */
    private static final void updateHighscore() {
        if (!cheatActive && gameMode == 2) {
            int best = scores.a_4(1, 1)[0];
            if (g.R > best) {
                highscoreAchieved = true;
            } else {
                highscoreAchieved = false;
            }
            scores.a(1, new int[]{g.R}, null);
        }
    }

    /**
     * Outside state 3 this calls i.idle(), then applies a requested pause, throttles, and lets an
     * open popup consume the tick. It then commits queued state and menu changes before
     * dispatching, so a request made in one tick takes effect at the start of the next accepted
     * tick.
     */
    public final void update(int tick) {
        if (state != 3) {
            i.idle();
        }
        // A pause requested through lifecycle(0) is applied here. It waits until loading is over and
        // the app is not suspended.
        if (paused && state != 0 && !suspended) {
            pauseGame();
            paused = false;
        }
        tickTime = System.currentTimeMillis();
        int dtick = (int) (tickTime - lastTickTime);
        // Example: calls at 0, 10 and 30 ms skip the second and process the third with dtick 30,
        // so at most 40 ticks run per second.
        if (dtick < 25) {
            return;
        }
        lastTickTime = tickTime;
        // With a popup up the tick ends here, so countdown, elapsed and queued state changes all
        // wait until it closes.
        if (popupVisible) {
            popup.a_3(dtick);
            return;
        }
        countdown -= dtick;
        elapsed += dtick;
        // The state is committed first because applyPendingMenu only acts once state is 1.
        applyPendingState();
        applyPendingMenu();
        checkCheat();
        switch (state) {
            case 0: {
                updateLoading();
                return;
            }
            case 1: {
                updateMenu();
                if (menu == 2) {
                    menuAnimation.a_3(dtick);
                    return;
                }
                break;
            }
            case 2:
            case 10: {
                updateSplash(state);
                return;
            }
            case 3: {
                playTime += dtick;
                if (countdown <= 0 && !popupVisible) {
                    // Capped at 50 ms, so one slow frame never advances g.b by more than that.
                    g.b(Math.min(dtick, 50));
                    if (g.k_2 && g.G == 4) {
                        g.k_2 = false;
                        d.d();
                        d.b(9, 0);
                    }
                }
                // Each completed level bumps level and g.q and queues state 3 again, which reruns
                // its entry steps in applyPendingState. Reaching level 61 sets g.b_2 instead.
                if (g.c_3) {
                    level++;
                    g.q++;
                    g.a(1000);
                    if (level < 61) {
                        setState(3);
                    } else {
                        g.b_2 = true;
                    }
                }
                // Order matters: the highscore is checked before buildGameOverMenus submits the
                // score and picks its text from highscoreAchieved.
                if (g.b_2) {
                    portal.a(5);
                    updateHighscore();
                    buildGameOverMenus();
                    openMenu(23);
                    return;
                }
                break;
            }
            case 4: {
                if (d.b_5(6) != null) {
                    if (e.a(dtick) != 0) {
                        openMenu(2, false);
                        return;
                    }
                }
                break;
            }
            case 5: {
                if (scores.a_3(dtick) == 1) {
                    openMenu(2, false);
                    return;
                }
                break;
            }
            case 6: {
                if (d.b_5(5) != null) {
                    if (j.a(dtick) != 0) {
                        openMenu(2, false);
                        return;
                    }
                }
                break;
            }
            case 7: {
                updateSaving();
                return;
            }
            case 8: {
                int type = portal.a_3(dtick);
                // A non-zero result ends state 8. restricted follows result 4, and a pending
                // rebuild runs. flags[6] then decides between opening menu flags[7] (when it is 1)
                // and queuing state flags[6]; both are reset to -1 afterwards.
                if (type != 0) {
                    restricted = type == 4;
                    if (rebuildMenus) {
                        buildMenus();
                    }
                    rebuildMenus = false;
                    if (flags[6] == 1) {
                        openMenu(flags[7]);
                    } else {
                        setState(flags[6]);
                    }
                    flags[7] = -1;
                    flags[6] = -1;
                }
                break;
            }
            case 9: {
                updateIntro(dtick);
                return;
            }
        }
    }

    /**
     * Call after any long pause or heavy work, so the next dtick does not include it.
     */
    public static final void resetTimer() {
        i.instance().resetFrameTime();
        lastTickTime = System.currentTimeMillis();
    }

    /**
     * Only queues; a later setState or openMenu before the next tick replaces the request.
     */
    private static final void setState(int state) {
        nextState = state;
    }

    private static final void openMenu(int id) {
        openMenu(id, true);
    }

    /**
     * Also queues state 1. With reset true, menus[id].b() runs now, at queue time. Returns from
     * states 4, 5 and 6 pass false to keep the menu as it was.
     */
    private static final void openMenu(int id, boolean reset) {
        nextState = 1;
        pendingMenu = id;
        if (pendingMenu != -1 && reset && menus != null && menus[pendingMenu] != null) {
            menus[pendingMenu].b();
        }
    }

    /**
     * Commits pendingMenu only once state is 1 and calls a() on it. It then rebuilds data that may
     * have changed: the hint toggle for option menus 4 and 5, the page for 11, the stats for 15,
     * menu 20, and the continue count for 28.
     */
    private static final void applyPendingMenu() {
        if (pendingMenu != -1 && state == 1) {
            menu = pendingMenu;
            menus[menu].a();
            pendingMenu = -1;
            switch (menu) {
                case 4:
                case 5: {
                    portal.a(6);
                    if (hintsEnabled) {
                        menus[menu].e(7, 1);
                    } else {
                        menus[menu].e(7, 0);
                    }
                    break;
                }
                case 11: {
                    updatePage();
                    break;
                }
                case 15: {
                    buildStats();
                    break;
                }
                case 20: {
                    buildCheatMenu();
                    updateLockedItems();
                    break;
                }
                case 28: {
                    buildContinueMenu();
                    break;
                }
            }
            // Menus 4, 5, 6, 18 and 35 call d.b() and set flags[0] to 1. Any other menu except 0
            // and 1 calls d.a(65551, -1) once while flags[0] is 1 and moves it to 2.
            if (menu != 1 && menu != 0) {
                if (menu == 4 || menu == 5 || menu == 6
                        || menu == 18 || menu == 35) {
                    d.b();
                    flags[0] = 1;
                    return;
                } else {
                    if (flags[0] == 1) {
                        d.a(65551, -1);
                        flags[0] = 2;
                    }
                }
            }
        }
    }

    /**
     * Runs the entry steps of nextState, then commits it, calls System.gc() and resets the timer
     * so that pause is not counted in the next dtick. When nothing is queued it returns at once.
     */
    private static final void applyPendingState() {
        switch (nextState) {
            case -1:
                return;
            case 3: {
                // Entering state 3 after loading: a resume waits 3000 ms, while a fresh mode 2
                // level calls g.c_5(level), lays out g for the screen, and snapshots g.Q and g.R
                // into carriedLives and carriedScore.
                if (gameLoaded) {
                    if (resumeGame) {
                        startCountdown(3000);
                        g.d();
                    }
                    d.d();
                    flags[0] = 1;
                    if (resumeGame) {
                        d.a(g.t, -1);
                    } else {
                        d.b();
                    }
                    if (gameMode == 2 && !resumeGame) {
                        g.c_5(level);
                        g.a(d.a_6(), d.f_3());
                        carriedLives = g.Q;
                        carriedScore = g.R;
                    }
                    d.b(9, 0);
                    if (g.j_3 && gameMode != 2) {
                        d.b(14, 0);
                    }
                    resumeGame = false;
                    break;
                }
                // game resources are not loaded yet: run the loader first
                loadingMode = 2;
                nextState = 0;
            }
            // fall through
            case 2:
            case 10:
                splashTime = 0;
                keyBits = 0;
                // fall through
            case 0: {
                flags[1] = 0;
                d.d();
                d.b();
                flags[0] = 1;
                break;
            }
            case 1: {
                // Leaving state 3 for a menu saves progress. It submits scores unless the cheat is
                // active or g.b_2 is set, in which case buildGameOverMenus has already submitted
                // them.
                if (state == 3) {
                    saveGame();
                    if (!cheatActive && !g.b_2) {
                        submitScores();
                    }
                }
                break;
            }
            case 4: {
                if (d.b_5(6) != null) {
                    d.b();
                    flags[0] = 1;
                    d.d();
                    e.a(d.a_13(89));
                }
                break;
            }
            case 5: {
                d.b();
                flags[0] = 1;
                d.d();
                scores.a(0);
                break;
            }
            case 6: {
                if (d.b_5(5) != null) {
                    d.b();
                    flags[0] = 1;
                    d.d();
                    showPromo();
                }
                break;
            }
            case 8: {
                d.b();
                flags[0] = 1;
                break;
            }
        }
        // Tests the outgoing state and menu, before the commit below.
        if (d.a_10().length > 1 && state == 1 && menu == 0) {
            d.a(0, d.a_10()[d.c_2()][1]);
        }
        state = nextState;
        nextState = -1;
        System.gc();
        resetTimer();
    }

    /**
     * Action ids 1 to 35 open that menu directly; larger ids run commands. Several ids can queue a
     * target in one call, and the last setState or openMenu wins.
     */
    private static final void handleMenuAction(int id) {
        if (id > 0 && id < 36) {
            openMenu(id);
        }
        if (id == 103) {
            setState(5);
        }
        if (d.b_5(5) != null && id == 104) {
            setState(6);
        }
        if (d.b_5(6) != null && id == 105) {
            setState(4);
        }
        if (id == 212) {
            flags[6] = 1;
            flags[7] = 2;
            portal.a(4);
            setState(8);
        }
        // Toggles 106, 110 and 111 read the new value from item 4, 6 or 7 of the current menu and
        // mark settings dirty in flags[3]. Items 4 and 6 are then mirrored into both option menus.
        // 111 also clears hintsShown, so every hint can show again.
        if (id == 106) {
            d.c(menus[menu].a_4(4));
            flags[3] = 1;
            syncOptions();
        }
        if (id == 110) {
            d.c(menus[menu].a_4(6) == 1);
            flags[3] = 1;
            syncOptions();
        }
        if (id == 111) {
            hintsEnabled = menus[menu].a_4(7) == 1;
            for (int i = 0; i < hintCount; i++) {
                hintsShown[i] = false;
            }
            flags[3] = 1;
            syncOptions();
        }
        if (d.a_10().length > 1) {
            // Action 100 from menu 0 and 101 from menu 6 pass the chosen row to d.e, then rebuild
            // labels and menus. 101 then saves through saveThen and returns to menu 5, while 100
            // may detour through state 8.
            if (id == 100) {
                d.d();
                d.e(menus[0].d_5);
                registerLabels();
                buildBaseMenus();
                buildMenus();
                h.a();
                if (portal.a(2)) {
                    flags[7] = 1;
                    flags[6] = 1;
                    rebuildMenus = true;
                    setState(8);
                } else {
                    openMenu(1);
                }
            }
            if (id == 101) {
                d.d();
                d.e(menus[6].d_5);
                registerLabels();
                buildMenus();
                h.a();
                saveThen(1, 5);
            }
        }
        // Only 201 sets the mode and calls startGame; all four lay out g and call g.b. If
        // portal.a(3) is true, the target already queued moves into flags[6] and flags[7] and
        // state 8 runs first. Example: a first game in mode 2 with no continues left queues state
        // 3, openMenu(19) replaces it, and the flags become 1 and 19.
        if (id == 201 || id == 200 || id == 202 || id == 203) {
            if (id == 201) {
                gameMode = 2;
                startGame(false);
            }
            g.a(d.a_6(), d.f_3());
            g.b();
            if (firstTime && (gameMode == 1 || gameMode == 2)) {
                openMenu(19);
            }
            if (portal.a(3)) {
                if (nextState == 1) {
                    flags[7] = pendingMenu;
                }
                flags[6] = nextState;
                setState(8);
            }
        }
        if (id == 210) {
            saveGame();
            openMenu(2);
        }
        if (id == 211) {
            restartLevel();
        }
        // 213 starts a fresh run with 4 continues; 214 continues by restoring carriedLives and
        // carriedScore into g.
        if (id == 213 || id == 214) {
            if (id == 213) {
                level = 0;
                continues = 4;
                carriedScore = 0;
                carriedLives = 5;
                g.r++;
            } else {
                g.Q = carriedLives;
                g.R = carriedScore;
            }
            setState(3);
        }
        // Resume from pause: settings changed in the pause menu are saved first through state 7,
        // which then queues state 3.
        if (id == 108) {
            portal.a(7);
            resumeGame = true;
            h.b();
            if (flags[3] == 1) {
                saveThen(3, -1);
            } else {
                setState(3);
            }
        }
    }

    /**
     * Commands 5 (back) and 13 apply to any menu; the switch below then handles per-menu choices.
     */
    private static final void handleMenuCommand(int id) {
        if (id == 5) {
            // Backing out of option menus 4 and 5 first saves changed settings through state 7,
            // then opens the parent.
            if ((menu == 4 || menu == 5) &&
                    flags[3] == 1) {
                saveThen(1, parentMenus[menu]);
            } else {
                openMenu(parentMenus[menu], false);
            }
        }
        if (id == 13) {
            closeMenu();
        }
        switch (menu) {
            case 1: {
                // Choice 2 calls d.c(3) when d.d_3() is 0 and d.d(3) when d.b_3() is 0. Any other
                // choice calls d.c(0) and d.d(0) when either is non-zero. Both paths then save
                // settings and go to state 2.
                if (id == 2) {
                    if (d.d_3() == 0) {
                        d.c(3);
                    }
                    if (d.b_3() == 0) {
                        d.d(3);
                    }
                    saveThen(2, -1);
                } else {
                    if (d.d_3() != 0 || d.b_3() != 0) {
                        d.c(0);
                        d.d(0);
                    }
                    saveThen(2, -1);
                }
                syncOptions();
                break;
            }
            case 2: {
                if (id == 6) {
                    openMenu(3);
                }
                break;
            }
            case 3: {
                if (id == 2) {
                    i.instance().quit = true;
                } else {
                    openMenu(2);
                }
                return;
            }
            case 7: {
                if (id == 1) {
                    openMenu(5);
                }
                break;
            }
            case 18: {
                if (id == 2) {
                    // A confirmed reset clears progress and writes it immediately.
                    resetProgress();
                    saveGame();
                    openMenu(5);
                }
                if (id == 7) {
                    openMenu(5);
                }
                break;
            }
            case 19: {
                if (id == 2) {
                    hintsEnabled = true;
                }
                if (id == 7) {
                    hintsEnabled = false;
                }
                // The hint answer is stored and a new run always starts, since startGame(true)
                // bypasses the continue prompt.
                startGame(true);
                firstTime = false;
                return;
            }
            case 21: {
                return;
            }
            case 23:
            case 24:
            case 29:
            case 32: {
                // With continues left and the level below 61, continue menu 25 opens and progress
                // is kept. Otherwise menu 26 or 27 (level 61 reached) opens, and level and
                // continues are cleared and saved.
                if (id == 1) {
                    if (continues > 0 && level < 61) {
                        openMenu(25);
                        return;
                    } else if (level < 61) {
                        openMenu(26);
                    } else {
                        openMenu(27);
                    }
                    level = 0;
                    continues = 0;
                    saveGame();
                }
                break;
            }
            case 26:
            case 27: {
                if (id == 1) {
                    openMenu(2);
                }
                break;
            }
        }
    }

    /**
     * Passes i.instance().frameTime() to the current menu's a_3. A returned pair of type 1 carries
     * an action id, type 0 a command id, and null means nothing was chosen.
     */
    private static final void updateMenu() {
        int msg[] = menus[menu].a_3(i.instance().frameTime());
        if (msg != null) {
            if (msg[0] == 1) {
                handleMenuAction(msg[1]);
            }
            if (msg[0] == 0) {
                handleMenuCommand(msg[1]);
            }
        }
    }

    /**
     * Ends state 2 after 3000 ms and state 10 after 5000 ms, or at once after a key. State 2 drops
     * the splash image and starts loader mode 4 for the intro; state 10 returns to menu 2.
     */
    private static final void updateSplash(int actualState) {
        splashTime += i.instance().frameTime();
        if (splashTime >= (actualState == 2 ? 3000 : 5000) || keyBits != 0) {
            if (actualState == 2) {
                splashImages[0] = null;
                loadingMode = 4;
                setState(0);
            } else {
                openMenu(2);
            }
        }
    }

    // saves the settings first, then switches to the given state (1 = the given menu)
    private static final void saveThen(int state, int menu) {
        // flags[1] is cleared so updateSaving spends one tick before switching.
        flags[4] = state;
        flags[5] = menu;
        flags[1] = 0;
        setState(7);
    }

    /**
     * The first tick only sets flags[1] to 50. The second queues the target and writes settings,
     * which happens before the queued change is applied on the next tick.
     */
    private static final void updateSaving() {
        if (flags[1] == 0) {
            flags[1] = 50;
            return;
        }
        if (flags[4] == 1) {
            openMenu(flags[5]);
        } else {
            setState(flags[4]);
        }
        saveSettings();
    }

    /**
     * Keeps items 4 and 6 of option menus 4 and 5 in step with d.d_3() (0 stays 0, anything else
     * shows 1) and with d.a_5().
     */
    private static final void syncOptions() {
        int sound = d.d_3() == 0 ? 0 : 1;
        f opt = menus[5];
        if (opt != null) {
            opt.e(4, sound);
        }
        opt = menus[4];
        opt.e(4, sound);
        opt = menus[5];
        opt.e(6, d.a_5() ? 1 : 0);
        opt = menus[4];
        opt.e(6, d.a_5() ? 1 : 0);
    }

    /**
     * Record "s" holds an int from d.d_3(), an int flag, an int from d.c_2() only when d.a_10()
     * has several rows, one byte for hintsEnabled and one byte per hint: 47 or 43 bytes.
     * loadSettings reads with the same row condition, so the row count must agree at both times.
     * Clears the dirty flag in flags[3].
     */
    private static final void saveSettings() {
        d.b(true);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            dos.writeInt(d.d_3());
            dos.writeInt(d.a_5() ? 1 : 0);
            if (d.a_10().length > 1) {
                dos.writeInt(d.c_2());
            }
            dos.writeByte(hintsEnabled ? 1 : 0);
            for (int i = 0; i < hintCount; i++) {
                dos.writeByte(hintsShown[i] ? 1 : 0);
            }
        } catch (Exception e) {
        }
        d.a("s", bos.toByteArray());
        flags[3] = 0;
        d.b(!restricted);
    }

    /**
     * Defaults are applied before reading, so a missing record keeps them. A short record stops at
     * the first failed read and keeps what was read. flags[2] is set whenever a record exists or
     * d.b_5(7) is non-null, which skips menu 0 at startup.
     */
    private static final void loadSettings() {
        byte datas[] = d.a_9("s");
        d.c(3);
        d.c(true);
        if (datas != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(datas);
                DataInputStream dis = new DataInputStream(bis);
                d.c(dis.readInt());
                d.c(dis.readInt() == 1);
                if (d.a_10().length > 1) {
                    d.e(dis.readInt());
                }
                hintsEnabled = dis.readByte() == 1;
                for (int i = 0; i < hintCount; i++) {
                    hintsShown[i] = dis.readByte() == 1;
                }
            } catch (Exception e) {
            }
            flags[2] = 1;
        }
        if (d.b_5(7) != null) {
            flags[2] = 1;
        }
    }

    /**
     * Centres g.R in modes 1 and 2 at scale 256. On a new highscore the scale adds g.k_2 of a
     * phase that steps every 16 ms of elapsed and wraps after 128 steps, shifted right by 6.
     */
    private static final void paintScore(Graphics graphics) {
        if (gameMode == 2 || gameMode == 1) {
            graphics.setColor(0x000000);
            int scale = 256;
            if (highscoreAchieved) {
                // pulse the score when a new highscore was reached
                scale = 256 + (g.k_2(elapsed >> 4 & 0x7f) >> 6);
            }
            h.a(graphics, h.b_2, d.a_6() / 2,
                    d.f_3() / 2, g.R, scale, false, true);
        }
    }

    /**
     * Draws the current state, then the popup on top; menu 24 draws nothing.
     */
    public final void paintScreen(Graphics graphics) {
        int width = d.a_6();
        int height = d.f_3();
        switch (state) {
            case 0: {
                paintLoading(graphics);
                break;
            }
            case 1: {
                if (menu != 24) {
                    // Help menu 11 is drawn shifted right by one arrow width, with the arrows at
                    // mid-height on both sides; updatePage narrows it by two arrow widths to
                    // match.
                    if (menu == 11) {
                        menus[menu].a(graphics, rightArrow.d(), 0);
                        int arrowY = d.f_3() >> 1;
                        leftArrow.a(graphics, leftArrow.b(), arrowY);
                        rightArrow.a(graphics, d.a_6() - rightArrow.d() + rightArrow.b(), arrowY);
                    } else {
                        menus[menu].a(graphics, 0, 0);
                    }
                }
                if (menu == 23) {
                    paintScore(graphics);
                }
                break;
            }
            case 2: {
                paintSplash(graphics);
                break;
            }
            case 3: {
                h.a(graphics, d.a_6(),
                        d.f_3());
                if (countdown > 0) {
                    // Shows whole seconds rounded up and grows the digit with the remainder: 2300
                    // ms draws 3 at scale 556, and 800 ms draws 1 at 1056.
                    int waitSeconds = 1 + (countdown / 1000);
                    int waitRest = countdown % 1000;
                    graphics.setColor(0xffffff);
                    h.a_8.b(waitSeconds);
                    h.a(graphics, h.a_8, width >> 1,
                            height >> 1, waitSeconds, 256 + waitRest, false, true);
                }
                break;
            }
            case 4: {
                if (d.b_5(6) != null) {
                    e.a(graphics);
                }
                break;
            }
            case 5: {
                scores.a(graphics);
                break;
            }
            case 6: {
                if (d.b_5(5) != null) {
                    f.a(graphics);
                    j.a(graphics);
                }
                break;
            }
            case 8: {
                portal.a(graphics);
                break;
            }
            case 9: {
                paintIntro(graphics);
                break;
            }
            case 10: {
                paintMessage(graphics);
                break;
            }
        }
        if (popupVisible) {
            popup.a(graphics, popupX,
                    popupY);
        }
    }

    /**
     * Centres a bar half the screen wide and at least 6 px high, draws a one-pixel frame, and
     * fills it in proportion to flags[1]. At width 176 and 40 percent the fill is 84 * 40 / 100 =
     * 33 px.
     */
    public static final void paintLoading(Graphics graphics) {
        int width = d.a_6();
        int height = d.f_3();
        int barWidth = width >> 1;
        int barHeight = Math.max(height >> 5, 6);
        int x = width - barWidth >> 1;
        int y = height - barHeight >> 1;
        int backColor;
        int fillColor;
        if (loadingMode == 0 && !suspended) {
            backColor = 0xffffff;
            fillColor = 0x000000;
        } else {
            backColor = 47851;
            fillColor = 0xffffff;
        }
        graphics.setColor(backColor);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, barWidth, barHeight);
        graphics.setColor(backColor);
        graphics.fillRect(x + 1, y + 1, barWidth - 2, barHeight - 2);
        graphics.setColor(fillColor);
        graphics.fillRect(x + 2, y + 2, (barWidth - 4) * flags[1] / 100,
                barHeight - 4);
    }

    private static final void paintSplash(Graphics graphics) {
        int width = d.a_6();
        int height = d.f_3();
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, width, height);
        // updateSplash nulls the image when leaving state 2, so the guard covers any later draw.
        if (splashImages[0] != null) {
            graphics.drawImage(splashImages[0], width >> 1,
                    height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private static final void paintMessage(Graphics graphics) {
        menus[34].a(graphics, 0, 0);
    }

    /**
     * Registers 15 entries with d.a. Actions 100 and 101 run it again right after d.e, so the
     * entries follow the new selection.
     */
    private static final void registerLabels() {
        d.a(0, 121, null, 0);
        d.a(1, 120, null, 0);
        d.a(2, 122, null, 0);
        d.a(3, 123, null, 1);
        d.a(4, 124, null, 1);
        d.a(5, 125, null, 2);
        d.a(6, 126, null, 3);
        d.a(7, 127, null, 2);
        d.a(8, 128, null, 4);
        d.a(9, 129, d.a_12(65541), 2);
        d.a(10, 130, null, 2);
        d.a(11, 131, null, 2);
        d.a(12, 133, null, 0);
        d.a(13, 110, null, 2);
        d.a(14, 134, null, 0);
    }

    private static final void loadSplash() {
        splashImages = new Image[2];
        splashImages[0] = d.a_12(65537);
    }

    private static final void loadSounds() {
        d.a(65551);
        for (int i = 0; i < g.a_5.length; i++) {
            d.a(g.a_5[i]);
        }
    }

    /**
     * Failures in a.a_6 and in constructing k are ignored, so loading continues. Each icon is
     * built from its own id twice plus ICON_IDS[5] as the third entry.
     */
    private static final void loadGraphics() {
        try {
            a.a_6();
        } catch (Exception e) {
        }
        menuAnimation = new a(a.a(new int[]{131379}), true);
        titleImage = d.a_12(65539);
        f.a_4 = new a(a.a(new int[]{196624}), false);
        f.b_2 = new a(a.a(new int[]{196623}), false);
        f.c = new a(a.a(new int[]{196620}), false);
        f.d_2 = new a(a.a(new int[]{196622}), false);
        f.e_3 = new a(a.a(new int[]{262233}), false);
        f.f = new a(a.a(new int[]{262235}), false);

        icons = new a[ICON_IDS.length];
        for (int i = 0; i < ICON_IDS.length; i++) {
            icons[i] = new a(a.a(
                    new int[]{ICON_IDS[i], ICON_IDS[i], ICON_IDS[5]}),
                    false);
        }

        try {
            new k(f.a_3, 0, 0xffffff);
        } catch (IOException ioe) {
        }
    }

    /**
     * Rebuilt each time menu 28 opens, so the label shows the current continues; 214 continues the
     * run and 213 starts a new one.
     */
    private static final void buildContinueMenu() {
        menus[28].a(0, 0,
                d.a(d.a_13(54), new String[]{"" + continues}),
                icons[11], 214);
        menus[28].a(1, 0, d.a_13(87), icons[11], 213);
        menus[28].b(d.a_6(), d.f_3());
    }

    /**
     * Rebuilt on each opening; item 0 appears only in mode 1 while l is above 0.
     */
    private static final void buildCheatMenu() {
        menus[20].a(0, 5, 0);
        menus[20].a(d.a_13(-2), null);
        if (gameMode == 1 && l > 0) {
            menus[20].a(0, 0,
                    d.a_13(-2),
                    icons[1], 204);
        }
        menus[20].a(1, 0,
                d.a_13(-2), icons[11], 205);
        menus[20].a(2, 0, d.a_13(-2), icons[11], 206);
        menus[20].a(3, 0,
                d.a_13(-2),
                icons[11], 207);
        menus[20].a(4, 0,
                d.a_13(51), icons[11],
                208);
        menus[20].a(0, 0);
        menus[20].a(5, 1);
        menus[20].b(d.a_6(), d.f_3());
    }

    /**
     * Builds most menus and sets parentMenus for back navigation. It runs at startup, after
     * actions 100 and 101, and after a state 8 that set rebuildMenus. scores is created only while
     * it is still null and state is not 5.
     */
    private static final void buildMenus() {
        portal = d.a_14();
        restricted = portal.b() == 4;
        if (state != 5 && scores == null) {
            scores = d.a_15();
        }

        leftArrow = new a(a.a(131075), true);
        rightArrow = new a(a.a(65580), true);

        menus[2] = new f();
        menus[2].a(0, 13, 0);

        if (restricted) {
        }
        menus[2].a(null, menuAnimation, 1);
        menus[2].a(0, 0);
        menus[2].a(6, 1);

        String s = null;
        // The portal entry (action 212) sits at index 0 or 12 of menu 2, depending on
        // portal.a_6().
        if (portal.a_6() == 0 &&
                (s = portal.a_5()) != null) {
            menus[2].a(0, 0,
                    s,
                    icons[2], 212);
        }
        // Item actions: 201 starts a game, 103, 104 and 105 enter states 5, 6 and 4, and 15, 5, 8
        // and 13 open those menus.
        menus[2].a(2, 0, d.a_13(47), icons[22], 201);
        menus[2].a(5, 0, d.a_13(74), icons[21], 15);
        menus[2].a(6, 0, d.a_13(46), icons[7], 103);
        menus[2].a(7, 0, d.a_13(61), icons[14], 5);
        if (d.b_5(5) != null) {
            menus[2].a(8, 0,
                    d.a_13(140),
                    icons[2], 104);
        }
        if (d.b_5(6) != null) {
            menus[2].a(9, 0, d.a_13(143),
                    icons[17], 105);
        }
        menus[2].a(10, 0, d.a_13(65), icons[3], 8);
        menus[2].a(11, 0, d.a_13(75), icons[0], 13);

        if (portal.a_6() == 1 &&
                (s = portal.a_5()) != null) {
            menus[2].a(12, 0, s,
                    icons[2], 212);
        }
        menus[2].b(d.a_6(), d.f_3());

        menus[23] = new f();
        parentMenus[23] = 2;
        menus[23].a(1, 1, 0);
        menus[23].a(0, 1, "", (Image[]) null, -1);
        menus[23].a(1, 0);
        menus[23].b(d.a_6(), d.f_3());
        menus[25] = new f();
        parentMenus[25] = 2;
        menus[25].a(1, 2, 1);
        menus[19] = new f();
        parentMenus[19] = 2;
        menus[19].a(1, 1, 0);
        menus[19].a(d.a_13(49), null);
        menus[19].a(0, 1, d.a_13(50), (Image[]) null, -1);
        menus[19].a(2, 0);
        menus[19].a(7, 1);
        menus[19].b(d.a_6(), d.f_3());
        menus[15] = new f();
        parentMenus[15] = 2;
        menus[15].a(1, 15, 0);
        menus[15].a(d.a_13(74), null);
        menus[15].a(0, 1, "", (Image[]) null, -1);
        menus[15].a(5, 1);
        menus[15].b(d.a_6(), d.f_3());
        menus[8] = new f();
        parentMenus[8] = 2;
        menus[8].a(0, 5, 0);
        menus[8].a(d.a_13(65), null);
        menus[8].a(0, 0, d.a_13(66), icons[3], 9);
        menus[8].a(1, 0, d.a_13(68), icons[3], 10);
        menus[8].a(2, 0, d.a_13(70),
                icons[3], 11);
        menus[8].a(3, 0, d.a_13(72), icons[3], 12);
        menus[8].a(0, 0);
        menus[8].a(5, 1);
        menus[8].b(d.a_6(), d.f_3());
        menus[9] = new f();
        parentMenus[9] = 8;
        menus[9].a(1, 1, 0);
        menus[9].a(d.a_13(66), null);
        menus[9].a(0, 1,
                d.a_13(67),
                (Image[]) null, -1);
        menus[9].a(5, 1);
        menus[9].b(d.a_6(), d.f_3());
        menus[10] = new f();
        parentMenus[10] = 8;
        menus[10].a(1, 1, 0);
        menus[10].a(d.a_13(68), null);
        menus[10].a(0, 1,
                d.a_13(69),
                (Image[]) null, -1);
        menus[10].a(5, 1);
        menus[10].b(d.a_6(), d.f_3());
        menus[11] = new f();
        parentMenus[11] = 8;
        menus[11].a(1, 1, 0);
        menus[11].a(d.a_13(70), null);
        menus[11].a(5, 1);
        // Help starts on the first page that g.a_7 allows.
        while (!g.a_7[pageIndex]) {
            pageIndex++;
        }
        menus[12] = new f();
        parentMenus[12] = 8;
        menus[12].a(1, 1, 0);
        menus[12].a(d.a_13(72), null);
        menus[12].a(0, 1, d.a_13(73), (Image[]) null, -1);
        menus[12].a(5, 1);
        menus[12].b(d.a_6(), d.f_3());
        menus[13] = new f();
        parentMenus[13] = 2;
        menus[13].a(1, 4, 0);
        menus[13].a(d.a_13(75), null);
        menus[13].a(0, 1, d.a_13(77), (Image[]) null, -1);
        Image triImg = d.a_12(65540);
        menus[13].a(2, 1, null, new Image[]{triImg, triImg, triImg}, -1);
        menus[13].a(3, 1, d.a_13(78), (Image[]) null, -1);
        menus[13].a = 150;
        menus[13].a(5, 1);
        menus[13].b(d.a_6(), d.f_3());
        menus[3] = new f();
        menus[3].a(1, 1, 0);
        menus[3].a(2, 0);
        menus[3].a(7, 1);
        menus[3].a(0, 1, d.a_13(80), (Image[]) null, -1);
        menus[3].b(d.a_6(), d.f_3());
        menus[4] = new f();
        parentMenus[4] = 2;
        menus[4].a(0, 9, 0);
        menus[4].a(d.a_13(59), null);
        menus[4].a(0, 0);
        menus[4].a(13, 1);
        menus[4].a(0, 0, d.a_13(60), icons[11], 108);
        addOptions(menus[4]);
        menus[4].b(d.a_6(), d.f_3());
        menus[5] = new f();
        parentMenus[5] = 2;
        menus[5].a(0, 10, 0);
        menus[5].a(d.a_13(61), null);
        menus[5].a(0, 0);
        menus[5].a(5, 1);
        addOptions(menus[5]);
        // The reset-progress entry, which opens menu 18, is left out when restricted.
        if (!restricted) {
            menus[5].a(8, 0, d.a_13(62), icons[12], 18);
        }
        if (d.a_10().length > 1) {
            menus[5].a(9, 0, d.a_13(64), icons[4], 6);
        }
        menus[5].b(d.a_6(), d.f_3());
        menus[18] = new f();
        menus[18].a(1, 1, 0);
        menus[18].a(d.a_13(62), null);
        menus[18].a(2, 0);
        menus[18].a(7, 1);
        menus[18].a(0, 1, d.a_13(63), (Image[]) null, -1);
        menus[18].b(d.a_6(), d.f_3());
        // Menus 6 and 7 exist only when d.a_10() has several rows; each row of menu 6 sends action
        // 101.
        if (d.a_10().length > 1) {
            String entries[][] = d.a_10();
            menus[6] = new f();
            parentMenus[6] = 5;
            menus[6].a(0, entries.length, 0);
            menus[6].a(d.a_13(64), null);
            menus[6].a(0, 0);
            menus[6].a(5, 1);
            for (int i = 0; i < entries.length; i++) {
                menus[6].a(i, 0,
                        entries[i][0],
                        icons[4], 101);
            }
            menus[6].b(d.a_6(), d.f_3());
            menus[7] = new f();
            menus[7].a(1, entries.length, 0);
            menus[7].a(1, 0);
            menus[7].a(0, 1, d.a_13(79), (Image[]) null, -1);
            menus[7].b(d.a_6(), d.f_3());
        }
        menus[26] = new f();
        menus[26].a(1, 1, 3);
        menus[26].a(d.a_13(83), null);
        menus[26].a(0, 1, d.a_13(84), (Image[]) null, -1);
        menus[26].a(1, 0);
        menus[26].b(d.a_6(), d.f_3());
        menus[27] = new f();
        menus[27].a(1, 1, 3);
        menus[27].a(d.a_13(85), null);
        menus[27].a(0, 1, d.a_13(86), (Image[]) null, -1);
        menus[27].a(1, 0);
        menus[27].b(d.a_6(), d.f_3());
        menus[28] = new f();
        parentMenus[28] = 2;
        menus[28].a(0, 2, 0);
        menus[28].a(d.a_13(47), null);
        menus[28].a(0, 0);
        menus[28].a(5, 1);
        d.d();
    }

    /**
     * Images are fetched once and cached; the fourth page has none.
     */
    private static final void showPromo() {
        String headers[] = {d.a_13(90),
                d.a_13(91),
                d.a_13(92),
                d.a_13(140)};
        String subheaders[] = {d.a_13(93),
                d.a_13(94),
                d.a_13(95),
                d.a_13(138)
        };
        if (promoImages == null) {
            promoImages = new Image[]{d.a_12(65547),
                    d.a_12(65548),
                    d.a_12(65549), null};
        }
        j.a(headers, null, subheaders, promoImages);
    }

    /**
     * Clears run, hint and difficulty state and calls g.a_3(). Nothing is saved here; callers such
     * as menu 18 call saveGame.
     */
    public static final void resetProgress() {
        g.a_3();
        playTime = 0;
        firstTime = true;
        difficulty = -1;
        g_4 = 1;
        hintsEnabled = false;
        for (int i = 0; i < hintCount; i++) {
            hintsShown[i] = false;
        }
        level = 0;
        continues = 0;
        carriedScore = 0;
        carriedLives = 5;
        i_3 = 0;
    }

    /**
     * Game record "g": the field order here must match loadGame() exactly. After the cheat nothing
     * is saved. skipSettingsSave skips the settings write only once.
     */
    public static final void saveGame() {
        // Layout: eleven ints from g, then playTime, i_3, one byte for firstTime, then g_4, level,
        // continues, carriedScore and carriedLives, 73 bytes in all. g.s is written before g.q.
        if (!cheatActive) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeInt(g.i);
                dos.writeInt(g.j);
                dos.writeInt(g.k);
                dos.writeInt(g.l);
                dos.writeInt(g.m);
                dos.writeInt(g.n);
                dos.writeInt(g.o);
                dos.writeInt(g.p);
                dos.writeInt(g.s);
                dos.writeInt(g.q);
                dos.writeInt(g.r);
                dos.writeInt(playTime);
                dos.writeInt(i_3);
                dos.writeByte(firstTime ? 1 : 0);
                dos.writeInt(g_4);
                dos.writeInt(level);
                dos.writeInt(continues);
                dos.writeInt(carriedScore);
                dos.writeInt(carriedLives);
            } catch (IOException e) {
            }
            // Each progress write also rewrites the settings record unless skipSettingsSave is
            // set.
            d.a("g", bos.toByteArray());
            if (!skipSettingsSave) {
                saveSettings();
                return;
            }
            skipSettingsSave = false;
        }
    }

    /**
     * A missing record leaves the current values. A short one stops at the first failed read,
     * keeping the fields read so far and the old values for the rest.
     */
    public static final void loadGame() {
        byte datas[] = d.a_9("g");
        if (datas != null) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(datas);
                DataInputStream dis = new DataInputStream(bis);
                g.i = dis.readInt();
                g.j = dis.readInt();
                g.k = dis.readInt();
                g.l = dis.readInt();
                g.m = dis.readInt();
                g.n = dis.readInt();
                g.o = dis.readInt();
                g.p = dis.readInt();
                g.s = dis.readInt();
                g.q = dis.readInt();
                g.r = dis.readInt();
                playTime = dis.readInt();
                i_3 = dis.readInt();
                firstTime = dis.readByte() == 1;
                g_4 = dis.readInt();
                level = dis.readInt();
                continues = dis.readInt();
                carriedScore = dis.readInt();
                carriedLives = dis.readInt();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Splits playTime into hours, minutes and seconds: 3,725,000 ms is 3725 s, giving 1 h, 2 min
     * and 5 s. Rows 0, 1, 3 and 9 to 13 are filled, in a menu created with 15.
     */
    private static final void buildStats() {
        int hours = (playTime / 1000) / 3600;
        int mins = (playTime / 1000 - hours * 3600) / 60;
        int secs = (playTime / 1000) - hours * 3600 - mins * 60;

        menus[15].a(0, 1, d.a(d.a_13(101),
                new String[]{"" + hours,
                        "" + mins, "" + secs}),
                (Image[]) null, -1);
        menus[15].a(1, 1, d.a(d.a_13(100),
                new String[]{"" + g.i}),
                (Image[]) null, -1);
        menus[15].a(3, 1,
                d.a(d.a_13(102),
                        new String[]{"" + scores.a_4(1, 1)[0]}),
                (Image[]) null, -1);
        menus[15].a(9, 1, d.a(d.a_13(107),
                new String[]{"" + g.q}),
                (Image[]) null, -1);
        menus[15].a(10, 1, d.a(d.a_13(103),
                new String[]{"" + g.j, "" + g.k, "" + g.l, "" + g.m}),
                (Image[]) null, -1);
        menus[15].a(11, 1, d.a(d.a_13(104),
                new String[]{"" + g.n}),
                (Image[]) null, -1);
        menus[15].a(12, 1, d.a(d.a_13(105),
                new String[]{"" + g.o}),
                (Image[]) null, -1);
        menus[15].a(13, 1, d.a(d.a_13(106),
                new String[]{"" + g.p}),
                (Image[]) null, -1);
        menus[15].a = 150;
        menus[15].b(d.a_6(), d.f_3());
    }

    /**
     * Adds toggles 4, 6 and 7 with actions 106, 110 and 111, seeded from the current values. Both
     * option menus use it, so syncOptions and applyPendingMenu can address the same item numbers.
     */
    private static final void addOptions(f optionsMenu) {
        optionsMenu.a(4, d.a_13(116),
                icons[9], new String[]{d.a_13(114),
                        d.a_13(113)},
                null, 106);
        optionsMenu.e(4, d.d_3() == 0 ? 0 : 1);
        optionsMenu.a(6, d.a_13(118),
                icons[18], new String[]{d.a_13(114),
                        d.a_13(113)},
                null, 110);
        if (d.a_5()) {
            optionsMenu.e(6, 1);
        } else {
            optionsMenu.e(6, 0);
        }
        optionsMenu.a(7, d.a_13(88),
                icons[27], new String[]{d.a_13(114),
                        d.a_13(113)},
                null, 111);
        if (hintsEnabled) {
            optionsMenu.e(7, 1);
        } else {
            optionsMenu.e(7, 0);
        }
    }

    /**
     * The arrays are allocated once and kept across rebuilds. Menu 0 lists each d.a_10() row with
     * action 100 and exists only when there are several rows. Menu 1 needs titleImage, so
     * loadGraphics must run first.
     */
    private static final void buildBaseMenus() {
        if (menus == null) {
            menus = new f[36];
        }
        if (parentMenus == null) {
            parentMenus = new int[36];
        }

        if (d.a_10().length > 1) {
            String entries[][] = d.a_10();
            menus[0] = new f();
            menus[0].a(0, entries.length, 3);
            menus[0].a(0, 0);
            menus[0].d_3 = f.b_3;
            for (int i = 0; i < entries.length; i++) {
                menus[0].a(i, 0,
                        entries[i][0],
                        (a) null, 100);
            }
            menus[0].b(d.a_6(), d.f_3());
        }

        menus[34] = new f();
        menus[34].a(1, 1, 3);
        menus[34].a(0, 1, d.a_13(45), (Image[]) null, -1);
        menus[34].a(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM));
        menus[34].b(d.a_6(), d.f_3());

        menus[1] = new f();
        menus[1].a(1, 2, 3);
        menus[1].a(2, 0);
        menus[1].a(7, 1);
        menus[1].a(0, 1, null, new Image[]{titleImage}, -1);
        menus[1].a(1, 1, d.a_13(119), (Image[]) null, -1);
        menus[1].d_3 = f.b_3;
        menus[1].b_4 = 0;
        menus[1].b(d.a_6(), d.f_3());
    }

    /**
     * A carriedLives of zero costs one continue and refills 5. With continues left, no new game
     * requested and not restricted, continue menu 28 opens instead. Otherwise a fresh run starts
     * at level 0 with 4 continues and increments g.r.
     */
    private static final void startGame(boolean newGame) {
        g.F = 0;
        g.G = 1;
        if (carriedLives == 0) {
            continues--;
            carriedLives = 5;
        }
        if (continues > 0 && !newGame && !restricted) {
            openMenu(28);
            return;
        }
        level = 0;
        continues = 4;
        carriedScore = 0;
        carriedLives = 5;
        g.r++;
        setState(3);
    }

    /**
     * Returns 5 for difficulty 1 to 4 and -1 otherwise, including the initial -1.
     */
    public static final int a_8() {
        int embonus = -1;
        switch (difficulty) {
            case 1: {
                embonus = 5;
                break;
            }
            case 2: {
                embonus = 5;
                break;
            }
            case 3: {
                embonus = 5;
                break;
            }
            case 4: {
                embonus = 5;
                break;
            }
        }
        return embonus;
    }

    /**
     * Calls portal.a(7), rebuilds g for the screen, and re-enters state 3 at the same level.
     */
    private static final void restartLevel() {
        portal.a(7);
        g.a(d.a_6(), d.f_3());
        g.b();
        setState(3);
    }

    /**
     * Calls portal.a(5), then returns to menu 2, saving changed settings first.
     */
    private static final void closeMenu() {
        portal.a(5);
        if (flags[3] == 1) {
            saveThen(1, 2);
            return;
        }
        openMenu(2);
    }

    /**
     * Shows the current page's text and image and narrows the menu by two arrow widths, so the
     * text stays between the arrows.
     */
    private static final void updatePage() {
        menus[11].a(0, 1, d.a_13(PAGE_TEXT_IDS[pageIndex]),
                h.a_12[pageIndex], -1);
        menus[11].b(d.a_6() - (rightArrow.d() << 1),
                d.f_3());
    }

    // enables or disables menu items according to the lock table
    private static final void updateLockedItems() {
        // Maps lock entries 0, 1 and 3 to items 2, 3 and 4 of menu 20, and entries 2 and 4 to
        // items 3 and 4 of menu 2.
        menus[20].d(2, lockedItems[0] ? 0 : 1);
        menus[20].d(3, lockedItems[1] ? 0 : 1);
        menus[20].d(4, lockedItems[3] ? 0 : 1);
        menus[2].d(3, lockedItems[2] ? 0 : 1);
        menus[2].d(4, lockedItems[4] ? 0 : 1);
    }

    // intro screen: sliding stripes, clouds, bouncing logo and countdown
    private static final void paintIntro(Graphics graphics) {
        int screenWidth = d.a_6();
        int screenHeight = d.f_3();
        int intensity;
        // During the first 1000 ms, intensity ramps from 0 to 256 and the screen is cleared to
        // white; after that the full-width stripes cover it.
        if ((intensity = Math.min(256, introTime * 256 / 1000)) < 256) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        // Stripes grow in from the sides, even ones from the right and odd ones from the left,
        // while slideOffset shrinks from half the width to 0 over 500 ms. Example at width 176 and
        // 250 ms: intensity 64, inset 44, offset 44.
        int xWindowInset = screenWidth * intensity >> 8;
        int slideOffset = Math.max(0, (screenWidth >> 1)
                - (introTime * (screenWidth >> 1) / 500));
        for (int i = 0; i < STRIPE_HEIGHTS.length; i++) {
            graphics.setColor(STRIPE_COLORS[i]);
            int stripeHeight;
            if (i == STRIPE_HEIGHTS.length - 1) {
                stripeHeight = screenHeight - stripeY[i];
            } else {
                stripeHeight = (stripeY[i + 1]) - (stripeY[i]);
            }
            if ((i & 1) == 0) {
                graphics.fillRect(slideOffset + screenWidth - xWindowInset,
                        stripeY[i], xWindowInset, stripeHeight);
                // In the first second, each stripe's leading edge gets a pointed tip 1.5 times the
                // stripe height, drawn as shrinking 1-pixel rows above and below stripeY + bigh /
                // 2.
                if (introTime < 1000) {
                    int bigh = stripeHeight * 3 / 2;
                    for (int j = 0; j < bigh; j++) {
                        int ypos = (stripeY[i]) + (bigh >> 1) + j;
                        int ypos2 = (stripeY[i]) + (bigh >> 1) - j;
                        graphics.fillRect(slideOffset +
                                        screenWidth - xWindowInset - (bigh - j),
                                ypos, bigh - j, 1);
                        graphics.fillRect(slideOffset +
                                        screenWidth - xWindowInset - (bigh - j),
                                ypos2, bigh - j, 1);
                    }
                }
            } else {
                graphics.fillRect(-slideOffset,
                        stripeY[i], xWindowInset, stripeHeight);
                if (introTime < 1000) {
                    int bigh = stripeHeight * 3 / 2;
                    for (int j = 0; j < bigh; j++) {
                        int ypos = (stripeY[i]) + (bigh >> 1) + j;
                        int ypos2 = (stripeY[i]) + (bigh >> 1) - j;
                        graphics.fillRect(
                                -slideOffset + xWindowInset,
                                ypos, bigh - j, 1);
                        graphics.fillRect(
                                -slideOffset + xWindowInset,
                                ypos2, bigh - j, 1);
                    }
                }
            }
        }
        int centerX = (screenWidth >> 1) - 12;
        int rollOffset = 0;
        // The logo wobble amplitude falls linearly to 0 at 7000 ms; at 2000 ms it is 12.
        int wobble = Math.max((7000 - introTime) * 24 / 10000, 0);
        // From 1500 ms in phases 0 and 1, each cloud is drawn as three gradient triangles: two
        // forming a strip along its length and one wider tip.
        if ((introPhase == 0 || introPhase == 1) &&
                introTime >= 1500) {
            for (int cloud = 0; cloud < 5; cloud++) {
                int cloudx = (cloudX[cloud] >> 16);
                int cloudy = (cloudY[cloud] >> 16);
                int dx = g.k_2(cloudAngle[cloud]) * cloudWidth[cloud] >> 16;
                int dy = -g.k_2(cloudAngle[cloud] + 64) * cloudWidth[cloud] >> 16;
                int cloudminusx = cloudx
                        - (g.k_2(cloudAngle[cloud] + 64) * cloudLength[cloud] >> 16);
                int cloudminusy = cloudy
                        - (g.k_2(cloudAngle[cloud]) * cloudLength[cloud] >> 16);
                fillTriangle(graphics, cloudx + dx, cloudy + dy, cloudx - dx, cloudy - dy,
                        cloudminusx + dx, cloudminusy + dy, 1);

                fillTriangle(graphics, cloudx - dx, cloudy - dy, cloudminusx - dx, cloudminusy - dy,
                        cloudminusx + dx, cloudminusy + dy, 1);

                fillTriangle(graphics, cloudx + dx * 3 / 2,
                        cloudy + dy * 3 / 2,
                        cloudx - dx * 3 / 2,
                        cloudy - dy * 3 / 2,
                        cloudx - dy * 3 / 2,
                        cloudy + dx * 3 / 2, 1);
            }
        }
        // In phase 1 and in phase 2 before 11000 ms, the logo rows shift by g.b_7() % 32, scaled
        // from 500 down to 0 over the first 500 ms of each second.
        if (introPhase == 1 || (introPhase == 2 && introTime < 11000)) {
            int rollSpeedFactor = 500
                    - (introTime - 7000) % 1000;
            if (rollSpeedFactor < 0) {
                rollSpeedFactor = 0;
            }
            rollOffset = g.b_7() % 32
                    * rollSpeedFactor / 1000;
        }
        // The logo is a 4 by 9 grid of cells. Columns more than one step from the centre draw
        // h.b_5[1] twice, 17 px apart; the middle three draw h.b_5[0].
        int particle = 0;
        if (introPhase != 3 && introTime >= 1500) {  // logo draw
            for (int row = -2; row < 2; row++) {
                for (int col = -4; col < 5; col++) {
                    int xx = centerX + col
                            * 26;
                    int yy = (screenHeight >> 1) + row * 32;
                    // Cells start pushed outward and converge. The delay is 1500 plus 400 per
                    // column step, minus half the time, and the offset grows with its square. At
                    // 1500 ms the centre column sits 750 * 750 * 176 / 160000 = 618 px off on a
                    // 176 px screen and arrives at 3000 ms; the outer columns arrive at 6200 ms.
                    int delay = Math.max(0,
                            1500 +
                                    Math.abs(col * 400)
                                    - (introTime >> 1));
                    int wideningOffset = Math.max(0, delay * delay * screenWidth / 160000);
                    if (col < 0) {
                        wideningOffset = -wideningOffset;
                    }
                    xx += wideningOffset;
                    yy += rollOffset;
                    // In phase 2 each cell takes the next particle offset, so the 36 cells use
                    // slots 0 to 35.
                    if (introPhase == 2) {
                        int x = xx << 16;
                        int y = yy << 16;
                        x += partX[particle];
                        y += partY[particle];
                        xx = (x >> 16);
                        yy = (y >> 16);
                        particle++;
                    } else {
                        xx += g.k_2(
                                (introTime >> 2)
                                        + (col << 4) + (row << 4))
                                * wobble >> 16;
                        yy += g.k_2(
                                (introTime >> 2)
                                        + (col << 4) + (row << 4)
                                        + 64)
                                * wobble >> 16;
                    }
                    if (Math.abs(col) > 1) {
                        h.b_5[1].a(graphics, xx, yy);
                        h.b_5[1].a(graphics, xx, yy + 17);
                    } else {
                        h.b_5[0].a(graphics, xx, yy);
                    }
                }
            }
        }
        if (introPhase == 2) {
            introAnimation.a(graphics, screenWidth >> 1,
                    screenHeight >> 1);
        }

        if (introPhase == 1) {
            // Phase 1 counts 3, 2 and 1 over 7000 to 10000 ms, each digit growing from scale 256
            // toward 768 within its second.
            int currImg = 3
                    - ((introTime - 7000) / 1000);
            int scale = 256
                    + (introTime % 1000) * 256 * 2 / 1000;
            graphics.setColor(0xffffff);
            h.a_8.b(currImg);
            h.a(graphics, h.a_8,
                    screenWidth >> 1,
                    screenHeight >> 1,
                    currImg, scale, false, true);
        }
    }

    /**
     * Finds the stripe containing row y: the loop stops at the first stripe starting below y and
     * steps back one, clamping rows above the first stripe to 0. Each channel then gets colorBoost
     * plus a g.k_2 term that depends on y and the time, capped at 255.
     */
    private static final int stripeColor(int y) {
        int idx = 0;
        for (idx = 0; idx
                < stripeY.length;
             idx++) {
            if (y < stripeY[idx]) {
                break;
            }
        }
        idx--;
        if (idx < 0) {
            idx = 0;
        }
        int rgb = STRIPE_COLORS[idx];
        int red = rgb >> 16;
        int green = (rgb & 0x0000FF00) >> 8;
        int blue = rgb & 0x000000FF;

        red += (((g.k_2(y + (introTime >> 3)) * colorBoost >> 16)
                + colorBoost));
        green += (((g.k_2(y + (introTime >> 3)) * colorBoost >>
                16)
                + colorBoost));
        blue += (((g.k_2(y + (introTime >> 3)) * colorBoost >>
                16)
                + colorBoost));
        return ((Math.min(255, red) << 16)
                | (Math.min(255, green) << 8) |
                Math.min(255, blue));
    }

    // software rasterization of a triangle filled with the stripe gradient
    public static void fillTriangle(Graphics graphics, int startX,
                         int startY, int midX, int midY, int endX, int endY,
                         int step) {
        // Three compare-and-swaps sort the vertices by y, so start is the top, mid the middle and
        // end the bottom.
        int tmpY = startY;
        int tmpX = startX;
        if (startY > endY) {
            startY = endY;
            endY = tmpY;
            startX = endX;
            endX = tmpX;
        }
        if (startY > midY) {
            tmpY = midY;
            midY = startY;
            startY = tmpY;
            tmpX = midX;
            midX = startX;
            startX = tmpX;
        }
        if (midY > endY) {
            tmpY = midY;
            midY = endY;
            endY = tmpY;
            tmpX = midX;
            midX = endX;
            endX = tmpX;
        }
        // X positions are in 16.16 fixed point. llend is the per-step slope of the long
        // top-to-bottom edge, lend that of top-to-mid, and rend that of mid-to-bottom.
        // Math.max(..., 1) keeps flat edges from dividing by zero.
        int lstartX = startX << 16;
        int currX = lstartX;
        int rstartX = midX << 16;
        int y = startY;
        int llend = ((endX << 16) - currX) * step /
                Math.max(endY - y, 1);
        int lend = ((midX << 16) - currX) * step /
                Math.max(midY - y, 1);
        int rend = ((endX << 16) - rstartX) * step /
                Math.max(endY - midY, 1);
        // The slope comparison decides which edge is on the left, so fill widths stay
        // non-negative. Example with step 1 and vertices (0,0), (10,10), (0,20): llend is 0 and
        // lend is 65536, so rows 0 to 9 grow from width 0 to 9. Then rend is -65536 and the lower
        // half shrinks back.
        if (llend <= lend) {
            for (; y < midY; y += step) {
                graphics.setColor(stripeColor(y));
                graphics.fillRect(currX >> 16, y,
                        (lstartX >> 16) - (currX >> 16), step);
                currX += llend;
                lstartX += lend;
            }
        } else {
            for (; y < midY; y += step) {
                graphics.setColor(stripeColor(y));
                graphics.fillRect(lstartX >> 16, y,
                        (currX >> 16) - (lstartX >> 16), step);
                currX += llend;
                lstartX += lend;
            }
        }
        // The lower half continues the long edge from where the upper loop left it and starts the
        // short edge at the mid vertex.
        if (rstartX >= currX) {
            for (; y < endY; y += step) {
                graphics.setColor(stripeColor(y));
                graphics.fillRect(currX >> 16, y,
                        (rstartX >> 16) - (currX >> 16), step);
                currX += llend;
                rstartX += rend;
            }
        } else {
            for (; y < endY; y += step) {
                graphics.setColor(stripeColor(y));
                graphics.fillRect(rstartX >> 16, y,
                        (currX >> 16) - (rstartX >> 16), step);
                currX += llend;
                rstartX += rend;
            }
        }
    }

    /**
     * Advances the intro time, phase and colours, moves the clouds in phases 0 and 1 or the
     * particles in phase 2, and leaves for menu 2 on a key or at 17000 ms.
     */
    private static final void updateIntro(int dtick) {
        introTime += dtick;
        switch (introPhase) {
            case 0: {
                if (introTime >= 7000) {
                    introPhase = 1;
                }
                // colorBoost rises from 0 to 64 between 1500 and 3500 ms; at 2500 ms it is 32. On
                // the tick that switches to phase 1, this formula still runs and gives 64.
                if (introTime >= 1500) {
                    colorBoost = Math.min(64,
                            (introTime - 1500) * 64 / 2000);
                } else {
                    colorBoost = 0;
                }
                break;
            }
            case 1: {
                // Falls from 64 to 0 over 7000 to 10000 ms; 8500 ms gives 32.
                colorBoost = 64
                        - ((introTime - 7000) * 64 / 3000);
                if (introTime >= 10000) {
                    introPhase = 2;
                }
                break;
            }
            case 2: {
                introAnimation.a_3(dtick);
                if (introTime >= 16000) {
                    introPhase = 3;
                }
                break;
            }
        }
        if (introPhase == 0 || introPhase == 1) { // clouds scrolling and appearance
            for (int i = 0; i < 5; i++) {
                cloudLife[i] -= dtick
                        << 1;
                // Movement is scaled by width / 176 and height / 208. The integer factor 1 + i * 2
                // / 5 is 1 for clouds 0 to 2 and 2 for clouds 3 and 4.
                cloudX[i] += (g.k_2(cloudAngle[i] + 64) * dtick * (1 + i * 2 / 5) >> 3) * d.a_6() / 176;
                cloudY[i] += (g.k_2(cloudAngle[i]) * dtick * (1 + i * 2 / 5) >> 3) * d.f_3() / 208;
                // A spent cloud respawns with 4000 to 7999 ms of life. Even slots start half a
                // screen left of the left edge, odd slots at 1.5 screen widths. Y starts at half
                // the height plus g.b_7() % (h << 14) in 16.16 units, with width from h / 20 and
                // length from h / 5, where h is the screen height.
                if (cloudLife[i] < 0) {
                    cloudLife[i] = 4000 + Math.abs(g.b_7() % 4000);

                    if ((i & 1) == 0) {
                        cloudX[i] = -(d.a_6() / 2) << 16;
                        cloudAngle[i] = (g.b_7() % 24);
                    } else {
                        cloudX[i] = d.a_6() * 3 / 2 << 16;
                        cloudAngle[i] = 128 + (g.b_7() % 24);
                    }
                    cloudY[i] = (d.f_3() << 15) + g.b_7()
                            % (d.f_3() << 14);
                    int minWidth = d.f_3() / 20;
                    int maxWidth = 2 * minWidth;
                    int minLength = d.f_3() / 5;
                    int maxLength = minLength * 3;
                    cloudWidth[i] = minWidth + Math.abs(g.b_7()
                            % (maxWidth - minWidth));
                    cloudLength[i] = minLength + Math.abs(g.b_7()
                            % (maxLength - minLength));
                }
            }
        } else {
            if (introPhase == 2) {
                // Particles move by velocity times dtick, and vy grows by 13 * dtick each tick.
                for (int i = 0; i < partX.length; i++) {
                    partX[i] += partVX[i] * dtick;
                    partY[i] += partVY[i] * dtick;
                    partVY[i] += 13 * dtick;
                }
            }
        }
        // setState(1) is followed by openMenu(2), which queues state 1 with menu 2.
        if (keyBits != 0 || introTime >= 17000) {
            d.b();
            setState(1);
            openMenu(2);
        }
    }

    private static final void initIntro() {
        introAnimation = new a(a.a(new int[]{262245}), false);

        // stripeY holds cumulative top edges. For a 208 px screen they are 0, 33, 103, 130, 132
        // and 181, with the last stripe running to the bottom.
        stripeY = new int[STRIPE_HEIGHTS.length];
        int ystart = 0;
        for (int i = 0; i < STRIPE_HEIGHTS.length; i++) {
            stripeY[i] = ystart;
            ystart += d.f_3() * STRIPE_HEIGHTS[i] / 100;
        }

        // 54 slots; the first 27 get velocities from g.b_7() % 6553 scaled to the screen, and the
        // rest stay 0.
        partX = new int[54];
        partY = new int[54];
        partVX = new int[54];
        partVY = new int[54];
        for (int i = 0; i < 27; i++) {
            partY[i] = partX[i] = 0;
            partVX[i] = g.b_7() % 6553 * d.a_6() / 176;
            partVY[i] = g.b_7() % 6553 * d.f_3() / 208;
        }
    }

    /**
     * Table 0 gets g.a(), and in mode 1 table 2 gets g.R; mode 2 scores reach table 1 through
     * updateHighscore.
     */
    private static final void submitScores() {
        int total = g.a();
        scores.a(0, new int[]{total}, null);
        if (gameMode == 1) {
            scores.a(2, new int[]{g.R}, null);
        }
    }
}
