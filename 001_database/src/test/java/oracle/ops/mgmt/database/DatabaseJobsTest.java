/*
 * createDatabase builds a fresh database with instances <name>a and <name>b on localhost before
 * each test, and removeDatabase force-removes it afterward, so no test depends on another. The
 * tests cover refused creations, an instance without a node, starting and stopping the database or
 * single instances, and how instance resource names are formed.
 */
package oracle.ops.mgmt.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import oracle.ops.mgmt.cluster.Version;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of ParallelServerHA on the stand-in resource manager, on a database with two
 * instances on localhost.
 */
public class DatabaseJobsTest
{
    private static int s_count = 0;
    /**
     * File.getPath drops a trailing separator, so a temporary folder given as "/tmp/" is used as
     * "/tmp".
     */
    private static final String HOME = new File(System.getProperty("java.io.tmpdir")).getPath();

    private String m_name;
    private ParallelServerHA m_db;

    @Before
    public void createDatabase() throws Exception
    {
        // The time remainder plus the counter keeps names from colliding across tests and runs,
        // e.g. "tdb901230".
        m_name = "tdb" + System.currentTimeMillis() % 100000 + (s_count++);
        m_db = new ParallelServerHA(m_name, new Version());
        m_db.create(HOME);
        m_db.createInstance(m_name + "a", "localhost");
        m_db.createInstance(m_name + "b", "localhost");
    }

    @After
    public void removeDatabase() throws Exception
    {
        m_db.remove(true);
    }

    private String[] insts()
    {
        return new String[] {m_name + "a", m_name + "b"};
    }

    private static void assertFails(String text, Exception e)
    {
        assertTrue(e.getMessage(), e.getMessage().indexOf(text) >= 0);
    }

    @Test
    public void createRefusesAnExistingNameAndABadPolicy() throws Exception
    {
        assertTrue(m_db.isEnabled());
        try
        {
            // The upper-cased name still counts as the existing database (DBOPS-1073), because
            // names are compared without case.
            new ParallelServerHA(m_name.toUpperCase(), new Version()).create(HOME);
            fail("a database of the same name exists");
        }
        catch (DatabaseException e)
        {
            assertFails("DBOPS-1073", e);
        }
        try
        {
            // An unknown policy is refused at creation with DBCFG-1077.
            new ParallelServerHA(m_name + "x", new Version()).create(HOME, null, null, null, null, null, "SOMETIMES");
            fail("SOMETIMES is no policy");
        }
        catch (DatabaseException e)
        {
            assertFails("DBCFG-1077", e);
        }
    }

    @Test
    public void anInstanceNeedsANode() throws Exception
    {
        assertTrue(m_db.isEnabled(m_name + "a"));
        try
        {
            // A blank node name is refused with PRKC-1045.
            m_db.createInstance(m_name + "c", " ");
            fail("no node");
        }
        catch (InstanceException e)
        {
            assertFails("PRKC-1045", e);
        }
    }

    @Test
    public void startAndStopTheDatabase() throws Exception
    {
        assertFalse(m_db.isRunning());
        m_db.start(null);
        assertTrue(m_db.isRunning());
        // Statuses come back in the order of insts(), here a then b.
        assertArrayEquals(new String[] {"UP", "UP"}, m_db.isRunningInstances(insts(), true));
        // stop returns true on success, and afterward neither the database nor instance b counts
        // as running.
        assertTrue(m_db.stop("immediate"));
        assertFalse(m_db.isRunning());
        assertFalse(m_db.isRunning(m_name + "b"));
    }

    @Test
    public void startAndStopInstances() throws Exception
    {
        // Starting only b is enough for the database as a whole to count as running, while a stays
        // DOWN.
        m_db.startInstance(new String[] {m_name + "b"}, "open");
        assertTrue(m_db.isRunning(m_name + "b"));
        assertTrue(m_db.isRunning());
        assertArrayEquals(new String[] {"DOWN", "UP"}, m_db.isRunningInstances(insts(), true));
        m_db.stopInstance(new String[] {m_name + "b"}, "normal");
        assertArrayEquals(new String[] {"DOWN", "DOWN"}, m_db.isRunningInstances(insts(), true));
    }

    @Test
    public void resourceNamesFollowTheConfiguration() throws Exception
    {
        // With no configuration, the name is built from the arguments as given.
        assertEquals("ora.db1.i1.inst", ParallelServerHA.getInstResourceName("db1", "i1", null));
        // With a configuration, the database name comes from it rather than the passed "other",
        // and the upper-cased instance name yields the configured lower-case spelling.
        assertEquals("ora." + m_name + "." + m_name + "a.inst",
                     ParallelServerHA.getInstResourceName("other", (m_name + "a").toUpperCase(),
                                                          m_db.getConfiguration()));
    }
}
