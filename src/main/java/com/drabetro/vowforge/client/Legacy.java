package com.drabetro.vowforge.client;

import com.drabetro.vowforge.VowForge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Reflective access to VowPanel's private navigation state. */
final class Legacy {

    private static Field mode;
    private static Field enhSrc;
    private static Field confirm;
    private static Method openLog;

    private Legacy() {}

    /**
     * If any lookup throws, nothing is assigned and mode stays null, so the next call tries again.
     */
    private static void init() throws ReflectiveOperationException {
        if (mode == null) {
            var m = VowPanel.class.getDeclaredField("mode");
            m.setAccessible(true);
            var e = VowPanel.class.getDeclaredField("enhSrc");
            e.setAccessible(true);
            var c = VowPanel.class.getDeclaredField("confirm");
            c.setAccessible(true);
            var l = VowPanel.class.getDeclaredMethod("openLog");
            l.setAccessible(true);
            // mode is set last because it marks the lookup as done.
            enhSrc = e;
            confirm = c;
            openLog = l;
            mode = m;
        }
    }

    /** The panel's mode name, or LIST when it can't be read. */
    static String mode(VowPanel v) {
        try {
            init();
            // A value that is not an enum, or any read failure, reads as LIST.
            return mode.get(v) instanceof Enum<?> e ? e.name() : "LIST";
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "LIST";
        }
    }

    static void setMode(VowPanel v, String name) {
        try {
            init();
            // An unknown name makes Enum.valueOf throw, which is logged. In that case confirm is
            // left as it was.
            mode.set(v, Enum.valueOf((Class<Enum>) (Class<?>) mode.getType(), name));
            confirm.set(v, null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            VowForge.LOG.warn("Vow Forge: couldn't open the " + name + " page", e);
        }
    }

    /** Opens a page by name; LOG opens the log, ENHANCE also sets the vow source. */
    static void open(VowPanel v, String name, String id) {
        try {
            init();
            switch (name) {
                // LOG goes through openLog rather than setMode, so confirm is not cleared here.
                case "LOG" -> openLog.invoke(v);
                case "ENHANCE" -> {
                    // The source is set before the mode switch and stays set even if the switch
                    // fails.
                    enhSrc.set(v, id);
                    setMode(v, "ENHANCE");
                }
                default -> setMode(v, name);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            VowForge.LOG.warn("Vow Forge: couldn't open the " + name + " page", e);
        }
    }
}
