/*
 * Declares running a command from an argument array and showing usage hints.
 */
package com.ralvenor.tools.applicatoion;

public interface AppWork {
    public boolean execute(String[] args);

    public void displayHint();
}
