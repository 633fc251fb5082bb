// Replacement for the MX framework's own binder interface, with only the two calls this plug-in
// serves: the framework sends each XML request through one of them and reads back the answer.
package com.symbol.mxmf;

interface IMxFrameworkService {
    String processXML(String sRequest);
    String processXmlRequest(String sRequest, in Map mapExtra);
}
