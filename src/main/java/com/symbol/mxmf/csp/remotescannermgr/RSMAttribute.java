/*
 * Lists remote scanner attributes, each pairing a numeric capability id with the AdminParam data
 * type of its value and a parameter name. getValue gives the same kind of number that
 * createAdminParam stores in mCapabilityId from a config <id>. getDataType names the type that
 * createAdminParam builds from a datatype letter, for example Word for "W" and SWord for "I". The
 * entries are grouped as device information, battery and actions, with Unknown last.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import com.symbol.scanning.admin.AdminParam;

public enum RSMAttribute {
    // Device information
    ScannerSerialNumber(534, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "SerialNumber"),
    /**
     * ScannerModelNumber and GiftedBatteryModelNumber share "ModelNumber", as do the two
     * ManufactureDate entries, so parmName alone does not identify a single constant.
     */
    ScannerModelNumber(533, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "ModelNumber"),
    ScannerManufactureDate(535, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "ManufactureDate"),
    ScannerServiceDate(536, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "ServiceDate"),
    ScannerFirmwareVersion(20004, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "FirmwareVersion"),
    ScannerDeviceClass(20007, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "DeviceClass"),
    /**
     * The MAC address is typed as unsigned chars, the type createAdminParam builds for letters "A"
     * and "B"; "A" takes a space-separated byte list.
     */
    BluetoothMacAddress(541, AdminParam.CapabilityDataTypes.CapabilityDataTypeUnsignedChar, "MACAddress"),
    // Gifted Battery
    GiftedBatteryDecommissionThreshold(1370, AdminParam.CapabilityDataTypes.CapabilityDataTypeUnsignedChar, "DecommissionThreshold_percent"),
    GiftedBatteryVoltage(30010, AdminParam.CapabilityDataTypes.CapabilityDataTypeWord, "Voltage_mV"),
    GiftedBatteryLevel(30012, AdminParam.CapabilityDataTypes.CapabilityDataTypeWord, "Level_percent"),
    GiftedBatteryHealthPercent(30013, AdminParam.CapabilityDataTypes.CapabilityDataTypeWord, "Health_percent"),
    /**
     * Temperature is the only signed word in this list, so negative readings fit; the other
     * numeric battery values use Word or DWord.
     */
    GiftedBatteryTemperature(30016, AdminParam.CapabilityDataTypes.CapabilityDataTypeSWord, "Temperature_degreeC"),
    GiftedBatteryModelNumber(30017, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "ModelNumber"),
    GiftedBatteryManufactureDate(30018, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "ManufactureDate"),
    GiftedBatteryPresentCapacity(30020, AdminParam.CapabilityDataTypes.CapabilityDataTypeWord, "PresentCapacity_mAh"),
    GiftedBatteryTimeToFullCharge(30023, AdminParam.CapabilityDataTypes.CapabilityDataTypeWord, "TimeToFullCharge_min"),
    GiftedBatteryPresentCharge(30027, AdminParam.CapabilityDataTypes.CapabilityDataTypeWord, "PresentCharge_mAh"),
    GiftedBatteryDesignCapacity(30029, AdminParam.CapabilityDataTypes.CapabilityDataTypeWord, "DesignCapacity_mAh"),
    GiftedBatteryTimeToEmpty(30031, AdminParam.CapabilityDataTypes.CapabilityDataTypeWord, "TimeToEmpty_min"),
    /**
     * DWord values correspond to config letters "C" or "D", which createAdminParam parses as a
     * signed int.
     */
    GiftedBatteryTimeUsed(30032, AdminParam.CapabilityDataTypes.CapabilityDataTypeDWord, "TimeUsed_sec"),
    GiftedBatteryTotalAccumulatedCharge(30033, AdminParam.CapabilityDataTypes.CapabilityDataTypeDWord, "TotalAccumulatedCharge_mAh"),
    GiftedBatterySerialNumber(30036, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "GiftedBatterySerialNumber"),
    GiftedBatteryHealthStatus(30037, AdminParam.CapabilityDataTypes.CapabilityDataTypeUnsignedChar, "HealthStatus"),
    GiftedBatteryTechnology(30038, AdminParam.CapabilityDataTypes.CapabilityDataTypeString, "Technology"),
    GiftedBatteryInfo(30039, AdminParam.CapabilityDataTypes.CapabilityDataTypeDWord, "BatteryInfo"),
    // Actions
    resetScanner(6004, AdminParam.CapabilityDataTypes.CapabilityDataTypeAction, "ResetScanner"),
    pageScanner(6032, AdminParam.CapabilityDataTypes.CapabilityDataTypeAction, "PageScanner"),
    disconnectScanner(6030, AdminParam.CapabilityDataTypes.CapabilityDataTypeAction, "DisconnectScanner"),
    unpairScanner(6031, AdminParam.CapabilityDataTypes.CapabilityDataTypeAction, "UnpairScanner"),
    // Unknown
    Unknown(65535, AdminParam.CapabilityDataTypes.CapabilityDataTypeAction, "Unknown");
    /**
     * value is the capability id returned by getValue; dataType and parmName are fixed for each
     * constant.
     */
    private final int value;
    private final AdminParam.CapabilityDataTypes dataType;
    private final String parmName;

    public String getParmName() {
        return parmName;
    }

    RSMAttribute(int value, AdminParam.CapabilityDataTypes dataType, String parmName) {
        this.value = value;
        this.dataType = dataType;
        this.parmName = parmName;
    }

    public int getValue() {
        return value;
    }

    public AdminParam.CapabilityDataTypes getDataType() {
        return dataType;
    }
}
