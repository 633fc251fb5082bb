/*
 * Runs each job of the RemoteScannerMgr service end to end and checks its answer text by substring
 * or by whole string. Before each test, setUp writes a seed properties file into the temporary
 * folder. It then points the JVM-wide property "scanner" at that file; the AdminScanner stub lists
 * and opens its one scanner from it. Only after that is the service bound as the MX framework
 * caller. Tests that need a different listing rewrite the file with seed and bind a fresh service,
 * and tearDown removes the property.
 */
package com.symbol.mxmf.csp.remotescannermgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.symbol.mxmf.IMxFrameworkService;
import com.symbol.tool.xmlparser.XmlDoc;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Each job and the rules it rests on, sent through the binder as the MX framework sends them, to
 * the simulated scanner seeded from a file written here.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteScannerMgrCspServiceTest {
    /**
     * Numeric keys are capability ids that AdminScanner.open loads as attribute text. The serial
     * keeps its trailing spaces, because properties loading strips only leading whitespace, yet
     * answers are expected to show S123 alone.
     */
    private static final String SEED = "533=RS6000\n534=S123  \n20004=FW-1\n20007=RS6000\n"
            + "541=0x0A 0xFF 0x01\n1370=80\n30016=-5\n30032=1823400\n";
    private static final String IDENTITY = "<characteristic-query type=\"QueryScannerIdentity\"/>";
    private static final String DETAILS = "<characteristic-query type=\"QueryScannerDetails\"/>";

    /**
     * A new folder for each test, so files written by one test never feed the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<RemoteScannerMgrCspService> service;
    private IMxFrameworkService mx;

    @Before
    public void setUp() throws Exception {
        // The seed must exist before bind, so the listing is in place when the service first looks
        // for a scanner.
        seed("");
        service = MxFrameworkHost.bind(MxFrameworkHost.MX_FRAMEWORK_PKG);
        mx = MxFrameworkHost.binder(service);
    }

    @After
    public void tearDown() {
        // The property is JVM-wide; clearing it keeps this test's scanner, whose file goes with
        // the temporary folder, out of later tests.
        System.clearProperty("scanner");
    }

    /**
     * Extra listing lines such as connected=false follow SEED; getListOfScanInfo reads type,
     * connected and admin from them, and open skips them because they are not numbers. Each call
     * overwrites the same file.
     */
    private void seed(String listing) throws Exception {
        System.setProperty("scanner", file("scanner.properties", SEED + listing));
    }

    private String file(String name, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file.getPath();
    }

    /**
     * The service checks the version attribute against the highest DSD version it supports, 5.2,
     * as requestGatekeeping shows.
     */
    private static String request(String version, String body) {
        return "<wap-provisioningdoc><characteristic type=\"RemoteScannerMgr\" version=\"" + version
                + "\">" + body + "</characteristic></wap-provisioningdoc>";
    }

    private String send(String body) throws Exception {
        return mx.processXML(request("5.2", body));
    }

    /**
     * The Action parm comes before any inner parts; the tests use 0 to validate only, 1 apply, 2
     * firmware, 3 reset, 4 page, 5 disconnect and 6 unpair.
     */
    private static String action(String action, String inner) {
        return "<parm name=\"Action\" value=\"" + action + "\"/>" + inner;
    }

    private static String apply(String path) {
        return action("1", "<characteristic type=\"ApplyConfigPackage\"><parm name=\"ConfigFile\" value=\""
                + path + "\"/></characteristic>");
    }

    private static String firmware(String path) {
        return action("2", "<characteristic type=\"UpdateScannerFirmware\"><parm name=\"DatFile\" value=\""
                + path + "\"/></characteristic>");
    }

    /**
     * Always writes config.xml, so each call replaces the previous package; the model text goes in
     * unchanged, whitespace included.
     */
    private String config(String model, String attributes) throws Exception {
        return file("config.xml", "<config><models><model>" + model + "</model></models><attrib_list>"
                + attributes + "</attrib_list></config>");
    }

    private static String attribute(int id, String datatype, String value) {
        return "<attribute><id>" + id + "</id><datatype>" + datatype + "</datatype><value>" + value
                + "</value></attribute>";
    }

    /**
     * The whole answer is the failure message, so a failing check shows what came back.
     */
    private static void assertHas(String answer, String... parts) {
        for (String part : parts) {
            assertTrue(answer, answer.contains(part));
        }
    }

    /**
     * Any "error" substring fails, which covers parm-error, parm-query-error and
     * characteristic-error.
     */
    private static void assertNoError(String answer) {
        assertFalse(answer, answer.contains("error"));
    }

    @Test
    public void versionQueryAnswersManifestVersionName() throws Exception {
        // The answer is the request itself, with the version query replaced by a Version parm of
        // value 1.0.
        assertEquals(request("5.2", "<parm name=\"Version\" value=\"1.0\"/>"),
                send("<parm-query name=\"Version\"/>"));
    }

    @Test
    public void identityQueryAnswersConnectedSerial() throws Exception {
        assertHas(send(IDENTITY),
                "<characteristic type=\"QueryScannerIdentity\"><parm name=\"SerialNumber\" value=\"S123\"/>");
    }

    @Test
    public void detailsQueryAnswersScannerValuesAndMarksRefusedOnes() throws Exception {
        // A lowercase serial still selects the scanner seeded as "S123  ", so the serial match is
        // expected to ignore case and trailing spaces.
        String answer = send("<parm name=\"SerialNumber\" value=\"s123\"/>" + DETAILS);
        // The seeded bytes 0x0A 0xFF 0x01 come back in hex without leading zeros. Attribute 536 is
        // absent from SEED, so the stub's "not supported" message becomes ServiceDate's query
        // error, while the other values are still answered.
        assertHas(answer, "<parm name=\"DeviceClass\" value=\"RS6000\"/>",
                "<parm name=\"FirmwareVersion\" value=\"FW-1\"/>",
                "<characteristic type=\"ScannerBluetoothInfo\"><parm name=\"MACAddress\" value=\"0xA 0xFF 0x1\"/>",
                "<parm name=\"DecommissionThreshold_percent\" value=\"80\"/>",
                "<parm name=\"Temperature_degreeC\" value=\"-5\"/>",
                "<parm name=\"TimeUsed_sec\" value=\"1823400\"/>",
                "<parm-query-error name=\"ServiceDate\" desc=\"Attribute 536 not supported\"/>");
    }

    @Test
    public void doNothingOnlyValidates() throws Exception {
        // Action 0 changes nothing, so the answer equals the request.
        assertEquals(request("5.2", action("0", "")), send(action("0", "")));
    }

    @Test
    public void applyConfigPackageStoresAttributes() throws Exception {
        assertNoError(send(apply(config("RS6000", attribute(1370, "B", "70")))));
        assertHas(send(DETAILS), "<parm name=\"DecommissionThreshold_percent\" value=\"70\"/>");
        // Model text padded with newlines and spaces must still match RS6000.
        assertNoError(send(apply(config("\n    RS6000\n  ", attribute(1370, "B", "60")))));
    }

    @Test
    public void firmwareUpdateSendsDatFile() throws Exception {
        // "firmware image" is 14 bytes, which the stub reads in one 4096-byte block, so its single
        // callback reports 14 * 100 / 14 = 100.
        assertNoError(send(firmware(file("fw.dat", "firmware image"))));
        assertTrue(ShadowLog.getLogsForTag("RemoteScannerMgrCsp").stream()
                .anyMatch(log -> log.msg.endsWith("progressPercent:100")));
    }

    @Test
    public void resetScanner() throws Exception {
        String answer = send(action("3", ""));
        assertNoError(answer);
        // The answer names the connected scanner's serial even though the request gave none.
        assertHas(answer, "<parm name=\"SerialNumber\" value=\"S123\"/>");
    }

    @Test
    public void pageScanner() throws Exception {
        String answer = send(action("4", "<parm name=\"SerialNumber\" value=\"S123\"/>"));
        assertNoError(answer);
        assertHas(answer, "<parm name=\"SerialNumber\" value=\"S123\"/>");
    }

    @Test
    public void disconnectLeavesScannerUnreachable() throws Exception {
        assertNoError(send(action("5", "")));
        // The service keeps its scanner handle, and the stub clears that handle's connected flag
        // for these actions, so the next request finds no connection.
        assertHas(send(IDENTITY), "desc=\"No connection\"");
    }

    @Test
    public void unpairLeavesScannerUnreachable() throws Exception {
        assertNoError(send(action("6", "")));
        assertHas(send(IDENTITY), "desc=\"No connection\"");
    }

    @Test
    public void requestGatekeeping() throws Exception {
        assertHas(mx.processXML(request("5.3", action("0", ""))), "<characteristic-error ",
                "desc=\"The DSD version is higher than current supported DSD 5.2\"");
        assertHas(send(action("9", "")), "<parm-error name=\"Action\" value=\"9\" desc=\"Unsupported\"/>");
        // bind maps the shared calling uid to the new package for every later binder call, mx
        // included, so this has to stay the last call in the test.
        IMxFrameworkService other = MxFrameworkHost.binder(MxFrameworkHost.bind("com.example.other"));
        assertHas(other.processXML(request("5.2", action("0", ""))), "desc=\"Caller is Unauthorized\"");
    }

    @Test
    public void requestWithExtrasAnswersAsProcessXml() throws Exception {
        String request = request("5.2", IDENTITY);
        // Extras are expected not to change the answer.
        assertEquals(mx.processXML(request), mx.processXmlRequest(request, Collections.singletonMap("k", "v")));
    }

    @Test
    public void destroyReleasesScanner() throws Exception {
        assertHas(send(IDENTITY), "S123");
        // The listing changes before destroy, so any reconnect after the release finds the scanner
        // disconnected. Without this, the next request could reopen it from the unchanged seed and
        // hide whether the release happened.
        seed("connected=false\n");
        service.destroy();
        assertHas(send(IDENTITY), "desc=\"No connection\"");
    }

    @Test
    public void requestChecksMarkUnsupportedAndMissingParts() throws Exception {
        assertHas(send(""), "desc=\"Missing required parm:Action\"");
        assertHas(send(action("0", "<parm name=\"Foo\" value=\"1\"/>")),
                "<parm-error name=\"Foo\" value=\"1\" desc=\"Unsupported\"/>");
        assertHas(send("<parm-query name=\"Foo\"/>"), "<parm-query-error name=\"Foo\" desc=\"Unsupported\"/>");
        assertHas(send(action("1", "")), "desc=\"Missing required characteristic:ApplyConfigPackage\"");
        assertHas(send(action("1", "<characteristic type=\"ApplyConfigPackage\"/>")),
                "<characteristic-error type=\"ApplyConfigPackage\" desc=\"Missing required parm:ConfigFile\"/>");
        // The unknown characteristic is flagged, while ApplyConfigPackage is echoed as a plain
        // characteristic rather than as an error for its path.
        assertHas(send(apply("/x.xml") + "<characteristic type=\"Foo\"/>"),
                "<characteristic type=\"ApplyConfigPackage\"><parm name=\"ConfigFile\" value=\"/x.xml\"/>",
                "<characteristic-error type=\"Foo\" desc=\"Unsupported\"/>");
        // Checks CharacteristicData directly. Foo is never registered for validation, so
        // validate() must fail even though Action and the optional Opt are registered.
        CharacteristicData data = new CharacteristicData(new XmlDoc(request("5.2",
                action("0", "<parm name=\"Foo\" value=\"1\"/><characteristic type=\"Opt\"/>"))), "RemoteScannerMgr");
        data.addParmForValidation("Action");
        data.addOptionalCharForValidation("Opt");
        assertFalse(data.validate());
    }

    @Test
    public void connectionNeedsListedConnectedAdminRs6000WithRequestedSerial() throws Exception {
        assertHas(send(action("3", "<parm name=\"SerialNumber\" value=\"OTHER\"/>")),
                "<parm-error name=\"SerialNumber\" value=\"OTHER\" "
                        + "desc=\"Not connected to scanner with specified serial number OTHER\"/>");
        // Each listing breaks one condition: no admin support, not connected, another scanner
        // type, or null, which clears the property so that no scanner is listed.
        for (String listing : new String[] {"admin=false\n", "connected=false\n", "type=OTHER\n", null}) {
            if (listing == null) {
                System.clearProperty("scanner");
            } else {
                seed(listing);
            }
            // A fresh service for each listing, so it finds the rewritten seed.
            IMxFrameworkService fresh = MxFrameworkHost.binder(MxFrameworkHost.bind(MxFrameworkHost.MX_FRAMEWORK_PKG));
            assertHas(fresh.processXML(request("5.2", action("3", ""))),
                    "<characteristic-error type=\"RemoteScannerMgr\" version=\"5.2\" desc=\"No connection\"");
        }
        seed("");
        // BTScannerHelper on its own: connecting to an unlisted serial and paging before any
        // connect must both throw IOException.
        BTScannerHelper helper = new BTScannerHelper();
        assertThrows(IOException.class, () -> helper.connect("OTHER"));
        assertThrows(IOException.class, helper::pageScanner);
        // TestBTScannerHelper answers from the serial and model given to its constructor.
        TestBTScannerHelper virtual = new TestBTScannerHelper("S9", "RS6000");
        assertEquals("S9", virtual.getAttribute(RSMAttribute.ScannerSerialNumber));
        assertEquals("RS6000", virtual.getAttribute(RSMAttribute.ScannerModelNumber));
    }

    @Test
    public void applyConfigPackageRefusesBadPackages() throws Exception {
        // none.xml is never written, so the path does not exist.
        assertHas(send(apply(tmp.getRoot() + "/none.xml")), "desc=\"Invalid path\"");
        assertHas(send(apply(config("LI4278", attribute(1370, "B", "70")))), "desc=\"Incompatible\"");
        assertHas(send(apply(config("RS6000", ""))), "desc=\"No data\"");
        // L is not a datatype letter, as ConfigFileParserTest also shows.
        assertHas(send(apply(config("RS6000", attribute(1370, "L", "70")))), "desc=\"Error during parsing\"");
    }

    @Test
    public void refusedAttributeFailsPackageWhileLaterOnesAreStored() throws Exception {
        // 9999 is not in SEED, so the stub refuses it and the package is reported Failed, with
        // content inside the error; the later 1370 is still stored.
        assertHas(send(apply(config("RS6000", attribute(9999, "W", "1") + attribute(1370, "B", "70")))),
                "<characteristic-error type=\"ApplyConfigPackage\" desc=\"Failed\">");
        assertHas(send(DETAILS), "<parm name=\"DecommissionThreshold_percent\" value=\"70\"/>");
    }

    @Test
    public void firmwareUpdateRefusesMissingAndEmptyFiles() throws Exception {
        assertHas(send(firmware(tmp.getRoot() + "/none.dat")), "desc=\"Invalid path\"");
        // The stub's UpdateFirmware raises nothing for an empty file, since its first read returns
        // -1 and no progress is reported, yet a parsing error is expected.
        assertHas(send(firmware(file("empty.dat", ""))), "desc=\"Error during parsing\"");
    }
}
