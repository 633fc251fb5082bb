package com.symbol.mxmf.csp.remotescannermgr;

import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class contains XML parsing and validation functionalities.
 */
class CharacteristicData {

    /**
     * Both maps share the same parm-name keys: one holds the raw value, the other the XML fragment
     * to emit. A repeated name replaces the earlier entry.
     */
    private final HashMap<String, String> parmXmlMap = new HashMap<>();
    private final HashMap<String, String> parmValueMap = new HashMap<>();

    /**
     * Children are keyed by name, so a second child with the same name replaces the first.
     */
    private final HashMap<String, CharacteristicData> children = new HashMap<>();

    private final String name;

    /**
     * This is emitted only in the top-level open tag.
     */
    private String dsdVersion;
    private String error;
    private String serialNumber;

    private boolean isQuery;
    private boolean hasNestedError;
    private boolean hasQuery;

    private CharacteristicData parent;
    private final Validator validator;

    /**
     * @param doc  XmlDoc object for this xml document
     * @param name characteristic name
     */
    CharacteristicData(final XmlDoc doc, final String name) {
        this.name = name;
        MXDebug.printString("CharacteristicData", name);
        // The validator starts with no rules. Rules are added afterwards through the
        // ...ForValidation methods.
        validator = new Validator(name);
        // check query characteristics
        // a query characteristic has no child characteristics
        String[] queryTypes = XmlHelper.getInnerCharQueries(
                doc, name);
        if (queryTypes != null) {
            MXDebug.print("query char count " + queryTypes.length);
            for (String queryType : queryTypes) {
                MXDebug.print(queryType);
                // Query characteristics become bare child nodes with no parms, flagged isQuery.
                CharacteristicData charData = addChild(queryType);
                charData.isQuery = true;
                hasQuery = true;
            }
        }

        // check query parms
        // a query parm has no value
        String[] queryNames = XmlHelper.getParmQueryTypes(
                doc, name);
        if (queryNames != null) {
            MXDebug.print("query parm count " + queryNames.length);
            for (String queryName : queryNames) {
                // A query parm is stored with an empty value, so hasParm and getParmValue still
                // find it.
                addToParmList(queryName, "");
                hasQuery = true;
                MXDebug.print("hasQuery = true");
            }
        }
        // When the node has any query, inner normal characteristics are not parsed; only its
        // normal parms are read.
        if (hasQuery) {
            // check normal parms for a query characteristic
            // a query characteristic may have normal parms
            String[] parmNames = XmlHelper.getNormalParmNamesByCharacteristic(doc, name);
            if (parmNames != null) {
                for (String parmName : parmNames) {
                    addToParmList(parmName, XmlHelper.getParmValue(doc, name, parmName));
                    MXDebug.print(
                            "addToParmList " + parmName + " " + XmlHelper.getParmValue(
                                    doc, name, parmName));
                }
            }
        } else {
            // normal characteristic handling
            // check normal inner characteristics
            // a characteristic may have inner characteristics
            // or a characteristic may have no inner characteristics
            final XmlDoc[] docs = XmlHelper.getXmlDocForInnerCharacteristics(
                    doc, name);
            if (docs != null) {
                MXDebug.print("inner doc count " + docs.length);
                String[] names = XmlHelper.getInnerCharTypesOneLvl(doc, name);
                MXDebug.printStrings("inner doc names", names);
                for (int i = 0; i < docs.length; i++) {
                    // CharacteristicData constructor will be recursively called
                    // because this child characteristic may also have inner characteristics
                    addChild(new CharacteristicData(docs[i], names[i]));
                }
            }
            // check normal parms
            // a characteristic may have normal parms
            // or a characteristic may have no parms
            String[] parmNames = XmlHelper.getNormalParmNamesByCharacteristic(doc, name);
            if (parmNames != null) {
                for (String parmName : parmNames) {
                    String value = XmlHelper.getParmValue(doc, name, parmName);
                    addToParmList(parmName, value);
                    MXDebug.print(
                            "addToParmList " + value);
                    if (parent == null) {
                        // top level characteristic
                        if (RSMAttribute.ScannerSerialNumber.name().equals(parmName)) {
                            serialNumber = value;
                        }
                    }
                }
            }
        }
    }

