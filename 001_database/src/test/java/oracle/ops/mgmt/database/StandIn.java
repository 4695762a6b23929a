package oracle.ops.mgmt.database;

import java.io.File;
import java.io.FileWriter;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.LocalCommand;
import oracle.ops.mgmt.operation.OperationResult;
import oracle.ops.mgmt.operation.ha.HAProfileOperation;
import oracle.ops.mgmt.operation.ha.HARegisterOperation;
import oracle.ops.mgmt.rawdevice.OCRTree;

/**
 * Test set-up on the stand-in resource manager and the registry: services, extra resources and
 * resource states.
 */
class StandIn
{
    static final File STATE = new File(System.getenv("CRS_STATE_DIR") == null ? "/tmp/cv_crs"
                                       : System.getenv("CRS_STATE_DIR"));

    /** Profiles and registers a resource, as the resource manager's own commands do. */
    static void register(String res, String type) throws Exception
    {
        LocalCommand lc = new LocalCommand(new HAProfileOperation(res, "/tmp", type, new Version()));
        lc.execute();
        check(lc.getOperationResult());
        lc = new LocalCommand(new HARegisterOperation(res, new Version()));
        lc.execute();
        check(lc.getOperationResult());
    }

    private static void check(OperationResult r)
    {
        if (r.getStatus() != 0)
            throw new IllegalStateException("stand-in command failed: " + r.getError());
    }

    /**
     * A service of the database in the registry, with its resources: the service, a member on
     * each preferred instance and, for a database of the earlier version, an attractor on each
     * available one.
     */
    static void addService(String db, String svc, String preferred, String available,
                           boolean attractors) throws Exception
    {
        OCRTree tree = new OCRTree();
        String key = tree.getTreeDefinition().getServiceKey(db, svc);
        tree.setKeyValue(key, svc);
        tree.setKeyValue(key + ".preferred", preferred);
        tree.setKeyValue(key + ".available", available);
        tree.setKeyValue(key + ".taf_policy", "BASIC");
        register("ora." + db + "." + svc + ".cs", "cs");
        register("ora." + db + "." + svc + "." + preferred + ".srv", "srv");
        if (attractors)
            register("ora." + db + "." + svc + "." + available + ".sa", "sa");
    }

    /** Sets the target and state of a registered resource, as a resource in transition has. */
    static void setState(String res, String target, String state) throws Exception
    {
        FileWriter w = new FileWriter(new File(STATE, "res/" + res));
        w.write("TARGET=" + target + "\nSTATE=" + state + "\nNODE=localhost\n");
        w.close();
    }

    /** Sets the stop timeout, in seconds, of the resource's profile. */
    static void setStopTimeout(String res, int seconds) throws Exception
    {
        String crsProfile = new File(System.getProperty("CRS_HOME"), "bin/crs_profile").getPath();
        new ProcessBuilder(crsProfile, "-update", res, "STOP_TIMEOUT=" + seconds).start().waitFor();
    }

    static boolean isRegistered(String res)
    {
        return new File(STATE, "res/" + res).exists();
    }
}
