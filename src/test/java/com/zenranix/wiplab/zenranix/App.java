package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Drives the app as its users do: from the launcher, through the screens it opens. */
final class App {

    private App() {
    }

    /** Opens the activity that the manifest's MAIN/LAUNCHER intent names. */
    static Activity avvia() {
        Context context = RuntimeEnvironment.getApplication();
        // A new start: screens that earlier ones asked for and no one opened are forgotten
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names no launcher", launcher);
        return apri(launcher);
    }

    static Activity apri(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the AsyncTasks talk to the backend. */
    static void attendi(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits for the screen that the activity opens next, and opens it. */
    static Activity segui(Activity from) {
        attendi(() -> shadowOf(from).peekNextStartedActivity() != null);
        return apri(shadowOf(from).getNextStartedActivity());
    }

    static <T extends Activity> T segui(Activity from, Class<T> expected) {
        Activity next = segui(from);
        if (!expected.isInstance(next)) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + next.getClass().getSimpleName());
        }
        return expected.cast(next);
    }

    static void scrivi(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void clicca(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A small real JPEG picture, as a camera or the gallery gives one. */
    static byte[] jpg() {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The message of the newest dialog, or null. */
    static String messaggio() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The text of one view in each row that the list shows. */
    static java.util.List<String> righe(Activity a, int listId, int viewId) {
        android.widget.ListView list = (android.widget.ListView) a.findViewById(listId);
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(viewId)).getText().toString());
        }
        return out;
    }

    /** Taps the row of the list whose view shows the text. */
    static void tocca(Activity a, int listId, int viewId, String text) {
        android.widget.ListView list = (android.widget.ListView) a.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(viewId)).getText().toString().contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Presses and lets go of the device's back key; returns the names of the screens it opens. */
    static java.util.List<String> indietro(Activity a) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        java.util.List<String> out = new java.util.ArrayList<String>();
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            out.add(i.getComponent().getClassName().substring(i.getComponent().getClassName().lastIndexOf('.') + 1));
        }
        return out;
    }

    /** Runs the steps while the stand-in's scripts are out of reach, as in a network failure. */
    static void guasto(String scripts, Runnable steps) {
        System.setProperty("standin.guasto", scripts);
        try {
            steps.run();
        } finally {
            System.clearProperty("standin.guasto");
        }
    }

    /** Logs in from the app's start with email and password, and returns the Home it lands on. */
    static HomeActivity login(String email, String password) {
        LoginActivity login = segui(avvia(), LoginActivity.class);
        scrivi(login, R.id.username, email);
        scrivi(login, R.id.password, password);
        clicca(login, R.id.btn_accedi);
        return segui(login, HomeActivity.class);
    }
}
