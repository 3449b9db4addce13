package EvbeVan;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts EvbeVan.BoxingMidlet in MicroEmulator's headless host, as a phone would, and reaches the
 * running game through the MIDlet's own class loader. Keys go in through the host's display.
 */
final class GameHost {
    /**
     * Key codes as the host's display reports them for the soft keys and arrows.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** The record stores live under this home, apart from anyone's own. */
    private static final File HOME = new File("target/test-home");

    static {
        // Set before any Headless run, so the file record stores end up under HOME.
        System.setProperty("user.home", HOME.getAbsolutePath());
    }

    final MIDlet midlet;
    final Object canvas;
    private final ClassLoader loader;
    private final DisplayAccess display;

    private GameHost(MIDlet midlet, Object canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        // The game's classes come from this loader; type() uses it so classes and statics match
        // the running game.
        this.loader = canvas.getClass().getClassLoader();
        this.display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // Record store calls from the test's thread reach this MIDlet's stores.
        MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(midlet));
    }

    /** Starts the game with empty record stores. */
    static GameHost fresh() throws Exception {
        // Removes the emulator's record stores under HOME so the game starts with none.
        deleteAll(new File(HOME, ".microemulator"));
        return start();
    }

    /** Starts the game again on the record stores the last run left. */
    static GameHost start() throws Exception {
        // A second start in the same JVM must not return the MIDlet it replaces.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] { "--rms", "file", "--appclasspath", "target/classes", "--propertiesjad",
                "target/boxing.jad", "EvbeVan.BoxingMidlet" });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MIDlet now = MIDletBridge.getCurrentMIDlet();
                // Waits for the game's canvas to be current, which the MIDlet sets in startApp.
                return now != null && now != before && Display.getDisplay(now).getCurrent() != null;
            }
        }, 10000);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return new GameHost(midlet, Display.getDisplay(midlet).getCurrent());
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteAll(child);
        // A directory can only be deleted once its children are gone.
        file.delete();
    }

    /** Skips the splash and the title, as a player does. */
    GameHost toMainMenu() throws Exception {
        // Has no time limit; it waits as long as the game takes to reach state 2.
        while (state() != 2) {
            if (state() == 0 || state() == 1)
                press(RIGHT_SOFT);
            else
                Thread.sleep(20);
        }
        return this;
    }

    /** From the main menu: an exhibition fight against boxer 1, in its first round. */
    GameHost startExhibition() throws Exception {
        // Exhibition, then the carousel's first boxer, then the fight.
        pressAll(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
        await(9, 2000);
        return this;
    }

    /** Closes in on the opponent and jabs until one lands, which the opponent's meter shows. */
    void landJab() throws Exception {
        Object player = get("playerFighter");
        Object opponent = get("opponentFighter");
        int meter = (Integer) get(opponent, "health");
        long end = System.currentTimeMillis() + 20000;
        // Also stops once the state leaves 9, as when the jab causes a knockdown.
        while ((Integer) get(opponent, "health") == meter && state() == 9) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no jab landed");
            if ((Boolean) call("fightersClose", 15))
                hold('1', 80);
            else if ((Integer) get(get(player, "owner"), "y") > (Integer) get(get(opponent, "owner"), "y") + 10)
                hold(UP, 80);
            else
                Thread.sleep(60);
        }
    }

    int state() throws Exception {
        return ((Number) get("state")).intValue();
    }

    /** Presses a key, holds it past one game frame, and releases it. */
    void press(int key) throws Exception {
        hold(key, 150);
    }

    void hold(int key, long millis) throws Exception {
        display.keyPressed(key);
        Thread.sleep(millis);
        display.keyReleased(key);
        // Gives the game loop a frame to see the release before the next key.
        Thread.sleep(150);
    }

    /** Presses a key that turns the boxer carousel or scrolls the ranking, and waits for the turn to end. */
    void scroll(int key) throws Exception {
        press(key);
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) get("scrollOffset") == 0;
            }
        }, 3000);
        // Lets the screen settle once the turn has ended.
        Thread.sleep(100);
    }

    void pressAll(int... keys) throws Exception {
        for (int key : keys)
            press(key);
    }

    /** Waits for the game to reach a state, giving up after the time limit. */
    void await(int state, long millis) throws Exception {
        // state is a byte, so the value is boxed as a Byte; a boxed Integer would never be equal
        // to it.
        awaitValue(canvas, "state", (byte) state, millis);
    }

    /** Waits for a field of an object of the running game to hold a value. */
    void awaitValue(final Object target, final String field, final Object value, long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // equals needs the same boxed type as the field's value.
                return value.equals(get(target, field));
            }
        }, millis);
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
        }
    }

    Class<?> type(String name) throws Exception {
        return loader.loadClass("EvbeVan." + name);
    }

    /** A field of the game canvas, static or not. */
    Object get(String name) throws Exception {
        return get(canvas, name);
    }

    void set(String name, Object value) throws Exception {
        set(canvas, name, value);
    }

    /** A field of an object of the running game, or a static one when target is a class. */
    Object get(Object target, String name) throws Exception {
        Field field = field(target, name);
        // A static field is read without an instance.
        return field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
    }

    void set(Object target, String name, Object value) throws Exception {
        Field field = field(target, name);
        field.set(Modifier.isStatic(field.getModifiers()) ? null : target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        // Walks up the superclasses so inherited fields are found too.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method of the game canvas, private ones too, through a method handle. */
    Object call(String name, Object... args) throws Exception {
        return call(canvas, name, args);
    }

    Object call(Object target, String name, Object... args) throws Exception {
        try {
            // Exceptions pass through unchanged; other throwables, errors included, are wrapped.
            return invoke(target, name, args);
        } catch (Exception e) {
            throw e;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    private static Object invoke(Object target, String name, Object... args) throws Throwable {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Matches by name and argument count only, so the first such overload wins.
                // invokeWithArguments unboxes the arguments.
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    method.setAccessible(true);
                    if (Modifier.isStatic(method.getModifiers()))
                        return MethodHandles.lookup().unreflect(method).invokeWithArguments(args);
                    return MethodHandles.lookup().unreflect(method).bindTo(target).invokeWithArguments(args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The one record of a record store of this MIDlet, or null when it holds none. */
    byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            // Only the first record is returned.
            return rs.getNumRecords() == 0 ? null : rs.enumerateRecords(null, null, false).nextRecord();
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Replaces the records of a record store of this MIDlet with one record. */
    void storeRecord(String store, String data) throws Exception {
        try {
            // A missing store is not an error here.
            RecordStore.deleteRecordStore(store);
        } catch (Exception e) {
        }
        RecordStore rs = RecordStore.openRecordStore(store, true);
        rs.addRecord(data.getBytes(), 0, data.length());
        rs.closeRecordStore();
    }
}
