package com.zenranix.wiplab.zenranix;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import backend.StandInServer;

/** Starts the stand-in backend once, outside Robolectric's sandbox, before the tests run. */
public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.start();
    }
}
