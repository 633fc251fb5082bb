/*
 * Accepts every path in isCompatible; parse throws IOException only when File.length is 0, which
 * it also is for a missing file.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import java.io.File;
import java.io.IOException;

class DatFileParser {
    public boolean isCompatible(String customDefaultsDatPath) {
        return true;
    }

    public void parse(String customDefaultsDatPath) throws IOException {
        File file = new File(customDefaultsDatPath);
        if (file.length() == 0)
            throw new IOException("Corrupted file");
    }
}
