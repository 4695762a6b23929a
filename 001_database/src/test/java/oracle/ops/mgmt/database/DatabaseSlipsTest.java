/*
 * Each test creates one or two databases with fresh names through create. It then uses StandIn to
 * put resources into particular states or profiles and checks what ParallelServerHA does with
 * them. cleanUp clears the check-interval property, then stops and force-removes every database
 * field still set, so a test that has already removed its database sets the field to null.
 */
package oracle.ops.mgmt.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.rawdevice.OCRTree;

import org.junit.After;
import org.junit.Test;

/**
 * The slips of ParallelServerHA that gave wrong results, each on the stand-in.
 */
public class DatabaseSlipsTest
{
    /**
     * A counter that keeps names from name() distinct within one time reading.
     */
    private static int s_count = 0;
    private static final String HOME = System.getProperty("java.io.tmpdir");
    private ParallelServerHA m_db;
    private ParallelServerHA m_other;

    private ParallelServerHA create(String name, String[] insts) throws Exception
    {
        ParallelServerHA db = new ParallelServerHA(name, new Version());
        db.create(HOME);
        for (int i = 0; i < insts.length; i++)
            db.createInstance(insts[i], "localhost");
        return db;
    }

    private static String name()
    {
        return "slp" + System.currentTimeMillis() % 100000 + (s_count++);
    }

    @After
    public void cleanUp() throws Exception
    {
        // Cleared first, so the short interval set by one test never carries over into the next.
        System.clearProperty("INSTANCE_CHECK_INTERVAL");
        ParallelServerHA[] dbs = {m_db, m_other};
        for (int i = 0; i < dbs.length; i++)
        {
            if (dbs[i] == null)
                continue;
            dbs[i].stop(null);
            dbs[i].remove(true);
        }
    }

    /** Every stopping instance is waited for, not only every other one. */
    @Test
    public void eachStoppingInstanceIsWaitedFor() throws Exception
    {
        // Final so the thread below can use it.
        final String n = name();
        m_db = create(n, new String[] {n + "a", n + "b"});
        // Both instances look like they are stopping (target OFFLINE, state ONLINE), each with a 4
        // second stop timeout. An INSTANCE_CHECK_INTERVAL of 1 keeps the waiting short.
        StandIn.setState("ora." + n + "." + n + "a.inst", "OFFLINE", "ONLINE");
        StandIn.setState("ora." + n + "." + n + "b.inst", "OFFLINE", "ONLINE");
        StandIn.setStopTimeout("ora." + n + "." + n + "a.inst", 4);
        StandIn.setStopTimeout("ora." + n + "." + n + "b.inst", 4);
        System.setProperty("INSTANCE_CHECK_INTERVAL", "1");
        // After 1.5 seconds only a comes back to ONLINE, so startInstance has to keep waiting on b
        // as well, not give up on it.
        Thread comesBack = new Thread() {
            public void run()
            {
                try
                {
                    Thread.sleep(1500);
                    StandIn.setState("ora." + n + "." + n + "a.inst", "ONLINE", "ONLINE");
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        };
        comesBack.start();
        m_db.startInstance(new String[] {n + "a", n + "b"}, null);
        // Joining makes sure a's state change is done before the files are read.
        comesBack.join();
        // b never stopped: its start must not have been issued while it was stopping
        assertTrue(readState("ora." + n + "." + n + "b.inst").indexOf("TARGET=OFFLINE") >= 0);
    }

    private static String readState(String res) throws Exception
    {
        // Reads the raw state file written under STATE/res, the same file setState writes.
        return new String(java.nio.file.Files.readAllBytes(new File(StandIn.STATE, "res/" + res).toPath()));
    }

    /** Three instances on one node are each started once. */
    @Test
    public void threeInstancesOnANodeStartOnce() throws Exception
    {
        String n = name();
        // All three share localhost; each must end up UP.
        m_db = create(n, new String[] {n + "a", n + "b", n + "c"});
        m_db.startInstance(new String[] {n + "a", n + "b", n + "c"}, null);
        assertArrayEquals(new String[] {"UP", "UP", "UP"},
                          m_db.isRunningInstances(new String[] {n + "a", n + "b", n + "c"}, true));
    }

    /** A forced remove without configuration leaves the resources of other databases alone. */
    @Test
    public void forcedRemoveOnlyTakesItsOwnResources() throws Exception
    {
        String n = name();
        // The second database's name is n plus "x", so its resource ora.<n>x.<n>xa.inst begins
        // with "ora.<n>". A removal that matched on that bare prefix would take it too.
        m_db = create(n, new String[] {n + "a"});
        m_other = create(n + "x", new String[] {n + "xa"});
        OCRTree tree = new OCRTree();
        // Deleting the database key takes away its whole configuration, so remove(true) has to
        // work from the resources alone.
        tree.deleteKey(tree.getTreeDefinition().getDBKey(n));
        m_db.remove(true);
        // Already removed, so cleanUp only handles m_other.
        m_db = null;
        assertFalse(StandIn.isRegistered("ora." + n + "." + n + "a.inst"));
        assertTrue(StandIn.isRegistered("ora." + n + "x." + n + "xa.inst"));
    }

    /** When neither the configuration nor the resource gives the Oracle home, the resource's error is told. */
    @Test
    public void forcedRemoveTellsWhyTheOracleHomeIsUnknown() throws Exception
    {
        try
        {
            // The name was never created, so neither the configuration nor any resource records a
            // home, and the message must start with the resource's reason.
            new ParallelServerHA(name(), new Version()).remove(true);
            fail("nothing to remove");
        }
        catch (DatabaseException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("No Oracle home is recorded for ora."));
        }
    }
}
