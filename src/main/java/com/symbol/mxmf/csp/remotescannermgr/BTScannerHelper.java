/*
 * Manages an admin session with a Bluetooth RS6000 scanner that reports admin support. open()
 * finds and opens that scanner, and connect() then reads its serial number and can check it
 * against the requested one. The stored serialNumber must be set before the reset, page,
 * disconnect, unpair and firmware commands will run. Each command is a single AdminParam carrying
 * only a capability id, sent through setAttribute. getAttribute turns one returned value into a
 * string, and release() ends the session.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import com.symbol.scanning.Scanner;
import com.symbol.scanning.ScannerInformation;
import com.symbol.scanning.admin.AdminExceptions;
import com.symbol.scanning.admin.AdminParam;
import com.symbol.scanning.admin.AdminScanner;
import com.symbol.scanning.admin.ValueIterator;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * DO NOT use it directly. Intended for internal use only.
 */
class BTScannerHelper {

    /**
     * Only logs each status and percent it receives; nothing is stored, so callers of
     * updateFirmware get no progress back.
     */
    private final AdminScanner.FirmwareUpdateStatusCallBack firmwareUpdateStatusCallBack = new AdminScanner.FirmwareUpdateStatusCallBack() {
        @Override
        public void onUpdate(int status, int progressPercent) {
            MXDebug.printForce("onFirmwareUpdate status:" + status + " progressPercent:" + progressPercent);
        }
    };

    /**
     * Set by connect() to the serial number the scanner reports. It is null until then and goes
     * back to null on a serial mismatch, and the command methods refuse to run while it is null or
     * empty.
     */
    protected String serialNumber = null;

    /**
     * A null value means no session, which open() creates and release() clears.
     */
    private AdminScanner mAdminScanner = null;

    public BTScannerHelper() {

    }

    /**
     * A null or empty aSerialNumber accepts whatever scanner open() found. Otherwise the scanner's
     * serial must match, ignoring case, so a request for "abc" is accepted when the scanner
     * reports "ABC". Returns the serial as the scanner reports it.
     */
    public final String connect(final String aSerialNumber) throws IOException {
        MXDebug.print("request to connect to " + aSerialNumber);
        open();
        if (mAdminScanner != null) {
            MXDebug.print("mAdminScanner is opened");
            try {
                // open() may have kept a session from an earlier call without checking it again,
                // so connectivity is checked here.
                if (!mAdminScanner.isScannerConnected()) {
                    MXDebug.print("mAdminScanner is opened but not connected");

                    throw new IOException("No connection");
                }
                // getAttribute returns "" when no value comes back, which the empty check below
                // treats as no connection.
                serialNumber = getAttribute(RSMAttribute.ScannerSerialNumber);
                MXDebug.print("getattribute serial number:" + serialNumber);
                if (serialNumber == null || serialNumber.isEmpty()) {
                    throw new IOException("No connection");
                }
                if (aSerialNumber != null && !aSerialNumber.isEmpty()) {
                    if (!serialNumber.equalsIgnoreCase(aSerialNumber)) {
                        // Cleared so later commands are rejected instead of acting on the wrong
                        // scanner.
                        serialNumber = null;
                        throw new IOException(
                                "Not connected to scanner with specified serial number "
                                        + aSerialNumber);
                    }
                }
                MXDebug.print("connected to " + serialNumber);
            } catch (AdminExceptions e) {
                MXDebug.print(e.getMessage());
                throw new IOException("No connection");
            }
        } else {
            throw new IOException("Not connected to scanner with specified serial number "
                    + aSerialNumber);
        }

        return serialNumber;
    }

