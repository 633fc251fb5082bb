/*
 * Reads scanner settings from XML files using an XmlPullParser with namespace handling turned off.
 * parseModels collects the text found after a <models> start tag, up to </models>, as a list of
 * model strings. parseConfigFile walks the <attrib_list> section and remembers the text of each
 * <id>, <datatype> and <value> as their end tags arrive. On each </attribute> it passes those
 * three strings to createAdminParam, which picks an AdminParam data type from the one-letter
 * datatype code and fills in the value. Both methods stop at the closing tag of their section;
 * otherwise they return what they gathered when the document ends.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import com.symbol.scanning.admin.AdminExceptions;
import com.symbol.scanning.admin.AdminParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class ConfigFileParser {
    public final ArrayList<String> parseModels(String modelFileName) throws IOException, XmlPullParserException {
        File file = new File(modelFileName);
        if (!file.isFile())
            throw new FileNotFoundException(modelFileName);
        if (file.length() == 0)
            throw new IOException("Corrupted file");
        ArrayList<String> list = new ArrayList<String>();
        try (FileInputStream input = new FileInputStream(modelFileName)){
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(input, null);
            int eventType = parser.getEventType();
            // nameFound is set once at <models> and never reset, so text from nested elements is
            // collected too, e.g. <models><m>AB</m></models> yields "AB"; whitespace between tags
            // trims to empty and is skipped.
            boolean nameFound = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("models".equals(name)) {
                            nameFound = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (nameFound) {
                            switch (name) {
                                case "models":
                                    // Returning at </models> ignores the rest of the document; if
                                    // </models> never appears, the list gathered up to
                                    // END_DOCUMENT is returned instead.
                                    return list;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if (nameFound) {
                            // trim removes the outer whitespace and replace then deletes any
                            // newlines left inside, so "\n AB\nCD \n" becomes "ABCD".
                            String s = parser.getText().trim().replace("\n", "");
                            if (!s.isEmpty()) {
                                list.add(s);
                            }
                        }
                    default:
                        break;
                }
                eventType = parser.next();
            }
        }
        return list;
    }

    /**
     * Builds one AdminParam per <attribute> inside <attrib_list>, in file order; unlike
     * parseModels, it does not check here whether the file is empty.
     */
    public final ArrayList<AdminParam> parseConfigFile(String configFileName) throws IOException, XmlPullParserException, AdminExceptions {
        String currentTag;
        // id_number, sattrType and sattrValue keep their last values between attributes, and they
        // are only combined at </attribute>, so each child tag must close before its attribute
        // does.
        String id_number = "";
        String currentText = "";
        String sattrType = "";
        String sattrValue = "";
        boolean isAttributeLoop = false; // Set once <attrib_list> has been entered

        File file = new File(configFileName);
        if (!file.isFile())
            throw new FileNotFoundException(configFileName);
        ArrayList<AdminParam> adminParms = new ArrayList<>();

        try (FileInputStream input = new FileInputStream(configFileName)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            XmlPullParser parser = factory.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // Start parsing the input file
            parser.setInput(input, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                currentTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("attrib_list".equals(currentTag))
                            isAttributeLoop = true;
                        break;
                    case XmlPullParser.TEXT:
                        // currentText holds only the most recent TEXT event, so each child end tag
                        // reads the text that came directly before it.
                        currentText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags seen before <attrib_list> opens are ignored, so same-named tags
                        // elsewhere in the file create no parameters.
                        if (isAttributeLoop) {
                            // Get value between <attrib_list> and </attrib_list> tags
                            switch (currentTag) {
                                case "id":
                                    // id = <id>(#)</id>
                                    id_number = currentText;
                                    break;
                                case "datatype":
                                    // datatype = <datatype> w</datatype>
                                    sattrType = currentText.trim();
                                    break;
                                case "value":
                                    // value = <value>(#)(x)(?)</value>
                                    sattrValue = currentText;
                                    break;
                                case "attribute":
                                    //AdminParams = <attribute> id:(#) datatype:(.) value:(?)</attribute>
                                    AdminParam adminParam = createAdminParam(id_number, sattrType, sattrValue);
                                    // If createAdminParam throws, the exception propagates and
                                    // ends the whole parse, so no partial list is returned.
                                    adminParms.add(adminParam);
                                    break;
                                case "attrib_list":
                                    // stop parsing file at end of attribute list
                                    return adminParms;
                            }
                        }
                        break;
                }
                // Proceed to the next parsing event
                eventType = parser.next();
            }
        }
        return adminParms;
    }

    /**
     * Transforms xml attribute to AdminParam
     *
     * @param idText   attribute ID
     * @param dataType dataType can only be one character (case sensitive), e.g.
     *                 S = String
     *                 W = Word
     *                 I = signed Word
     *                 F = Flag
     * @param value    attribute value
     * @return AdminParam equivalent
     * @throws InvalidParameterException if the data type is unsupported
     */
    AdminParam createAdminParam(String idText, String dataType, String value) throws AdminExceptions {
        AdminParam parm = null;

        // This logs only when MXDebug.DEBUG is on; the catch below uses printForce so that
        // failures are always passed to Log.v.
        MXDebug.print("[" + idText + "]" + "dataType=" + dataType);
        try {
            // dataType must not be null; an empty string and any unlisted letter fall through to
            // the default case.
            switch (dataType) {
                case "A":
                    parm = AdminParam.CreateAdminParam(AdminParam.CapabilityDataTypes.CapabilityDataTypeUnsignedChar);
                    // The value is a space-separated byte list; for example "0x41 0xFF" adds two
                    // unsigned-char elements through hexStringToArray.
                    hexStringToArray(parm, value);
                    break;
                case "B":
                    parm = AdminParam.CreateAdminParam(AdminParam.CapabilityDataTypes.CapabilityDataTypeUnsignedChar);
                    // The value is read as decimal and the (char) cast keeps the low 16 bits, so
                    // "65" adds 'A'.
                    parm.add((char) Integer.parseInt(value));
                    break;
                case "C":
                // C and D both build a DWord from a signed int, so "4294967295" is out of range
                // and throws NumberFormatException.
                case "D":
                    parm = AdminParam.CreateAdminParam(AdminParam.CapabilityDataTypes.CapabilityDataTypeDWord);
                    parm.add(Integer.parseInt(value));
                    break;
                case "F":
                    parm = AdminParam.CreateAdminParam(AdminParam.CapabilityDataTypes.CapabilityDataTypeFlag);
                    // Boolean.parseBoolean returns true only for "true" in any case, so "TRUE"
                    // gives 1, while "1" or "yes" give 0.
                    parm.add((char) (Boolean.parseBoolean(value) ? 1 : 0));
                    break;
                case "W":
                    parm = AdminParam.CreateAdminParam(AdminParam.CapabilityDataTypes.CapabilityDataTypeWord);
                    parm.add(Short.parseShort(value));
                    break;
                case "I":
                    parm = AdminParam.CreateAdminParam(AdminParam.CapabilityDataTypes.CapabilityDataTypeSWord);
                    parm.add(Short.parseShort(value));
                    break;
                case "S":
                    parm = AdminParam.CreateAdminParam(AdminParam.CapabilityDataTypes.CapabilityDataTypeString);
                    parm.add(value);
                    break;
                case "X":
                    parm = AdminParam.CreateAdminParam(AdminParam.CapabilityDataTypes.CapabilityDataTypeAction);
                    // Only the first character is kept, and an empty value throws
                    // StringIndexOutOfBoundsException.
                    parm.add(value.charAt(0));
                    break;
                case "L":
                default:
                    // L is listed, but it is rejected the same way as any unknown letter.
                    throw new InvalidParameterException(Error.UNSUPPORTED);
            }
        } catch (AdminExceptions e) {
            MXDebug.printForce("[" + idText + "]" + "dataType=" + dataType);
            MXDebug.printForce(e.getMessage());
            throw e;
        }

        if (parm == null) {
            throw new InvalidParameterException(Error.UNSUPPORTED);
        }

        // idText is parsed as it stands, so it must be a plain decimal integer with no surrounding
        // whitespace.
        parm.mCapabilityId = Integer.parseInt(idText);
        return parm;
    }

    final void hexStringToArray(AdminParam adminParam, String hexListStr) {
        // Splitting on a single space means two spaces in a row give an empty token, and
        // Integer.decode("") throws NumberFormatException.
        String[] hexList = hexListStr.split(" ");
        int numOfBytes = hexList.length;

        char[] charValues = new char[numOfBytes];
        for (int i = 0; i < numOfBytes; i++) {
            // Get signed Value
            byte value = Integer.decode(hexList[i]).byteValue();
            charValues[i] = (char) value;
            adminParam.add(charValues[i]);
        }
    }
}
