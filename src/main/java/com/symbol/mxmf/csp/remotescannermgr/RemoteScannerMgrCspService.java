/*
 * Bound service that answers XML configuration and query requests for a remote scanner through a
 * binder stub. processXML parses the request, rejects a DSD version above the one supported and
 * any caller whose UID does not resolve to MX_FRAMEWORK_PKG, then hands the document to
 * processCSPRequest. That method splits query requests from Action requests, registers the parms
 * and child characteristics it expects for validation, and dispatches to one of the do methods.
 * Each do method works through the shared btScannerHelper, usually after addOrChangeSerialNumber
 * has connected it, records errors on the CharacteristicData tree and returns that tree's XML
 * result. onDestroy releases the helper.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.scanning.admin.AdminExceptions;
import com.symbol.scanning.admin.AdminParam;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * MX Extension Remote Scanner Manager Service by interacting with the Scanner Admin API
 * Accept commands from the XML request to communicate with the scanner via Action tag.
 */
public class RemoteScannerMgrCspService extends Service {
    private static final String MX_FRAMEWORK_PKG = "com.symbol.mxmf";
    /**
     * Shared by every request that arrives through the binder: each action connects it to a
     * scanner by serial number before using it, and onDestroy releases it. doConnectVirtual can
     * replace it with a TestBTScannerHelper, after which all later requests use that one.
     */
    private BTScannerHelper btScannerHelper = new BTScannerHelper();

    /**
     * Values of the Action parm, matched as exact strings in the switch of processCSPRequest; any
     * other value is marked Unsupported on the Action parm.
     */
    private static final String ACTION_DONOTHING = "0";
    private static final String ACTION_APPLYCONFIGPACKAGE = "1";
    private static final String ACTION_UPDATEFIRMWARE = "2";
    private static final String ACTION_RESETSCANNER = "3";
    private static final String ACTION_PAGESCANNER = "4";
    private static final String ACTION_BTDISCONNECT = "5";
    private static final String ACTION_BTUNPAIR = "6";

    /**
     * Names of the query child characteristics, also reused as the CHAR_QUERY constants.
     */
    private static final String QUERY_SCANNERIDENTITY = "QueryScannerIdentity";
    private static final String QUERY_SCANNERDETAILS = "QueryScannerDetails";

    /**
     * Highest DSD version accepted; processXML compares it as a float with the version the request
     * declares, so a request declaring 5.3 is rejected while 5.2 or 5.1 passes.
     */
    private static final String DSD_VERSION = "5.2";

    // parameter and characteristic names used in XML.
    private static final String PARM_VERSION = "Version";
    private static final String PARM_ACTION = "Action";
    private static final String PARM_CONFIGFILE = "ConfigFile";
    private static final String PARM_DATFILE = "DatFile";

    private static final String CHAR_APPLYCONFIGPACKAGE = "ApplyConfigPackage";
    private static final String CHAR_UPDATEFIRMWARE = "UpdateScannerFirmware";

    /**
     * Name of the top-level characteristic read from every request and used for every error
     * document.
     */
    private static final String TOP_LEVEL_CHAR = "RemoteScannerMgr";
    private static final String CHAR_QUERYSCANNERIDENTITY = QUERY_SCANNERIDENTITY;
    private static final String CHAR_QUERYSCANNERDETAILS = QUERY_SCANNERDETAILS;
    private static final String CHAR_BLUETOOTHINFO = "ScannerBluetoothInfo";
    private static final String CHAR_GIFTEDBATTERYINFO = "GiftedBatteryInfo";

    private static final boolean ENABLE_VIRTUALCONNECT = false;

