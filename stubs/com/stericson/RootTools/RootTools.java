package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for RootTools, which opens a rooted phone's su shell. Here the shell runs nothing, so
 * no command ever reaches this machine's /sys. Root counts as given, as on the phones the app is
 * for.
 */
public class RootTools {

    private static final Shell shell = new Shell();

    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        return shell;
    }

    public static boolean isAccessGiven() {
        return true;
    }
}
