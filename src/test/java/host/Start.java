package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.server.StandInServer;

/**
 * The start command's main (tools/start.sh): starts the stand-in server on loopback, then runs the app under
 * Robolectric (StartSession, on a tablet's screen when start.tablet is set) with the server's address handed over as
 * the system property standin.url.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        // An optional first argument is the port, parsed as an int; a non-number throws before
        // anything starts.
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        String url = server.baseUrl();
        // The last character of baseUrl is dropped because StartSession appends paths that begin
        // with "/" (such as "/standin/command") to standin.url.
        System.setProperty("standin.url", url.substring(0, url.length() - 1));
        // Only the one method runs: "tablet" when start.tablet is true, else "run".
        Result result = new JUnitCore().run(Request.method(StartSession.class, Boolean.getBoolean("start.tablet") ? "tablet" : "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit status carries the session's outcome, since JUnitCore.run itself only returns
        // the Result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
