package com.zaltavik.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Start 1, the Unity game's part: plays a calls file (-Dcalls=FILE, one "method arg arg ..." line
 * per UPTraceProxy static call, "" for an empty argument) against the stub server, the way the
 * game's scripts call UPTraceProxy, and prints what each call returned, every message that reached
 * the game object, any dialog shown, and at the end what the server stored. -Dconfig=FILE gives
 * the server the tracking config switches to serve.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    private static final long QUIET_MS = 2000;
    private static final long MAX_WAIT_MS = 15000;

    private int seen;
    private AlertDialog lastDialog;

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls", "examples/calls.txt");
        StubServer server = StubServer.start(0);
        try {
            System.setProperty("sdk.server.base", server.baseUrl());
            String config = System.getProperty("config");
            if (config != null) {
                server.setConfig(new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8));
            }
            // a device has an Android id; Robolectric's has none until it is given one
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "a0b1c2d3e4f5");
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            seen = UnityPlayer.messages().size();
            for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                call(line.split("\\s+"));
                settle();
            }
            System.out.println("--- stored by the server");
            System.out.println(server.dump());
        } finally {
            server.stop();
            System.clearProperty("sdk.server.base");
        }
    }

    private void call(String[] parts) throws Exception {
        int count = parts.length - 1;
        Method method = null;
        for (Method m : UPTraceProxy.class.getMethods()) {
            if (m.getName().equals(parts[0]) && m.getParameterCount() == count
                    && Modifier.isStatic(m.getModifiers())) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println("  no UPTraceProxy." + parts[0] + " taking " + count + " argument(s)");
            return;
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[count];
        for (int i = 0; i < count; i++) {
            String arg = parts[i + 1].equals("\"\"") ? "" : parts[i + 1];
            if (types[i] == int.class) {
                args[i] = Integer.parseInt(arg);
            } else if (types[i] == boolean.class) {
                args[i] = Boolean.parseBoolean(arg);
            } else {
                args[i] = arg;
            }
        }
        try {
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
        } catch (InvocationTargetException e) {
            System.out.println("! " + e.getCause());
        }
    }

    /**
     * Runs the main looper, its clock going on with real time (delayed tasks fall due as they
     * would in the game), and prints what arrives until nothing new has come for a while.
     */
    private void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long lastNews = start;
        while (System.currentTimeMillis() - lastNews < QUIET_MS
                && System.currentTimeMillis() - start < MAX_WAIT_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<String> messages = new ArrayList<>(UnityPlayer.messages());
            for (; seen < messages.size(); seen++) {
                System.out.println("< " + messages.get(seen));
                lastNews = System.currentTimeMillis();
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": "
                        + String.valueOf(shadowOf(dialog).getMessage()).replace('\n', ' '));
                lastNews = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }
}
