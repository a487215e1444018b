package com.zenranix.wiplab.zenranix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Starts the app the way its users start it here: the stand-in backend comes up (BackendListener),
 * the manifest's MAIN/LAUNCHER activity opens under Robolectric, and what the first screen shows
 * is printed. Not a test: the README's test command leaves it out; its own command runs it.
 */
@RunWith(AppTestRunner.class)
public class AvviaApp {

    @Test
    public void avvia() {
        Activity screen = App.avvia();
        if (screen.isFinishing()) {
            screen = App.segui(screen);
        }
        StringBuilder out = new StringBuilder("\n== " + screen.getClass().getSimpleName() + " ==\n");
        mostra(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    private static void mostra(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText) {
            out.append("[ ").append(((EditText) v).getHint()).append(" ]\n");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                mostra(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
