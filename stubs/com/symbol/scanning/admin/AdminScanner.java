/*
 * Stand-in for the scanner device's admin API, not its code: one simulated Bluetooth RS6000.
 * Its attributes, keyed by capability id, come as text from the seed file that the system
 * property "scanner" names and then live in memory, in the handle that open() gives. Without
 * that property or file no scanner is listed.
 */
package com.symbol.scanning.admin;

import com.symbol.scanning.Scanner;
import com.symbol.scanning.ScannerInformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AdminScanner {
    public interface FirmwareUpdateStatusCallBack {
        void onUpdate(int status, int progressPercent);
    }

    private static final int RESET = 6004;
    private static final int DISCONNECT = 6030;
    private static final int UNPAIR = 6031;
    private static final int PAGE = 6032;
    private static final int UPDATE_SENDING = 0;

    private final Map<Integer, String> attributes = new HashMap<>();
    private boolean connected;

    private static Properties seed() throws AdminExceptions {
        String path = System.getProperty("scanner");
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Properties seed = new Properties();
        try (Reader reader = new FileReader(path)) {
            seed.load(reader);
        } catch (IOException e) {
            throw new AdminExceptions("Cannot read " + path + ": " + e.getMessage());
        }
        return seed;
    }

    public static List<ScannerInformation> getListOfScanInfo() throws AdminExceptions {
        List<ScannerInformation> list = new ArrayList<>();
        Properties seed = seed();
        if (seed != null) {
            ScannerInformation info = new ScannerInformation();
            info.mScannerType = seed.getProperty("type",
                    Scanner.ScannerInfo.ScannerType.SCANNER_BLUETOOTH_RS6000.name());
            info.mIsConnected = Boolean.parseBoolean(seed.getProperty("connected", "true"));
            info.isAdminSupportAvailable = Boolean.parseBoolean(seed.getProperty("admin", "true"));
            info.mFriendlyName = "RS6000 " + seed.getProperty("534", "");
            list.add(info);
        }
        return list;
    }

    public static AdminScanner open(ScannerInformation info) throws AdminExceptions {
        Properties seed = seed();
        if (seed == null) {
            throw new AdminExceptions("Scanner " + info.mFriendlyName + " is gone");
        }
        AdminScanner scanner = new AdminScanner();
        for (String key : seed.stringPropertyNames()) {
            try {
                scanner.attributes.put(Integer.valueOf(key), seed.getProperty(key));
            } catch (NumberFormatException e) {
                // type, connected, admin: the listing's, not attributes
            }
        }
        scanner.connected = info.mIsConnected;
        return scanner;
    }

    public boolean isScannerConnected() {
        return connected;
    }

    /**
     * Fills each parm with the attribute's values, boxed for the parm's data type.
     */
    public void getAttributes(List<AdminParam> parms, boolean fromScanner) throws AdminExceptions {
        for (AdminParam parm : parms) {
            String text = attributes.get(parm.mCapabilityId);
            if (text == null) {
                throw new AdminExceptions("Attribute " + parm.mCapabilityId + " not supported");
            }
            parm.values.clear();
            switch (parm.getCapabilityDataType()) {
                case CapabilityDataTypeUnsignedChar:
                    for (String number : text.trim().split("\\s+")) {
                        parm.add((char) Integer.decode(number).intValue());
                    }
                    break;
                case CapabilityDataTypeDWord:
                case CapabilityDataTypeSDWord:
                    parm.add(Integer.decode(text.trim()).intValue());
                    break;
                case CapabilityDataTypeString:
                case CapabilityDataTypeAction:
                    parm.add(text);
                    break;
                default:
                    parm.add((short) Integer.decode(text.trim()).intValue());
                    break;
            }
            parm.mReturnType = AdminParam.AdminReturnType.ERROR_SUCCESS;
        }
    }

    public void setAttributes(List<AdminParam> parms, boolean permanent) throws AdminExceptions {
        write(parms);
    }

    public void storeAttributes(List<AdminParam> parms, boolean permanent) throws AdminExceptions {
        write(parms);
    }

    /**
     * Action parms are commands; the others replace the attribute's text with their values.
     */
    private void write(List<AdminParam> parms) throws AdminExceptions {
        for (AdminParam parm : parms) {
            int id = parm.mCapabilityId;
            if (parm.getCapabilityDataType() == AdminParam.CapabilityDataTypes.CapabilityDataTypeAction) {
                if (id == DISCONNECT || id == UNPAIR) {
                    connected = false;
                } else if (id != RESET && id != PAGE) {
                    throw new AdminExceptions("Action " + id + " not supported");
                }
            } else if (!attributes.containsKey(id)) {
                throw new AdminExceptions("Attribute " + id + " not supported");
            } else {
                StringBuilder text = new StringBuilder();
                for (Object value : parm.values) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(value instanceof Character ? Integer.toString((Character) value) : value);
                }
                attributes.put(id, text.toString());
            }
            parm.mReturnType = AdminParam.AdminReturnType.ERROR_SUCCESS;
        }
    }

    /**
     * Sends the file to the scanner, reporting the share sent so far.
     */
    public void UpdateFirmware(String datFilePath, FirmwareUpdateStatusCallBack callBack) throws AdminExceptions {
        // In this stub the file is only read locally, 4096 bytes at a time, and the share read so
        // far is reported after each block (a 10000-byte file gives 40, 81 and 100). Nothing
        // reaches a scanner, unlike a real firmware update, which transfers the file to the
        // device.
        File file = new File(datFilePath);
        if (!file.isFile()) {
            throw new AdminExceptions("Firmware file not found: " + datFilePath);
        }
        long length = file.length();
        long sent = 0;
        byte[] block = new byte[4096];
        try (InputStream in = new FileInputStream(file)) {
            for (int n = in.read(block); n > 0; n = in.read(block)) {
                sent += n;
                callBack.onUpdate(UPDATE_SENDING, (int) (sent * 100 / length));
            }
        } catch (IOException e) {
            throw new AdminExceptions("Firmware update failed: " + e.getMessage());
        }
    }

    public void release() throws AdminExceptions {
        connected = false;
    }
}
