package com.stericson.RootTools.execution;

/**
 * Stand-in for RootTools' su shell: it runs nothing and reports each command it gets as completed
 * with exit code 0.
 */
public class Shell {

    public Command add(Command command) {
        command.commandCompleted(command.id, 0);
        return command;
    }
}
