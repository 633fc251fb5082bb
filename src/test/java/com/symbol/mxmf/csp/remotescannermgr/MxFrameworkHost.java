package com.symbol.mxmf.csp.remotescannermgr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;

import com.symbol.mxmf.IMxFrameworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: does the MX framework's part. It binds the service, sends the request read from the
 * file named by -Drequest as the caller com.symbol.mxmf, prints the answer and destroys the
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class MxFrameworkHost {
    static final String MX_FRAMEWORK_PKG = "com.symbol.mxmf";
    static final int MX_FRAMEWORK_UID = 10042;

    @Test
    public void run() throws Exception {
        String request = new String(Files.readAllBytes(Paths.get(System.getProperty("request"))), "UTF-8");
        ServiceController<RemoteScannerMgrCspService> service = bind(MX_FRAMEWORK_PKG);
        try {
            System.out.println(binder(service).processXML(request));
        } finally {
            service.destroy();
        }
    }

    /**
     * Creates the service for an Intent and names the package behind the calling uid, for every
     * binder call that follows, whichever service takes it.
     */
    static ServiceController<RemoteScannerMgrCspService> bind(String caller) {
        ShadowBinder.setCallingUid(MX_FRAMEWORK_UID);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(MX_FRAMEWORK_UID, caller);
        return Robolectric.buildService(RemoteScannerMgrCspService.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteScannerMgrCspService.class)).create();
    }

    static IMxFrameworkService binder(ServiceController<RemoteScannerMgrCspService> service) {
        IBinder binder = service.get().onBind(service.getIntent());
        return IMxFrameworkService.Stub.asInterface(binder);
    }
}
