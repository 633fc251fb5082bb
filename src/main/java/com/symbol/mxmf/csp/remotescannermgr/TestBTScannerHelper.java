/*
 * BTScannerHelper subclass that keeps scanner attributes in an in-memory map keyed by capability
 * ID instead of reaching a scanner. The constructor treats a non-empty serial number as connected
 * and stores the serial and model numbers through setAttribute; getAttribute and setAttribute then
 * read and write that map. Every operation throws IOException "No connection" when not connected,
 * and the scanner actions only log a message.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import com.symbol.scanning.admin.AdminExceptions;
import com.symbol.scanning.admin.AdminParam;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TestBTScannerHelper extends BTScannerHelper {
    /**
     * Capability ID to the AdminParam last stored for it.
     */
    private final HashMap<Integer, AdminParam> map = new HashMap<>();
    /**
     * IDs that getAttribute and setAttribute reject with InvalidParameterException.
     */
    private final ArrayList<Integer> unsupportedIDs = new ArrayList<>();
    private final boolean isConnected;

    public TestBTScannerHelper(String serialNumber, String model) {

        MXDebug.print("TestBTScanner created serialnumber " + serialNumber + " modelnumber " + model);

        // Decided once here: a null or empty serial number makes every later call fail with No
        // connection.
        isConnected = (serialNumber != null && !serialNumber.isEmpty());
        this.serialNumber = serialNumber;
        if (isConnected) {

            AdminParam serialNumberParm = null;
            try {
                serialNumberParm = AdminParam.CreateAdminParam(RSMAttribute.ScannerSerialNumber.getDataType());
                if (serialNumberParm == null) {
                    MXDebug.printForce("AdminParam.CreateAdminParam returns null");
                    return;
                }
            } catch (AdminExceptions adminExceptions) {
                MXDebug.print(adminExceptions.getMessage());
            }
            // Stored under the serial number's capability ID so getAttribute(ScannerSerialNumber)
            // returns it.
            serialNumberParm.mCapabilityId = RSMAttribute.ScannerSerialNumber.getValue();
            serialNumberParm.add(serialNumber);
            try {
                setAttribute(serialNumberParm);
            } catch (IOException e) {
                MXDebug.print(e.getMessage());
            } catch (AdminExceptions adminExceptions) {
                MXDebug.print(adminExceptions.getMessage());
            }

            AdminParam modelNumberParm = null;
            try {
                modelNumberParm = AdminParam.CreateAdminParam(RSMAttribute.ScannerModelNumber.getDataType());
            } catch (AdminExceptions adminExceptions) {
                MXDebug.print(adminExceptions.getMessage());
            }
            if (modelNumberParm != null) {
                // The model number is stored the same way, so a config package's model list is
                // matched against this value.
                modelNumberParm.mCapabilityId = RSMAttribute.ScannerModelNumber.getValue();
                modelNumberParm.add(model);
            }
            try {
                setAttribute(modelNumberParm);
            } catch (IOException e) {
                MXDebug.print(e.getMessage());
            } catch (AdminExceptions adminExceptions) {
                MXDebug.print(adminExceptions.getMessage());
            }
        }
        MXDebug.print("TestBTScannerHelper isConnected:" + isConnected + " serial number:" + serialNumber);
    }

    @Override
    public String getAttribute(RSMAttribute attribute) throws AdminExceptions, IOException {
        if (!isConnected) {
            throw new IOException("No connection");
        }
        if (unsupportedIDs.contains(attribute.getValue())) {
            throw new InvalidParameterException("Unsupported");
        }
        String rtn = null;
        try {
            int id = attribute.getValue();
            AdminParam parm = AdminParam.CreateAdminParam(attribute.getDataType());
            parm.mCapabilityId = id;

            if (!map.containsKey(id)) {
                map.put(id, parm);
            }

            Iterator it = map.get(id).getIterator();
            rtn = (String) it.next();
        } catch (Exception e) {
            MXDebug.print(e.getMessage());
            return rtn;
        }
        return rtn;
    }

    /**
     * Like the other scanner actions, this only checks the connection and logs.
     */
    public void updateFirmware(String path) throws IOException {
        if (!isConnected) {
            throw new IOException("No connection");
        }
        MXDebug.print("updateFirmware in progress...");
    }

    public void resetScanner() throws IOException {
        if (!isConnected) {
            throw new IOException("No connection");
        }
        MXDebug.print("resetScanner in progress...");
    }

    /**
     * Replaces any param already stored under the same capability ID.
     */
    public void setAttribute(AdminParam param) throws IOException, AdminExceptions {
        if (!isConnected) {
            throw new IOException("No connection");
        }
        if (unsupportedIDs.contains(param.mCapabilityId)) {
            throw new InvalidParameterException("Unsupported");
        }
        map.put(param.mCapabilityId, param);
    }

    public void pageScanner() throws IOException {
        if (!isConnected) {
            throw new IOException("No connection");
        }
        MXDebug.print("pageScanner in progress...");
    }

    public void disconnectScanner() throws IOException {
        if (!isConnected) {
            throw new IOException("No connection");
        }
        MXDebug.print("disconnectScanner in progress...");
    }

    public void unpairScanner() throws IOException {
        if (!isConnected) {
            throw new IOException("No connection");
        }
        MXDebug.print("unpairScanner in progress...");
    }

}
