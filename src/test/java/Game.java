import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

/**
 * Starts the real game, DCWallMIDlet in MicroEmulator, in this process, each start in a class
 * loader of its own (a restart is a new start that keeps the record stores), and drives it by keys
 * while its own thread ticks.
 */
class Game {
    /**
     * Key codes as the canvas receives them. SOFT_LEFT and SOFT_RIGHT are the -6 and -7 that i
     * maps to softkey commands.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    final URLClassLoader loader;
    final List<String> hostRequests = new Vector<>();

    Game(boolean fresh, boolean paid) throws Exception {
        if (fresh) {
            // Deleting the emulator's directory drops record stores left by earlier runs.
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        URL emulator = Class.forName("org.microemu.app.Headless").getProtectionDomain().getCodeSource().getLocation();
        // A null parent means classes come only from target/classes and the emulator. Each Game
        // therefore gets fresh statics, apart from the test's own classes.
        loader = new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL(), emulator},
                null);
        // Set in the new loader's class before the MIDlet is started.
        if (paid) {
            set("b.licence", 0);
        }
        Class<?> listener = loader.loadClass("org.microemu.app.ui.MessageListener");
        // Collects the third argument of each showMessage call. add returns true, so the proxy
        // answers true.
        call("org.microemu.app.ui.Message.addListener", Proxy.newProxyInstance(loader, new Class<?>[]{listener},
                (proxy, method, args) -> method.getName().equals("showMessage") && hostRequests.add((String) args[2])));
        call("org.microemu.app.Headless.main", (Object) new String[]{"--quiet", "--appclassloader", "system", "--rms", "file",
                "--propertiesjad", "src/main/jad/dcwall.jad", "DCWallMIDlet"});
        // i.instance is set when the canvas is constructed.
        until("the game runs", () -> get("i.instance") != null);
    }

    static Game start() throws Exception {
        return new Game(true, false);
    }

    static Game toMainMenu(boolean paid) throws Exception {
        return toMainMenu(paid, 0);
    }

    /** A fresh start through the language menu (the given language) and on to the main menu. */
    static Game toMainMenu(boolean paid, int language) throws Exception {
        Game game = new Game(true, paid);
        game.untilMenu(0);
        for (int n = 0; n < language; n++) {
            game.key(DOWN);
        }
        game.key(FIRE);
        game.soundPromptToMainMenu();
        return game;
    }

    /** From the sound prompt: sound off, then the splash and the intro skipped by a key. */
    void soundPromptToMainMenu() throws Exception {
        untilMenu(1);
        key(SOFT_RIGHT);
        until("splash", () -> state() == 2);
        key(FIRE);
        until("intro", () -> state() == 9);
        key(FIRE);
        untilMenu(2);
    }

    /** From the main menu: New game, the hint prompt when it shows, then play. */
    void toPlay(boolean hints) throws Exception {
        key(FIRE);
        until("hint prompt or play", () -> menu() == 19 || state() == 3);
        if (menu() == 19) {
            key(hints ? SOFT_LEFT : SOFT_RIGHT);
        }
        until("play", () -> state() == 3);
    }

    /** Drops the ball below the paddle, as if the player missed it. */
    void missBall() throws Exception {
        int lives = i("g.Q");
        until("the ball is lost", () -> {
            // Moves the ball only while g.G is 4, the value the rules tests set before moving it.
            // It is set again on every poll until a life goes.
            if (i("g.G") == 4) {
                set("g.ballY", (i("g.bottom") + 10) << 10);
            }
            return i("g.Q") < lives;
        });
    }

    /** Plays on with one life left and misses the ball: the game-over screen. */
    void loseLastBall() throws Exception {
        set("g.Q", 1);
        key(FIRE);
        missBall();
        // Menu 23 is the screen the game shows when the last ball is lost.
        untilMenu(23);
    }

    /** The Pause softkey, then Close back to the main menu. */
    void pauseAndClose() throws Exception {
        key(SOFT_LEFT);
        untilMenu(4);
        key(SOFT_RIGHT);
        untilMenu(2);
    }