    /**
     * Create a characteristic node. It can be {@link #addChild(CharacteristicData) added as child}
     * for other CharacteristicData objects.
     *
     * @param name name of this characteristic
     */
    private CharacteristicData(final String name) {
        // This builds a bare node with no parms or children. Its parent is set only by addChild.
        this.name = name;
        validator = new Validator(name);
    }

    public void setDsdVersion(String version) {
        dsdVersion = version;
    }

    /**
     * check to see if a characteristic with the specified name is already in this characteristic.
     *
     * @param charName CharacteristicData name
     * @return true if a characteristic with the specified name is already in this characteristic.
     */
    boolean hasChild(final String charName) {
        return children.containsKey(charName);
    }

    /**
     * Any existing child with the same name is replaced, and the new child's parent is set to this
     * node.
     */
    private CharacteristicData addChild(final CharacteristicData aChild) {
        children.put(aChild.getName(), aChild);
        aChild.parent = this;
        return aChild;
    }

    /**
     * create a CharacteristicData object with the specified name and add it as child
     *
     * @param charName characteristic name
     * @return the created CharacteristicData object
     */
    CharacteristicData addChild(final String charName) {
        return addChild(new CharacteristicData(charName));
    }

    /**
     * Get characteristic name
     *
     * @return Characteristic name
     */
    String getName() {
        return name;
    }

    /**
     * check if this characteristic is a top level characteristic ie no parent
     *
     * @return true if this characteristic is a top level characteristic ie has no parent
     */
    boolean isTopLevelChar() {
        return parent == null;
    }

    /**
     * mark this characteristic with an error code to indicate error
     *
     * @param error error code
     */
    public void setError(final String error) {
        // Only the parent's hasNestedError is set, not this node's own flag, and only one level
        // up.
        this.error = error;
        if (parent != null) {
            parent.hasNestedError = true;
        }
    }

    /**
     * add a parm to this characteristic node
     */
    void addToParmList(final String parmName, final String parmValue) {
        parmValueMap.put(parmName, parmValue);
        parmXmlMap.put(parmName, XmlDoc.formParm(parmName, parmValue));
    }

    /**
     * mark this parm with an error to identify error
     */
    void setParmError(final String parmName, final String parmValue, final String error) {
        parmValueMap.put(parmName, parmValue);
        parmXmlMap.put(parmName, XmlDoc.formParmError(parmName, parmValue, error));
        // Unlike setError and setParmQueryError, this also sets the node's own hasNestedError.
        hasNestedError = true;
        if (parent != null) {
            parent.hasNestedError = true;
        }
    }

    /**
     * mark this parm query as an error
     */
    void setParmQueryError(final String parmName, final String error) {
        // A query error discards any stored value and keeps an empty one.
        parmValueMap.put(parmName, "");
        parmXmlMap.put(parmName, XmlDoc.formParmQueryError(parmName, error));
        if (parent != null) {
            parent.hasNestedError = true;
        }
    }

