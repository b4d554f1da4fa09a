package com.stericson.RootTools.execution;

/**
 * Stand-in for RootTools' Command: lines for the shell and the callbacks that hear of them. The
 * stand-in shell runs no line, so only the id is kept.
 */
public abstract class Command {

    final int id;

    public Command(int id, String... command) {
        this.id = id;
    }

    public abstract void commandOutput(int id, String line);

    public abstract void commandTerminated(int id, String reason);

    public abstract void commandCompleted(int id, int exitCode);
}
