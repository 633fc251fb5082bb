/*
 * Stand-in for the scanner device's API, not its code: what the scanner listing tells of one
 * scanner.
 */
package com.symbol.scanning;

public class ScannerInformation {
    public String mScannerType;
    public boolean mIsConnected;
    public String mFriendlyName;
    public boolean isAdminSupportAvailable;
}