    public String getXmlResult() {
        // This is decided before the serial-number parm may be added below.
        boolean emptyTag = false;
        if (children.isEmpty() && parmValueMap.isEmpty()) {
            emptyTag = true;
        }
        StringBuilder sb = new StringBuilder();
        if (isTopLevelChar()) {
            sb.append(XmlDoc.formDocOpen());
            // top level char
            if (hasNestedError) {
                // This applies only when a serial-number parm was parsed with an empty value. A
                // null serial number adds nothing.
                if (serialNumber != null && serialNumber.isEmpty()) {
                    // construct an empty SCANNER_SERIAL_NUMBER parm
                    addToParmList(RSMAttribute.ScannerSerialNumber.name(), "");
                }
            }
        }
        String tag = XmlDoc.TAG_CHAR;
        if (hasError()) {
            if (isQuery) {
                tag = XmlDoc.TAG_CHAR_QUERY_ERROR;
            } else {
                tag = XmlDoc.TAG_CHAR_ERROR;
            }
        }
        if (isTopLevelChar()) {
            // top level char
            sb.append("<").append(tag).append(" ").append(XmlDoc.TAG_TYPE).append("=\"").append(
                    name).append("\" ").append(XmlDoc.TAG_VERSION).append("=\"").append(
                    dsdVersion).append("\"");
        } else {
            // nested char
            sb.append("<").append(tag).append(" ").append(XmlDoc.TAG_TYPE).append("=\"").append(
                    name).append("\"");
        }
        // add error desc attribute if needed
        if (hasError()) {
            sb.append(" ").append(XmlDoc.TAG_DESC).append("=\"");
            sb.append(error);
            sb.append("\"");
        }
        // A node with no parms and no children is written self-closing, and the closing tag below
        // is skipped.
        if (emptyTag) {
            // empty tag
            sb.append("/");
        }
        sb.append(">");
        // Parms and children come from HashMaps, so their output order need not follow the input
        // document.
        for (String value : parmXmlMap.values()) {
            sb.append(value);
        }
        for (CharacteristicData childData : children.values()) {
            sb.append(childData.getXmlResult());
        }
        if (!emptyTag) {
            if (error == null) {
                // normal char
                sb.append(XmlDoc.formCharClose());
            } else {
                if (isQuery) {
                    // char query error
                    sb.append(XmlDoc.formCharQueryErrorClose());
                } else {
                    // char error 
                    sb.append(XmlDoc.formCharErrorClose());
                }
            }
        }
        if (isTopLevelChar()) {
            // top level char
            sb.append(XmlDoc.formDocClose());
        }
        return sb.toString();
    }

    /**
     * check if there is an error associated with this CharacteristicData node
     *
     * @return true if there is an error associated with this CharacteristicData node
     */
    boolean hasError() {
        return error != null;
    }

