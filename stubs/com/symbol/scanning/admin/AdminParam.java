/*
 * Stand-in for the scanner device's admin API, not its code: one attribute of the scanner, its
 * capability id, its data type and the values sent or read back.
 */
package com.symbol.scanning.admin;

import java.util.ArrayList;
import java.util.List;

public class AdminParam {
    public enum CapabilityDataTypes {
        CapabilityDataTypeUnsignedChar,
        CapabilityDataTypeSignedChar,
        CapabilityDataTypeWord,
        CapabilityDataTypeSWord,
        CapabilityDataTypeDWord,
        CapabilityDataTypeSDWord,
        CapabilityDataTypeFlag,
        CapabilityDataTypeString,
        CapabilityDataTypeAction
    }

    public enum AdminReturnType {
        ERROR_SUCCESS
    }

    public int mCapabilityId;
    public AdminReturnType mReturnType;

    private final CapabilityDataTypes dataType;
    final List<Object> values = new ArrayList<>();

    private AdminParam(CapabilityDataTypes dataType) {
        this.dataType = dataType;
    }

    public static AdminParam CreateAdminParam(CapabilityDataTypes dataType) throws AdminExceptions {
        if (dataType == null) {
            throw new AdminExceptions("No data type");
        }
        return new AdminParam(dataType);
    }

    public void add(char value) {
        values.add(value);
    }

    public void add(short value) {
        values.add(value);
    }

    public void add(int value) {
        values.add(value);
    }

    public void add(String value) {
        values.add(value);
    }

    public CapabilityDataTypes getCapabilityDataType() {
        return dataType;
    }

    public ValueIterator getIterator() {
        return new ValueIterator(values.iterator());
    }
}
