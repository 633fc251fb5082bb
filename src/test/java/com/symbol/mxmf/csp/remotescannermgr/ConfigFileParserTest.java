/*
 * Checks how createAdminParam turns an attribute's id text, one-letter datatype and value text
 * into an AdminParam, reading the parm back through the AdminParam stub, and which inputs it
 * refuses with which exception.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.symbol.scanning.admin.AdminParam;
import com.symbol.scanning.admin.AdminParam.CapabilityDataTypes;
import com.symbol.scanning.admin.ValueIterator;

import org.junit.Test;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigFileParserTest {
    private final ConfigFileParser parser = new ConfigFileParser();

    /**
     * Builds a parm for id "42" and compares its id, type and full value list; list equality also
     * compares boxed types, so Character 200 would not match Integer 200.
     */
    private void assertParm(String datatype, String value, CapabilityDataTypes type, Object... values)
            throws Exception {
        AdminParam parm = parser.createAdminParam("42", datatype, value);
        List<Object> found = new ArrayList<>();
        for (ValueIterator iter = parm.getIterator(); iter.hasNext(); ) {
            found.add(iter.next());
        }
        assertEquals(42, parm.mCapabilityId);
        assertEquals(type, parm.getCapabilityDataType());
        assertEquals(Arrays.asList(values), found);
    }

    @Test
    public void createAdminParamTypesEachDatatypeLetter() throws Exception {
        assertParm("A", "0x0A 0xFF", CapabilityDataTypes.CapabilityDataTypeUnsignedChar, '\n', '\uFFFF');
        assertParm("B", "200", CapabilityDataTypes.CapabilityDataTypeUnsignedChar, (char) 200);
        // C keeps the full int 70000, which fits neither a char nor a short.
        assertParm("C", "70000", CapabilityDataTypes.CapabilityDataTypeDWord, 70000);
        assertParm("D", "-1", CapabilityDataTypes.CapabilityDataTypeDWord, -1);
        // Only the text TRUE sets the flag; "1" gives 0.
        assertParm("F", "TRUE", CapabilityDataTypes.CapabilityDataTypeFlag, (char) 1);
        assertParm("F", "1", CapabilityDataTypes.CapabilityDataTypeFlag, (char) 0);
        assertParm("W", "-12", CapabilityDataTypes.CapabilityDataTypeWord, (short) -12);
        assertParm("I", "12", CapabilityDataTypes.CapabilityDataTypeSWord, (short) 12);
        assertParm("S", " text ", CapabilityDataTypes.CapabilityDataTypeString, " text ");
        // An action value keeps only its first character.
        assertParm("X", "go", CapabilityDataTypes.CapabilityDataTypeAction, 'g');
    }

    @Test
    public void createAdminParamRefusesBadDatatypesAndValues() {
        assertThrows(InvalidParameterException.class, () -> parser.createAdminParam("42", "L", "1"));
        // Datatype letters are case-sensitive: lowercase w is refused like the unknown L.
        assertThrows(InvalidParameterException.class, () -> parser.createAdminParam("42", "w", "1"));
        // 65535 is above a short's 32767, so an out-of-range W value fails instead of wrapping.
        assertThrows(NumberFormatException.class, () -> parser.createAdminParam("42", "W", "65535"));
        // Two spaces between hex values are not read as one separator.
        assertThrows(NumberFormatException.class, () -> parser.createAdminParam("42", "A", "0x01  0x02"));
    }
}