    /**
     * check if there is at least an error contained in any of the child CharacteristicData nodes
     *
     * @return true if there is at least an error contained in any of the child CharacteristicData nodes
     */
    boolean hasChildError() {
        // Only direct children are checked, not deeper descendants.
        for (CharacteristicData child : children.values()) {
            if (child.hasError()) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if the parm with the specified parmName is already in this characteristic
     *
     * @return true if the parm with the specified parmName is already in this characteristic
     */
    public boolean hasParm(String parmName) {
        return parmXmlMap.containsKey(parmName);
    }

    public boolean hasQuery() {
        return hasQuery;
    }

    public String getParmValue(String name) {
        return parmValueMap.get(name);
    }

    boolean validate() {
        return validator.validate(this);
    }

    /**
     * validate this characteristic-query
     *
     * @return true if validation passed; false otherwise
     */
    boolean validateQuery() {
        return validator.validateQuery(this);
    }

    public void addParmForValidation(String name) {
        validator.addParm(name);
    }

    public void addOptionalParmForValidation(String name) {
        validator.addOptionalParm(name);
    }

    public Validator addChildForValidation(String name) {
        return validator.addChild(name);
    }

    /**
     * add optional child with the specified name
     *
     * @param name name of the child
     * @return <code>Validator</code> object associated with the created child
     */
    public Validator addOptionalCharForValidation(String name) {
        // add optional char, this char may or may not exist
        return validator.addOptionalChar(name);
    }

    public CharacteristicData getChild(String name) {
        return children.get(name);
    }

    /**
     * This is the <code>Validator</code> class associated with a <code>CharacteristicData</code>
     * object.
     * Validation is done based on the rules added to the <code>Validator</code> object.
     * Of course the <code>Validator</code> for each <code>CharacteristicData</code> object is
     * different.
     */
    class Validator {
        // mandatory parms
        private final ArrayList<String> parmList = new ArrayList<>();
        // optional parms
        private final ArrayList<String> optionalParmList = new ArrayList<>();
        // mandatory child characteristics
        private final HashMap<String, Validator> charMap = new HashMap<>();
        // optional child characteristics
        private final HashMap<String, Validator> optionalCharMap = new HashMap<>();

        private final String name;

        Validator(final String charName) {
            name = charName;
        }

        /**
         * validate the specified characteristic
         *
         * @param charData characteristic to be validated
         * @return true if validation passed; false otherwise
         */
        boolean validate(final CharacteristicData charData) {
            boolean valid = true;
            MXDebug.print("validating char " + charData.getName());

            // validate parms
            Iterator<String> iter = charData.parmXmlMap.keySet().iterator();
            while (iter.hasNext()) {
                String parm = iter.next();
                MXDebug.print("checking parm " + parm);
                // A parm in neither list is marked "Unsupported" and keeps its value.
                if (!parmList.contains(parm) && !optionalParmList.contains(parm)) {
                    charData.setParmError(parm, charData.getParmValue(parm), "Unsupported");
                    MXDebug.print("found unsupported parm " + parm);
                    valid = false;
                }
            }

            iter = parmList.iterator();
            while (iter.hasNext()) {
                String parm = iter.next();
                MXDebug.print("checking required parm " + parm);
                // A missing required parm puts the error on the characteristic itself.
                if (!charData.parmValueMap.containsKey(parm)) {
                    charData.setError("Missing required parm:" + parm);
                    valid = false;
                    MXDebug.print("cannot find required parm " + parm);
                }
            }

            // validate child characteristics
            for (CharacteristicData child : charData.children.values()) {
                // value char validation is done in child Validator object
                if (!charMap.containsKey(child.getName()) && !optionalCharMap.containsKey(
                        child.getName())) {
                    // An unknown child is marked, along with each of its parms, but its own
                    // children are left untouched.
                    child.setError("Unsupported");
                    MXDebug.print("unsupported child char " + child.getName());
                    for (String parm : child.parmValueMap.keySet()) {
                        child.setParmError(parm, child.getParmValue(parm), "Unsupported");
                        MXDebug.print(
                                "unsupported child char parm " + parm);
                    }
                    valid = false;
                }
            }

            MXDebug.print("required sub char count " + charMap.size());
            // validate mandatory child characteristic data
            // check if the specified mandatory child
            // is in the specified characteristic data
            Iterator<Validator> iterator = charMap.values().iterator();
            while (iterator.hasNext()) {
                Validator child = iterator.next();
                MXDebug.print("checking required char " + child.getName());
                // again, validation of the parms in the child done with child Validator object
                if (!charData.children.containsKey(child.getName())) {
                    MXDebug.print("cannot find required char " + child.getName());
                    charData.setError("Missing required characteristic:" + child.getName());
                    valid = false;
                    break;
                } else {
                    MXDebug.print("required sub char " + child.getName() + " parm count " + child.parmList.size());
                    CharacteristicData childChar = charData.children.get(child.getName());
                    // Once something has failed, the remaining mandatory children are not
                    // validated recursively.
                    if (valid) {
                        // Mandatory children are checked against the Validator registered here
                        // through addChild.
                        valid = charMap.get(child.getName()).validate(childChar);
                    }
                }
            }

            MXDebug.print("optional sub char count " + optionalCharMap.size());
            // validate optional child characteristic data
            // only the first optional char present in the specified char is validated
            iterator = optionalCharMap.values().iterator();
            while (iterator.hasNext()) {
                Validator child = iterator.next();
                MXDebug.print("checking optional char " + child.getName());
                if (!charData.children.containsKey(child.getName())) {
                    continue;
                }
                MXDebug.print("validate optional char " + child.getName());
                CharacteristicData optionalChar = charData.getChild(child.getName());
                // This uses the child node's own validator, not the one registered in
                // optionalCharMap. Rules for this child must therefore be added through the child
                // CharacteristicData.
                if (!optionalChar.validate()) {
                    valid = false;
                    MXDebug.print("optional char is invalid");
                }
                break;
            }
            MXDebug.print("char " + charData.getName() + " is valid:" + valid);

            return valid;
        }

        public String getName() {
            return name;
        }

        /**
         * validate the specified characteristic-query
         *
         * @param charData characteristic to be validated
         * @return true if validation passed; false otherwise
         */
        boolean validateQuery(final CharacteristicData charData) {
            boolean valid = true;
            MXDebug.print("validating query char " + charData.getName());

            // validate parms
            Iterator<String> iter = charData.parmXmlMap.keySet().iterator();
            while (iter.hasNext()) {
                String parm = iter.next();
                MXDebug.print("checking parm " + parm);
                if (!parmList.contains(parm) && !optionalParmList.contains(parm)) {
                    // Unlike validate, the offending parm's value is not kept.
                    charData.setParmQueryError(parm, "Unsupported");
                    MXDebug.print("found unsupported parm " + parm);
                    valid = false;
                }
            }

            iter = parmList.iterator();
            while (iter.hasNext()) {
                String parm = iter.next();
                MXDebug.print("checking required parm " + parm);
                if (!charData.parmValueMap.containsKey(parm)) {
                    charData.setError("Missing required parm:" + parm);
                    valid = false;
                    MXDebug.print("cannot find required parm " + parm);
                }
            }

            // validate child characteristics
            for (CharacteristicData child : charData.children.values()) {
                // value char validation is done in child Validator object
                if (!charMap.containsKey(child.getName()) && !optionalCharMap.containsKey(
                        child.getName())) {
                    child.setError("Unsupported");
                    // Here valid turns false only for an unsupported child that has parms. The
                    // child is marked "Unsupported" either way.
                    for (String parm : child.parmValueMap.keySet()) {
                        child.setParmQueryError(parm, "Unsupported");
                        valid = false;
                        MXDebug.print("unsupported child char " + child.getName());
                    }
                }
            }

            MXDebug.print("required sub char count " + charMap.size());
            // validate mandatory child characteristic data
            // check if the specified mandatory child
            // is in the specified characteristic data
            Iterator<Validator> iterator = charMap.values().iterator();
            while (iterator.hasNext()) {
                Validator child = iterator.next();
                MXDebug.print("checking required char " + child.getName());
                // again, validation of the parms in the child done with child Validator object
                if (!charData.children.containsKey(child.getName())) {
                    MXDebug.print("cannot find required char " + child.getName());
                    charData.setError("Missing required characteristic:" + child.getName());
                    valid = false;
                    break;
                } else {
                    MXDebug.print("required sub char " + child.getName() + " parm count " + child.parmList.size());
                    CharacteristicData childChar = charData.children.get(child.getName());
                    if (valid) {
                        valid = charMap.get(child.getName()).validateQuery(childChar);
                        if (!valid) {
                            MXDebug.print("required char is invalid");
                        }
                    }
                }
            }

            MXDebug.print("optional sub char count " + optionalCharMap.size());
            // validate optional child characteristic data
            // only the first optional char present in the specified char is validated
            iterator = optionalCharMap.values().iterator();
            while (iterator.hasNext()) {
                Validator child = iterator.next();
                MXDebug.print("checking optional char " + child.getName());
                if (!charData.children.containsKey(child.getName())) {
                    continue;
                }
                MXDebug.print("validate optional char " + child.getName());
                // The optional child is only examined while everything so far is valid. Like
                // validate, it uses the child node's own validator.
                if (valid) {
                    CharacteristicData optionalChar = charData.getChild(child.getName());
                    if (optionalChar != null) {
                        valid = optionalChar.validateQuery();
                        if (!valid) {
                            MXDebug.print("optional char is invalid");
                        }
                    }
                }
                break;
            }
            MXDebug.print("char-query " + charData.getName() + " is valid:" + valid);

            return valid;
        }

        public void addParm(String name) {
            parmList.add(name);
        }

        public void addOptionalParm(String name) {
            optionalParmList.add(name);
        }

        public Validator addChild(String name) {
            Validator child = new Validator(name);
            // Registering the same name again replaces the earlier rule. The returned Validator is
            // where rules for that child are added.
            charMap.put(name, child);
            return child;
        }

        public Validator addOptionalChar(String name) {
            Validator child = new Validator(name);
            optionalCharMap.put(name, child);
            return child;
        }
    }
}