    /**
     * Opens the connected RS6000 scanner that supports admin access, if not already open.
     *
     * @throws IOException if no such scanner could be opened
     */
    public void open() throws IOException {
        // An existing session is reused without scanning the scanner list again.
        if (mAdminScanner == null) {
            List<ScannerInformation> supportedScanners = null;
            try {
                supportedScanners = AdminScanner.getListOfScanInfo();
            } catch (AdminExceptions e) {
                MXDebug.print(
                        "getListOfScanInfo failed:" + e.getMessage());
            }
            if (supportedScanners != null && supportedScanners.size() > 0) {
                for (ScannerInformation scannerInfo : supportedScanners) {
                    MXDebug.print("scanner type:" + scannerInfo.mScannerType);
                    MXDebug.print("scanner isConnected:" + scannerInfo.mIsConnected);
                    MXDebug.print("scanner friendlyName:" + scannerInfo.mFriendlyName);
                    MXDebug.print(
                            "scanner isAdminSupportAvailable:" + scannerInfo.isAdminSupportAvailable);
                    // Scanners without admin support are skipped, and other scanner types fall
                    // through the type check with no action.
                    if (!scannerInfo.isAdminSupportAvailable) {
                        continue;
                    }
                    // mScannerType is a string, so it is compared with the enum constant's name().
                    if (Scanner.ScannerInfo.ScannerType.SCANNER_BLUETOOTH_RS6000.name()
                            .equals(scannerInfo.mScannerType)) {
                        // open by specifying scannerinfo
                        try {
                            mAdminScanner = AdminScanner.open(scannerInfo);
                            // An RS6000 that opens but is not connected ends the search with an
                            // IOException rather than trying later list entries.
                            if (!mAdminScanner.isScannerConnected()) {
                                MXDebug.print("scanner is not connected");

                                throw new IOException("No connection");
                            } else {
                                MXDebug.print("scanner is connected");
                                break;
                            }
                        } catch (AdminExceptions e) {
                            // Cleared so a later open() call starts the search again.
                            mAdminScanner = null;
                            MXDebug.print(
                                    "AdminScanner.open failed:" + e.getMessage());

                            throw new IOException("No connection");
                        }
                    }
                }
            } else {
                if (supportedScanners == null) {
                    MXDebug.print("getListOfScanInfo return null");
                } else {
                    MXDebug.print("getListOfScanInfo return an empty list");
                }
            }
        }
        // Reached with a null session after a failed or null list, an empty list, or no
        // admin-capable RS6000 in the list.
        if (mAdminScanner == null) {

            throw new IOException("No connection");
        }
    }

    // GET
    public String getAttribute(RSMAttribute attribute) throws IOException, AdminExceptions {
        // Stays "" when the scanner returns no value or the data type has no case below.
        String result = "";
        if (mAdminScanner == null) {
            throw new IOException("No connection");
        }
        List<AdminParam> parmList = new ArrayList<>();
        AdminParam parm = AdminParam.CreateAdminParam(attribute.getDataType());
        parm.mCapabilityId = attribute.getValue();
        parmList.add(parm);
        MXDebug.print("GetAttribute dataType:" + attribute.getDataType());
        MXDebug.print("GetAttribute id:" + attribute.getValue());
        // The result is read back from the same list, so the returned status and values are
        // expected on parmList.get(0).
        mAdminScanner.getAttributes(parmList, true);
        if (!parmList.isEmpty()) {
            parm = parmList.get(0);
            // InvalidParameterException is unchecked, so this failure is not covered by the
            // declared IOException.
            if (parm.mReturnType != AdminParam.AdminReturnType.ERROR_SUCCESS) {
                throw new InvalidParameterException(
                        "Failed:" + parm.mReturnType);
            }
            MXDebug.print("return datatype:" + parm.getCapabilityDataType());
            ValueIterator iter = parm.getIterator();
            if (iter.hasNext()) {
                Object o = iter.next();
                switch (parm.getCapabilityDataType()) {
                    // A single value is shown in decimal, and several values are shown as
                    // upper-case hex separated by spaces. For example, a single 10 gives "10",
                    // while 10 followed by 255 gives "0xA 0xFF".
                    case CapabilityDataTypeUnsignedChar:
                        result = Integer.toString((Character) o);
                        if (iter.hasNext()) {
                            result = "0x";
                            result += Integer.toHexString(
                                    (Character) o).toUpperCase();
                            while (iter.hasNext()) {
                                result += (" 0x" + Integer.toHexString(
                                        (Character) iter.next()).toUpperCase());
                            }
                        }
                        break;
                    case CapabilityDataTypeSignedChar:
                    case CapabilityDataTypeWord:
                    case CapabilityDataTypeSWord:
                        // All three types are read as a Short and printed in decimal.
                        result = Short.toString((Short) o);
                        break;
                    case CapabilityDataTypeDWord:
                        result = Integer.toString((int) o);
                        break;
                    case CapabilityDataTypeFlag:
                        Short flag = (Short) o;
                        // Zero maps to "False" and any other value maps to "True".
                        if (flag == 0) {
                            result = "False";
                        } else {
                            result = "True";
                        }
                        break;
                    case CapabilityDataTypeString:
                        if (o != null) {
                            result = o.toString().trim();
                        } else {
                            result = "Unsupported";
                        }
                        break;
                    // These types are not converted to a value.
                    case CapabilityDataTypeAction:
                    case CapabilityDataTypeSDWord:
                        result = "Unsupported";
                        break;
                }
            }
        }
        MXDebug.print("result:" + result);
        return result;
    }

