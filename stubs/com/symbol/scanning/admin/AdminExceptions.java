/*
 * Stand-in for the scanner device's admin API, not its code: what the scanner refuses.
 */
package com.symbol.scanning.admin;

public class AdminExceptions extends Exception {
    public AdminExceptions(String message) {
        super(message);
    }
}
