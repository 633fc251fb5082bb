/*
 * Stand-in for the scanner device's API, not its code: only the scanner type that the plug-in
 * looks for when it lists the scanners.
 */
package com.symbol.scanning;

public class Scanner {
    public static class ScannerInfo {
        public enum ScannerType {
            SCANNER_BLUETOOTH_RS6000
        }
    }
}