    /**
     * Stub for the binder
     */
    private final IMxFrameworkService.Stub mBinder = new IMxFrameworkService.Stub() {

        // Checks run in a fixed order, DSD version first and caller identity second, so a too-new
        // request gets the version error whatever the caller; the time spent in processCSPRequest
        // is logged along with the returned XML.
        @Override
        public String processXML(String _sRequest) {

            long st = System.currentTimeMillis();
            MXDebug.print("processXML MXMF-request: " + _sRequest);

            XmlDoc doc = new XmlDoc(_sRequest);
            String minDSD = XmlHelper.getDSDVersion(doc, TOP_LEVEL_CHAR);
            // Compared as floats: a declared "5.10" parses to 5.1, which is below 5.2 and so
            // accepted; a null version skips the check.
            if (minDSD != null && Float.valueOf(minDSD) > Float.valueOf(DSD_VERSION)) {
                return XmlHelper.createCharErrorDoc(doc, TOP_LEVEL_CHAR, "The DSD version is higher than current supported DSD " + DSD_VERSION).toString();
            }
            PackageManager pm = getPackageManager();
            // Binder.getCallingUid gives the UID of the process making this IPC call; the request
            // is processed only when that UID's name equals MX_FRAMEWORK_PKG, ignoring case.
            int callingUid = Binder.getCallingUid();
            String pkgName = pm.getNameForUid(callingUid);
            if (!pkgName.equalsIgnoreCase(MX_FRAMEWORK_PKG)) {
                return XmlHelper.createCharErrorDoc(doc, TOP_LEVEL_CHAR, "Caller is Unauthorized").toString();
            }
            String rtnStr = processCSPRequest(doc);
            long et = System.currentTimeMillis();
            MXDebug.print("processXML MXMF-return time " + (et - st) + "ms");
            MXDebug.print("processXML MXMF-return: " + rtnStr);
            return rtnStr;
        }

        // The extra map is not read; delegating to processXML gives this entry point the same
        // version and caller checks.
        @Override
        public String processXmlRequest(String sRequest, Map mapExtra)
                throws RemoteException {
            return processXML(sRequest);
        }
    };

