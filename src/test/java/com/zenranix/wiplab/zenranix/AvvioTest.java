/*
 * Checks that starting a fresh install from the launcher opens HomeActivity, which finishes at
 * once and leads straight to LoginActivity.
 */
package com.zenranix.wiplab.zenranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class AvvioTest {

    @Test
    public void theLauncherLeadsANewInstallToLogin() {
        Activity home = App.avvia();
        assertTrue(home instanceof HomeActivity);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class, App.segui(home).getClass());
    }
}
