/*
 * Gives every test a fresh console host. Before each test it clears the store, resets the form
 * host and sets the current user and org to 1. It then builds a ConsoleHost over the absolute
 * examples directory. run feeds command lines to the host and joins what each one prints, in
 * order.
 */
package kd.taxc.ictm;

import java.nio.file.Paths;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.host.ConsoleHost;
import kd.bos.host.FormHost;
import kd.bos.host.Store;

/** Drives the project's code through the console host, as the console does, on a fresh store. */
public abstract class HostTestBase {

    protected ConsoleHost host;

    @Before
    public void freshHost() {
        // Clearing the store and resetting the form host keep rows and form state from leaking
        // between tests.
        Store.clear();
        FormHost.reset();
        RequestContext.get().setCurrUserId(1L);
        RequestContext.get().setOrgId(1L);
        host = new ConsoleHost(Paths.get("examples").toAbsolutePath());
    }

    /** Runs the command lines and returns what the console prints. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(host.exec(line));
        }
        return out.toString();
    }
}
