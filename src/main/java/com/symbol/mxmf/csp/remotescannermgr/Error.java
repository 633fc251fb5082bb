/*
 * Message strings for errors, held as constants; createAdminParam uses UNSUPPORTED as the
 * InvalidParameterException text when a datatype letter is rejected or no parameter gets built.
 */
package com.symbol.mxmf.csp.remotescannermgr;

class Error {
    public static final String MISSINGREQUIREDPARM = "Missing required parm";
    public static final String NOCONNECTION = "No connection";
    public static final String NODATA = "No data";
    public static final String UNSUPPORTED = "Unsupported";
    public static final String PARSE = "Error during parsing";
    public static final String INVALIDPATH = "Invalid path";
    public static final String INCOMPATIBLE = "Incompatible";
    public static final String MISSINGREQUIREDCHAR = "Missing required characteristic";
    public static final String FAILED = "Failed";
    public static final String GETATTRIBUTE = "Get Attribute failed";
}