    /**
     * Returns the version name of this package.
     */
    public String getPackageVersion() {
        // Stays "Unknown" when the package manager cannot find this package, and that text is what
        // a Version query then reports.
        String pkgVersion = "Unknown";
        PackageManager pm = getPackageManager();
        String pkgName = getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            pkgVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MXDebug.printForce("Failed to get package version");
            MXDebug.printForce(e.getMessage());
        }
        return pkgVersion;
    }

    /**
     * - process the parsed XML request from the XmlDoc object.
     * - retrieves parms and tags from XML documents.
     * - perform appropriate action and send back a valid XML string as response.
     */
    public String processCSPRequest(XmlDoc doc) {
        // tlcdata wraps the top-level characteristic; validation rules are registered on it before
        // validate or validateQuery is called, and its getXmlResult is the response in every
        // branch below.
        CharacteristicData tlcdata = new CharacteristicData(doc, TOP_LEVEL_CHAR);
        tlcdata.setDsdVersion(DSD_VERSION);

        MXDebug.print("tlc has query " + tlcdata.hasQuery());
        if (tlcdata.hasQuery()) {         // Query request

            // Registers Version, the serial number parm and the two query children as optional,
            // then validateQuery checks the request against them.
            tlcdata.addOptionalParmForValidation(PARM_VERSION);
            tlcdata.addOptionalParmForValidation(RSMAttribute.ScannerSerialNumber.getParmName());

            tlcdata.addOptionalCharForValidation(CHAR_QUERYSCANNERIDENTITY);
            tlcdata.addOptionalCharForValidation(CHAR_QUERYSCANNERDETAILS);

            if (!tlcdata.validateQuery()) {
                return tlcdata.getXmlResult();
            }

            // handle the Query request
            if (tlcdata.hasParm(PARM_VERSION)) {
                // The requested Version parm is filled in with this package's versionName so the
                // response carries it.
                tlcdata.addToParmList(PARM_VERSION, getPackageVersion());
            }

            // The identity query returns at once, so a request holding both query children only
            // gets the identity answered.
            if (tlcdata.hasChild(QUERY_SCANNERIDENTITY)) {
                return doQueryScannerIdentity(tlcdata);
            }

            if (tlcdata.hasChild(QUERY_SCANNERDETAILS)) {
                String serialNumber = tlcdata.getParmValue(RSMAttribute.ScannerSerialNumber.getParmName());
                // Connects with the requested serial number before any details are read; on
                // failure the message is set on the QueryScannerDetails child rather than on the
                // top level.
                try {
                    btScannerHelper.connect(serialNumber);
                } catch (IOException e) {
                    CharacteristicData queryChar = tlcdata.getChild(QUERY_SCANNERDETAILS);
                    if (queryChar == null) {
                        MXDebug.printForce("validate is broken:" + tlcdata.toString());
                    } else {
                        queryChar.setError(e.getMessage());
                    }
                    return tlcdata.getXmlResult();
                }
                return doQueryScannerDetails(tlcdata);
            }

            // Reached when a query names neither child, for example only Version; the result then
            // carries just the version.
            return tlcdata.getXmlResult();  // we should not come here
        } else {                            // not Query request, find out which action to use.

            // Must have Action!
            tlcdata.addParmForValidation(PARM_ACTION);
            // Action is registered as required, so when it is missing the switch is skipped and
            // the final validate reports the absent parm.
            if (tlcdata.hasParm(PARM_ACTION)) {
                String action = tlcdata.getParmValue(PARM_ACTION);
                switch (action) {

                    // Action 0 falls through to the final validate, which checks only Action and
                    // returns the result unchanged.
                    case ACTION_DONOTHING:
                        break;

                    case ACTION_APPLYCONFIGPACKAGE:
                        tlcdata.addOptionalParmForValidation(RSMAttribute.ScannerSerialNumber.getParmName());
                        // The ApplyConfigPackage child becomes required and must carry ConfigFile;
                        // validate fails the request when either is missing.
                        tlcdata.addChildForValidation(CHAR_APPLYCONFIGPACKAGE).addParm(PARM_CONFIGFILE);
                        if (!tlcdata.validate()) {
                            return tlcdata.getXmlResult();
                        }
                        return doApplyConfigPackage(tlcdata);

                    case ACTION_UPDATEFIRMWARE:
                        tlcdata.addOptionalParmForValidation(RSMAttribute.ScannerSerialNumber.getParmName());
                        // Same pattern as action 1, requiring the UpdateScannerFirmware child with
                        // a DatFile parm.
                        tlcdata.addChildForValidation(CHAR_UPDATEFIRMWARE).addParm(PARM_DATFILE);
                        if (!tlcdata.validate()) {
                            return tlcdata.getXmlResult();
                        }
                        return doUpdateFirmware(tlcdata);

                    case ACTION_RESETSCANNER:
                        tlcdata.addOptionalParmForValidation(RSMAttribute.ScannerSerialNumber.getParmName());
                        // Connects before validate so the serial number parm exists, added as
                        // empty if the request had none, when validation runs; a failed connection
                        // returns its error immediately.
                        if (!addOrChangeSerialNumber(tlcdata)) {
                            return tlcdata.getXmlResult();
                        }
                        if (!tlcdata.validate()) {
                            return tlcdata.getXmlResult();
                        }
                        return doResetScanner(tlcdata);

                    case ACTION_PAGESCANNER:
                        tlcdata.addOptionalParmForValidation(RSMAttribute.ScannerSerialNumber.getParmName());
                        if (!addOrChangeSerialNumber(tlcdata)) {
                            return tlcdata.getXmlResult();
                        }
                        if (!tlcdata.validate()) {
                            return tlcdata.getXmlResult();
                        }
                        return doPageScanner(tlcdata);

                    case ACTION_BTDISCONNECT:
                        tlcdata.addOptionalParmForValidation(RSMAttribute.ScannerSerialNumber.getParmName());
                        if (!addOrChangeSerialNumber(tlcdata)) {
                            return tlcdata.getXmlResult();
                        }
                        if (!tlcdata.validate()) {
                            return tlcdata.getXmlResult();
                        }
                        return doDisconnectBluetoothScanner(tlcdata);

                    case ACTION_BTUNPAIR:
                        tlcdata.addOptionalParmForValidation(RSMAttribute.ScannerSerialNumber.getParmName());
                        if (!addOrChangeSerialNumber(tlcdata)) {
                            return tlcdata.getXmlResult();
                        }
                        if (!tlcdata.validate()) {
                            return tlcdata.getXmlResult();
                        }
                        return doUnpairBluetoothScanner(tlcdata);

                    default:
                        // An unknown code such as "7" is marked Unsupported on the Action parm,
                        // and the break leads to the final validate and result below.
                        tlcdata.setParmError(PARM_ACTION, action, "Unsupported");
                        break;
                }
            }
            tlcdata.validate();
            return tlcdata.getXmlResult();
        }
    }

    /**
     * query.QueryScannerIdentity.SerialNumber
     * returns valid Serial_Number attribute if scanner is connected.
     */
    private String doQueryScannerIdentity(CharacteristicData tlcdata) {
        // addOrChangeSerialNumber on the child connects the helper and writes the serial number
        // actually connected into the QueryScannerIdentity child; a failed connection records the
        // error on that child.
        CharacteristicData queryChar = tlcdata.getChild(CHAR_QUERYSCANNERIDENTITY);

        if (queryChar == null) {
            MXDebug.printForce("validate is broken:" + tlcdata.toString());
        } else {
            addOrChangeSerialNumber(queryChar);
        }
        return tlcdata.getXmlResult();
    }

    /**
     * query.QueryScannerDetails.SerialNumber
     * for Bluetooth scanner or Gifted Battery.
     */
    private String doQueryScannerDetails(CharacteristicData tlcdata) {
        try {
            // Connects and sets the serial number on the top level and again on the new details
            // child, so both report the connected scanner's serial number.
            if (!addOrChangeSerialNumber(tlcdata)) {
                return tlcdata.getXmlResult();
            }

            CharacteristicData queryChar = tlcdata.addChild(CHAR_QUERYSCANNERDETAILS);
            if (!addOrChangeSerialNumber(queryChar)) {
                return tlcdata.getXmlResult();
            }

            // Each call adds one parm named by its attribute; an attribute the scanner rejects
            // gets a query error on that parm while the rest continue, but an IOException from any
            // of them ends the whole query with No connection at the top level.
            getQueryResult(queryChar, RSMAttribute.ScannerDeviceClass);
            getQueryResult(queryChar, RSMAttribute.ScannerManufactureDate);
            getQueryResult(queryChar, RSMAttribute.ScannerServiceDate);
            getQueryResult(queryChar, RSMAttribute.ScannerFirmwareVersion);
            getQueryResult(queryChar, RSMAttribute.ScannerDeviceClass);

            // Bluetooth and battery attributes are grouped in their own sub-characteristics under
            // the details child.
            CharacteristicData subChar = queryChar.addChild(CHAR_BLUETOOTHINFO);
            getQueryResult(subChar, RSMAttribute.BluetoothMacAddress);

            subChar = queryChar.addChild(CHAR_GIFTEDBATTERYINFO);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryInfo);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryHealthStatus);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryLevel);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryVoltage);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryTemperature);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryTechnology);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryDecommissionThreshold);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryPresentCapacity);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryTimeToEmpty);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryTimeUsed);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryTotalAccumulatedCharge);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryDesignCapacity);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryManufactureDate);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryModelNumber);
            getQueryResult(subChar, RSMAttribute.GiftedBatterySerialNumber);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryHealthPercent);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryTimeToFullCharge);
            getQueryResult(subChar, RSMAttribute.GiftedBatteryPresentCharge);

        } catch (IOException e) {
            MXDebug.print(e.getMessage());
            tlcdata.setError("No connection");
        }
        return tlcdata.getXmlResult();
    }

    /**
     * * Apply.ApplyConfigPackage.ConfigFile  / Apply.ApplyConfigPackage.SerialNumber
     *
     * @param tlcdata top-level characteristic data of the request
     */
    String doApplyConfigPackage(CharacteristicData tlcdata) {
        // Steps run in order: connect, check that ConfigFile is a regular file, read the models
        // the package lists, compare them with the connected scanner's model, parse the
        // parameters, then store each one.
        CharacteristicData ApplyConfigChar = tlcdata.getChild(CHAR_APPLYCONFIGPACKAGE);

        // validate already required this child, so a null here means validation and lookup
        // disagree; it is logged and reported as Failed.
        if (ApplyConfigChar == null) {
            MXDebug.printForce("validate is broken:" + tlcdata.toString());
            tlcdata.setError("Failed");
            return tlcdata.getXmlResult();
        }

        if (!addOrChangeSerialNumber(tlcdata)) {
            return tlcdata.getXmlResult();
        }

        String filePath = ApplyConfigChar.getParmValue(PARM_CONFIGFILE);

        File cp = new File(filePath);
        // Only a regular file passes; a missing path or a directory is reported as Invalid path on
        // ConfigFile.
        if (cp == null || !cp.isFile()) {
            ApplyConfigChar.setError("Failed");
            ApplyConfigChar.setParmError(PARM_CONFIGFILE, filePath, "Invalid path");
            return tlcdata.getXmlResult();
        }

        ConfigFileParser up = new ConfigFileParser();

        ArrayList<String> modellist = new ArrayList<String>();
        try {
            // The same file is parsed twice: first for its model list here, then for its
            // parameters once the model is accepted.
            modellist = up.parseModels(filePath);
        } catch (Exception e) {
            MXDebug.printForce("parse model failed:\n" + e.getMessage());
            ApplyConfigChar.setError("Failed");
            ApplyConfigChar.setParmError(PARM_CONFIGFILE, filePath, "Error during parsing");
            return tlcdata.getXmlResult();
        }

        String modelname = null;
        try {
            // The model number comes from the scanner connected by addOrChangeSerialNumber above,
            // so it must run first.
            modelname = btScannerHelper.getAttribute(RSMAttribute.ScannerModelNumber);
        } catch (AdminExceptions adminExceptions) {
            MXDebug.print("Failed to get model number:" + adminExceptions.getMessage());
            ApplyConfigChar.setError("Get Attribute failed");
            return tlcdata.getXmlResult();
        } catch (IOException e) {
            MXDebug.print("Failed to get model number:" + e.getMessage());
            ApplyConfigChar.setError("No connection");
            return tlcdata.getXmlResult();
        }

        boolean allow = false;
        // Case-insensitive match, so a file listing "abc" accepts a scanner reporting "ABC"; an
        // empty list or a null model name never matches and the package is rejected as
        // Incompatible.
        for (String m : modellist) {
            if (m.equalsIgnoreCase(modelname)) {
                allow = true;
                break;
            }
        }

        if (!allow) {
            ApplyConfigChar.setError("Failed");
            ApplyConfigChar.setParmError(PARM_CONFIGFILE, filePath, "Incompatible");
            return tlcdata.getXmlResult();
        }

        ArrayList<AdminParam> parmlist = null;
        try {
            parmlist = up.parseConfigFile(filePath);

            // A file that parses but yields no parameters is reported as No data rather than
            // applied.
            if (parmlist == null || parmlist.isEmpty()) {
                ApplyConfigChar.setError("Failed");
                ApplyConfigChar.setParmError(PARM_CONFIGFILE, filePath, "No data");
                return tlcdata.getXmlResult();
            }
        } catch (Exception e) {
            MXDebug.print(e.getMessage());
            ApplyConfigChar.setError("Failed");
            ApplyConfigChar.setParmError(PARM_CONFIGFILE, filePath, "Error during parsing");
            return tlcdata.getXmlResult();
        }

        // A parameter the scanner refuses marks the child Failed but the loop goes on, so the
        // others may still be stored; a lost connection stops at once with No connection.
        for (AdminParam p : parmlist) {
            try {
                btScannerHelper.storeAttribute(p);
            } catch (AdminExceptions adminExceptions) {
                MXDebug.print("Failed to set " + p.mCapabilityId + " " + adminExceptions.getMessage());
                ApplyConfigChar.setError("Failed");
            } catch (IOException e) {
                ApplyConfigChar.setError("No connection");
                return tlcdata.getXmlResult();
            }
        }
        return tlcdata.getXmlResult();
    }


    /**
     * Connects btScannerHelper with the request's serial number parm, adding it as an empty string
     * when absent, and writes back the serial number connect returns so the response names the
     * connected scanner. On IOException it returns false with the message set on the
     * characteristic, and also on the parm only when the request gave a non-empty serial number.
     */
    boolean addOrChangeSerialNumber(CharacteristicData tlcdata) {
        // Using the default SerialNumber in the XML if it presents, and may be change it if other valid Serial_Number already in the connection.
        if (!tlcdata.hasParm(RSMAttribute.ScannerSerialNumber.getParmName())) {
            tlcdata.addToParmList(RSMAttribute.ScannerSerialNumber.getParmName(), "");
        }
        String serialNumber = tlcdata.getParmValue(RSMAttribute.ScannerSerialNumber.getParmName());
        MXDebug.printString("serial number in request ", serialNumber);
        try {
            serialNumber = btScannerHelper.connect(serialNumber);
            tlcdata.addToParmList(RSMAttribute.ScannerSerialNumber.getParmName(), serialNumber);
            return true;
        } catch (IOException e) {
            if (serialNumber != null && !serialNumber.isEmpty()) {
                tlcdata.setParmError(RSMAttribute.ScannerSerialNumber.getParmName(), serialNumber, e.getMessage());
            }
            tlcdata.setError(e.getMessage());
        }
        return false;
    }


    /**
     * Apply.UpdateScannerFirmware.DatFile  / Apply.UpdateScannerFirmware.SerialNumber
     *
     * @param tlcdata top-level characteristic data of the request
     */
    String doUpdateFirmware(CharacteristicData tlcdata) {
        // Same order as doApplyConfigPackage: connect, check DatFile is a regular file, check
        // compatibility, parse, then pass the path to updateFirmware.
        CharacteristicData charData = tlcdata.getChild(CHAR_UPDATEFIRMWARE);

        if (charData == null) {
            MXDebug.printForce("validate is broken:" + tlcdata.toString());
            return tlcdata.getXmlResult();
        }

        if (!addOrChangeSerialNumber(tlcdata)) {
            return tlcdata.getXmlResult();
        }

        String filePath = charData.getParmValue(PARM_DATFILE);
        File cp = new File(filePath);
        if (cp == null || !cp.isFile()) {
            charData.setError("Failed");
            charData.setParmError(PARM_DATFILE, filePath, "Invalid path");
            return tlcdata.getXmlResult();
        }

        DatFileParser up = new DatFileParser();
        // Compatibility is checked before parsing, so an incompatible file is reported as
        // Incompatible rather than as a parsing error.
        boolean compatible = up.isCompatible(filePath);

        if (!compatible) {
            charData.setError("Failed");
            charData.setParmError(PARM_DATFILE, filePath, "Incompatible");
            return tlcdata.getXmlResult();
        }

        try {
            // Only an exception matters here: a file that fails to parse is reported before any
            // update starts.
            up.parse(filePath);
        } catch (Exception e) {
            MXDebug.print(e.getMessage());
            charData.setError("Failed");
            charData.setParmError(PARM_DATFILE, filePath, "Error during parsing");
            return tlcdata.getXmlResult();
        }

        // Take the chance to do the firmware update.
        try {
            btScannerHelper.updateFirmware(filePath);
        } catch (IOException e) {
            // A lost connection is reported as No connection, while an admin error passes its own
            // message to the child.
            charData.setError("No connection");
        } catch (AdminExceptions adminExceptions) {
            charData.setError(adminExceptions.getMessage());
        }

        return tlcdata.getXmlResult();

    }

    /**
     * Relies on processCSPRequest having connected the helper through addOrChangeSerialNumber;
     * errors are set on the top-level characteristic.
     */
    private String doResetScanner(CharacteristicData tlcdata) {
        try {
            btScannerHelper.resetScanner();
        } catch (AdminExceptions adminExceptions) {
            tlcdata.setError("Failed");
        } catch (IOException e) {
            tlcdata.setError("No connection");
        }
        return tlcdata.getXmlResult();
    }

    /**
     * Same connect-then-act pattern as doResetScanner, paging the connected scanner.
     */
    private String doPageScanner(CharacteristicData tlcdata) {
        try {
            btScannerHelper.pageScanner();
        } catch (AdminExceptions adminExceptions) {
            tlcdata.setError("Failed");
        } catch (IOException e) {
            tlcdata.setError("No connection");
        }
        return tlcdata.getXmlResult();
    }

    /**
     * Acts on the scanner connected by addOrChangeSerialNumber; errors go on the top level.
     */
    private String doDisconnectBluetoothScanner(CharacteristicData tlcdata) {
        try {
            btScannerHelper.disconnectScanner();
        } catch (AdminExceptions adminExceptions) {
            tlcdata.setError("Failed");
        } catch (IOException e) {
            tlcdata.setError("No connection");
        }
        return tlcdata.getXmlResult();
    }

    /**
     * Same pattern as doDisconnectBluetoothScanner, unpairing the connected scanner.
     */
    private String doUnpairBluetoothScanner(CharacteristicData tlcdata) {

        try {
            btScannerHelper.unpairScanner();
        } catch (AdminExceptions adminExceptions) {
            tlcdata.setError("Failed");
        } catch (IOException e) {
            tlcdata.setError("No connection");
        }
        return tlcdata.getXmlResult();

    }

    /**
     * Replaces the shared helper with a TestBTScannerHelper seeded from the request's serial and
     * model number parms, so every later request in this service uses it.
     */
    private void doConnectVirtual(CharacteristicData tlcdata) {
        String serialNumber = tlcdata.getParmValue(RSMAttribute.ScannerSerialNumber.getParmName());
        String model = tlcdata.getParmValue(RSMAttribute.ScannerModelNumber.getParmName());

        btScannerHelper = new TestBTScannerHelper(serialNumber, model);
    }

    /**
     * Adds the attribute's value as a parm named by the attribute; AdminExceptions become a query
     * error on that parm, while IOException propagates so doQueryScannerDetails can end the whole
     * query.
     */
    private void getQueryResult(CharacteristicData tlcdata, RSMAttribute att) throws IOException {
        try {
            tlcdata.addToParmList(att.getParmName(), btScannerHelper.getAttribute(att));
        } catch (AdminExceptions adminExceptions) {
            tlcdata.setParmQueryError(att.getParmName(), adminExceptions.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        MXDebug.printForce("Admin Api release");
        // Releases the helper before the service itself is torn down.
        btScannerHelper.release();
        super.onDestroy();
    }

}