    /**
     * close AdminScanner
     */
    final void release() {
        // If release fails the handle is kept, so a later release() call can try again.
        if (mAdminScanner != null) {
            try {
                mAdminScanner.release();
                mAdminScanner = null;
            } catch (AdminExceptions e) {
                MXDebug.printForce(
                        "AdminScanner release failed:" + e.getMessage());
            }
        }
    }

    public void updateFirmware(String datFilePath) throws IOException, AdminExceptions {
        // Needs both a successful connect() and a live session.
        if (serialNumber == null || serialNumber.isEmpty() || mAdminScanner == null) {

            throw new IOException("No connection");
        }
        MXDebug.print("updateFirmware in progress...");
        // Progress reports go to firmwareUpdateStatusCallBack, which only logs them.
        mAdminScanner.UpdateFirmware(datFilePath, firmwareUpdateStatusCallBack);
    }

    public void resetScanner() throws IOException, AdminExceptions {
        // Only the serial number is checked here, and setAttribute then checks for a session.
        if (serialNumber == null || serialNumber.isEmpty()) {

            throw new IOException("No connection");
        }
        MXDebug.print("resetScanner in progress...");
        // The command is expressed by the capability id alone, and no value is set on the
        // parameter.
        AdminParam parm = AdminParam.CreateAdminParam(
                RSMAttribute.resetScanner.getDataType());
        parm.mCapabilityId = RSMAttribute.resetScanner.getValue();
        setAttribute(parm);
    }

    /**
     * Sends one parameter. Failures reported by the scanner surface as AdminExceptions from
     * setAttributes.
     */
    public void setAttribute(AdminParam parm) throws IOException, AdminExceptions {
        MXDebug.printString("BTScannerHelper", "setAttribute");
        if (mAdminScanner == null) {
            throw new IOException("No connection");
        }
        // The id of RSMAttribute.Unknown is rejected before anything is sent to the scanner.
        if (RSMAttribute.Unknown.getValue() == parm.mCapabilityId) {
            throw new InvalidParameterException("Unsupported");
        }

        ArrayList<AdminParam> parmList = new ArrayList<>();
        parmList.add(parm);
        MXDebug.print(
                "setAttribute " + parm.mCapabilityId + " in progress...");
        mAdminScanner.setAttributes(parmList, true);
    }

    /**
     * Same checks as setAttribute, but the parameter goes through storeAttributes instead of
     * setAttributes.
     */
    public void storeAttribute(AdminParam parm) throws IOException, AdminExceptions {
        MXDebug.printString("BTScannerHelper", "storeAttribute");
        if (mAdminScanner == null) {
            throw new IOException("No connection");
        }
        if (RSMAttribute.Unknown.getValue() == parm.mCapabilityId) {
            throw new InvalidParameterException("Unsupported");
        }

        ArrayList<AdminParam> parmList = new ArrayList<>();
        parmList.add(parm);
        MXDebug.print(
                "storeAttribute " + parm.mCapabilityId + " in progress...");
        mAdminScanner.storeAttributes(parmList, true);
    }

    /**
     * Follows the same pattern as resetScanner, with the pageScanner capability id.
     */
    public void pageScanner() throws IOException, AdminExceptions {
        if (serialNumber == null || serialNumber.isEmpty()) {
            throw new IOException("No connection");
        }
        MXDebug.print("pageScanner in progress...");
        AdminParam parm = AdminParam.CreateAdminParam(
                RSMAttribute.pageScanner.getDataType());
        parm.mCapabilityId = RSMAttribute.pageScanner.getValue();
        setAttribute(parm);
    }

    /**
     * Follows the same pattern as resetScanner. serialNumber is not cleared afterwards, so later
     * commands still pass the serial check.
     */
    public void disconnectScanner() throws IOException, AdminExceptions {
        if (serialNumber == null || serialNumber.isEmpty()) {
            throw new IOException("No connection");
        }
        MXDebug.print("disconnectScanner in progress...");
        AdminParam parm = AdminParam.CreateAdminParam(
                RSMAttribute.disconnectScanner.getDataType());
        parm.mCapabilityId = RSMAttribute.disconnectScanner.getValue();
        setAttribute(parm);
    }

    /**
     * Follows the same pattern as resetScanner, with the unpairScanner capability id.
     */
    public void unpairScanner() throws IOException, AdminExceptions {
        if (serialNumber == null || serialNumber.isEmpty()) {
            throw new IOException("No connection");
        }
        MXDebug.print("unpairScanner in progress...");
        AdminParam parm = AdminParam.CreateAdminParam(
                RSMAttribute.unpairScanner.getDataType());
        parm.mCapabilityId = RSMAttribute.unpairScanner.getValue();
        setAttribute(parm);
    }

}