    /** Shows another screen over the game for a moment, as an incoming call does. */
    void interrupt() throws Exception {
        Object display = call("javax.microedition.lcdui.Display.getDisplay", get("d.midlet"));
        invoke(display, "setCurrent", loader.loadClass("javax.microedition.lcdui.Form").getConstructor(String.class).newInstance("call"));
        Thread.sleep(200);
        // Hiding and reshowing the canvas makes the canvas receive hideNotify and then showNotify.
        invoke(display, "setCurrent", canvas());
    }

    Object menuObject(int menu) {
        return ((Object[]) get("DCWall.menus"))[menu];
    }

    String item(Object menu, int slot) throws Exception {
        return ((String[]) field(menu.getClass(), "texts").get(menu))[slot];
    }

    int state() {
        return (Integer) get("DCWall.state");
    }

    int menu() {
        // Outside state 1 this returns -1, so a wait for a menu cannot match a stale DCWall.menu.
        return state() == 1 ? (Integer) get("DCWall.menu") : -1;
    }

    int i(String path) {
        return (Integer) get(path);
    }

    String text(int id) {
        return (String) call("d.a_13", id);
    }

    String softkey(int side) {
        int command = ((int[]) get("d.softkeys"))[side];
        return command < 0 ? null : ((String[]) get("d.softkeyLabels"))[command];
    }

    Object canvas() {
        return get("i.instance");
    }

    void key(int... codes) throws Exception {
        for (int code : codes) {
            Object display = invoke(call("org.microemu.MIDletBridge.getMIDletAccess"), "getDisplayAccess");
            invoke(display, "keyPressed", code);
            // 80 ms is a few 30 ms frames, so the game thread sees the press and the release
            // separately.
            Thread.sleep(80);
            invoke(display, "keyReleased", code);
            Thread.sleep(80);
        }
    }

    void untilMenu(int menu) throws Exception {
        until("menu " + menu, () -> menu() == menu);
        // Gives the menu a moment after it appears before the next key.
        Thread.sleep(60);
    }

    void until(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 8 s. The error includes the state and menu the game was in.
        for (long end = System.currentTimeMillis() + 8000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what + " (state " + state() + ", menu " + get("DCWall.menu") + ")");
            }
        }
    }

    /** Ends the program as Exit does and waits for the MIDlet to be gone. */
    void stop() throws Exception {
        Object game = canvas();
        if (game != null) {
            // quit ends the loop in i.run, which then destroys the MIDlet. The sleep gives it time
            // to do so.
            field(game.getClass(), "quit").set(game, true);
        }
        Thread.sleep(100);
    }

    Object get(String path) {
        try {
            int dot = path.lastIndexOf('.');
            // path is "Class.field", split at the last dot, in the game's class loader.
            return field(loader.loadClass(path.substring(0, dot)), path.substring(dot + 1)).get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    void set(String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        field(loader.loadClass(path.substring(0, dot)), path.substring(dot + 1)).set(null, value);
    }

    Object call(String path, Object... args) {
        try {
            int dot = path.lastIndexOf('.');
            return invoke(loader.loadClass(path.substring(0, dot)), path.substring(dot + 1), args);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the method of that name whose parameters take args; target is an object, or a class for a static one. */
    static Object invoke(Object target, String name, Object... args) {
        // Searches up the superclasses. The first method with the right name and fitting arguments
        // is called, so overloads that both fit are not told apart.
        for (Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        // Unwraps the exception the game itself threw.
                        throw new RuntimeException(e.getCause() == null ? e : e.getCause());
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int n = 0; n < types.length; n++) {
            // Only int and boolean are boxed. Any other primitive maps to Object and accepts any
            // argument.
            Class<?> type = types[n].isPrimitive() ? box(types[n]) : types[n];
            // A null argument fits any parameter.
            if (args[n] != null && !type.isInstance(args[n])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive) {
        return primitive == int.class ? Integer.class : primitive == boolean.class ? Boolean.class : Object.class;
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int n = 0; children != null && n < children.length; n++) {
            // Children go first because a directory is deleted only once it is empty.
            delete(children[n]);
        }
        file.delete();
    }
}
