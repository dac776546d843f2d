package games.my.mrgs;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import games.my.mrgs.stub.MRGSStubServer;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Starts the MRGS stand-in back end and MRGS itself the shortest way the Unity plug-in would:
 * app id, secret, host (from the "mrgs.host" setting) and the modules present.
 */
public final class MRGSTestStart {

    public static final String APP_ID = "1234";
    public static final String SECRET = "test-secret";

    private MRGSTestStart() {
    }

    public static MRGSStubServer start() throws IOException {
        return start(true);
    }

    public static MRGSStubServer start(boolean crashReports) throws IOException {
        return start(RuntimeEnvironment.getApplication(), crashReports, Collections.emptyList());
    }

    public static MRGSStubServer start(Context context, boolean crashReports, List<MRGSModuleParams> modules) throws IOException {
        MRGSStubServer server = new MRGSStubServer(SECRET).start().publishHost();
        MRGServiceParams params = MRGServiceParams.init(APP_ID, SECRET);
        params.setCrashReportEnabled(crashReports);
        MRGService.service(context, params, modules);
        return server;
    }
}
