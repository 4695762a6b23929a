/*
 * Each test calls create to build a database with a fresh name. It then changes that database
 * through ParallelServerHA and checks the outcome two ways: through getConfiguration, and through
 * StandIn.isRegistered on resource names such as ora.<db>.<inst>.inst and ora.<db>.svc.<inst>.srv.
 * Expected failures are matched by the message code they carry. cleanUp force-removes the database
 * after every test unless the test has already removed it and set m_db to null.
 */
package oracle.ops.mgmt.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import oracle.ops.mgmt.cluster.Version;

import org.junit.After;
import org.junit.Test;

/**
 * Removing, moving and modifying instances and the database, enabling and disabling them, and
 * their services, on the stand-in resource manager: a database with the instances a (preferred by
 * service svc) and b (available to it).
 */
public class DatabaseChangesTest
{
    /**
     * Appended to each name, so two databases created within the same time reading still differ:
     * 1234567890123 % 100000 is 90123, giving "chg901230" and then "chg901231".
     */
    private static int s_count = 0;
    /**
     * The temporary folder serves as the Oracle home, so creation needs no real installation.
     */
    private static final String HOME = System.getProperty("java.io.tmpdir");

    private String m_name;
    private ParallelServerHA m_db;

    /**
     * Each call overwrites m_name and m_db, so tests call it only once.
     */
    private ParallelServerHA create(Version v) throws Exception
    {
        m_name = "chg" + System.currentTimeMillis() % 100000 + (s_count++);
        m_db = new ParallelServerHA(m_name, v);
        m_db.create(HOME);
        m_db.createInstance(a(), "localhost");
        m_db.createInstance(b(), "localhost");
        // Attractors are registered only when v differs from the default Version(), which is why
        // removeServiceAttractorsOfTheEarlierVersion passes get101Version and finds an .sa
        // resource for b.
        StandIn.addService(m_name, "svc", a(), b(), !v.equals(new Version()));
        return m_db;
    }

    private String a()
    {
        return m_name + "a";
    }

    private String b()
    {
        return m_name + "b";
    }

    @After
    public void cleanUp() throws Exception
    {
        // A forced remove, so a test that leaves instances running or half-removed still clears
        // its resources.
        if (m_db != null)
            m_db.remove(true);
    }

    /**
     * Passes the actual message as the assertion text, so a mismatch shows which error came
     * instead.
     */
    private static void assertFails(String text, Exception e)
    {
        assertTrue(e.getMessage(), e.getMessage().indexOf(text) >= 0);
    }

    @Test
    public void removeInstanceRefusesARunningOneAndLeavesItsServices() throws Exception
    {
        // A running instance must be refused with DBOPS-1023. Once stopped, removing it drops its
        // .inst resource and its service member, and removing both instances leaves the service
        // configured with empty preferred and available lists.
        create(new Version());
        m_db.startInstance(new String[] {a()}, null);
        try
        {
            m_db.removeInstance(a());
            fail("a is running");
        }
        catch (InstanceException e)
        {
            assertFails("DBOPS-1023", e);
        }
        m_db.stopInstance(new String[] {a()}, null);
        m_db.removeInstance(a());
        assertFalse(StandIn.isRegistered("ora." + m_name + ".svc." + a() + ".srv"));
        assertFalse(StandIn.isRegistered("ora." + m_name + "." + a() + ".inst"));
        m_db.removeInstance(b());
        ParallelServerConfig config = m_db.getConfiguration();
        assertNull(config.enumerateInstances());
        // The service itself survives instance removal; only its instance lists empty out.
        ServiceComposite svc = (ServiceComposite)config.getServices().firstElement();
        assertNull(svc.getPreferredInstances());
        assertNull(svc.getAvailableInstances());
    }

    @Test
    public void removeInstanceWithForceGoesOnPastErrors() throws Exception
    {
        // Target ONLINE with state UNKNOWN makes a count as running, so a plain remove is refused.
        // A forced remove through a second object of the same name succeeds and must leave b
        // configured.
        create(new Version());
        StandIn.setState("ora." + m_name + "." + a() + ".inst", "ONLINE", "UNKNOWN");
        try
        {
            m_db.removeInstance(a(), false);
            fail("an unknown state counts as running");
        }
        catch (InstanceException e)
        {
            assertFails("DBOPS-1023", e);
        }
        new ParallelServerHA(m_name, new Version()).removeInstance(a(), true);
        // b's node is still recorded, so the forced removal touched only a.
        assertFalse(m_db.getConfiguration().getNode(b()) == null);
        assertFalse(StandIn.isRegistered("ora." + m_name + "." + a() + ".inst"));
    }

    @Test
    public void moveInstance() throws Exception
    {
        // Moving b rewrites its node in the configuration. An unconfigured name (m_name + "z") is
        // refused with a ConfigurationException carrying DBOPS-1082.
        create(new Version());
        m_db.moveInstance(b(), "othernode");
        assertEquals("othernode", m_db.getConfiguration().getNode(b()));
        try
        {
            m_db.moveInstance(m_name + "z", "othernode");
            fail("z is not configured");
        }
        catch (ConfigurationException e)
        {
            assertFails("DBOPS-1082", e);
        }
    }

    @Test
    public void modifyDatabase() throws Exception
    {
        create(new Version());
        // From the assertions below, the second argument is the Oracle home (kept as given,
        // trailing slash included), the third the domain and the last the management policy.
        m_db.modifyDatabase(null, HOME + "/", "example.com", null, null, null, "MANUAL");
        ParallelServerConfig config = m_db.getConfiguration();
        assertEquals(HOME + "/", config.getOracleHome());
        assertEquals("MANUAL", config.getManagementPolicy());
        assertEquals("example.com", config.getDomain());
        try
        {
            // The domain "vc" is refused (DBOPS-1069); the fail text ties this to service svc
            // ending in vc.
            m_db.modifyDatabase(null, HOME, "vc", null, null, null, null);
            fail("service svc ends with the domain vc");
        }
        catch (DatabaseException e)
        {
            assertFails("DBOPS-1069", e);
        }
    }

    @Test
    public void removeDatabase() throws Exception
    {
        // Removal is refused while the database runs (DBOPS-1022). After an immediate stop,
        // removal unregisters the database and its service member, and later queries fail with
        // DBCFG-1001.
        create(new Version());
        m_db.start(null);
        try
        {
            m_db.remove();
            fail("the database is running");
        }
        catch (DatabaseException e)
        {
            assertFails("DBOPS-1022", e);
        }
        m_db.stop("immediate");
        m_db.remove();
        assertFalse(StandIn.isRegistered("ora." + m_name + ".db"));
        assertFalse(StandIn.isRegistered("ora." + m_name + ".svc." + a() + ".srv"));
        try
        {
            m_db.isEnabled();
            fail("the database is gone");
        }
        catch (DatabaseException e)
        {
            assertFails("DBCFG-1001", e);
        }
        // Already removed, so cleanUp must skip it.
        m_db = null;
    }

    @Test
    public void removeServiceAttractorsOfTheEarlierVersion() throws Exception
    {
        // Only under this version does create register the .sa attractor for b. Removing
        // attractors must keep the .srv member on a.
        create(Version.get101Version());
        String sa = "ora." + m_name + ".svc." + b() + ".sa";
        assertTrue(StandIn.isRegistered(sa));
        m_db.removeServiceAttractors();
        assertFalse(StandIn.isRegistered(sa));
        assertTrue(StandIn.isRegistered("ora." + m_name + ".svc." + a() + ".srv"));
    }

    @Test
    public void enableAndDisable() throws Exception
    {
        // Enabling an enabled database fails with DBOPS-1016. With a disabled, start brings up
        // only b, reported as DISABLED and UP. Enabling the already enabled b fails with
        // DBOPS-1017.
        create(new Version());
        try
        {
            m_db.enable();
            fail("already enabled");
        }
        catch (DatabaseException e)
        {
            assertFails("DBOPS-1016", e);
        }
        m_db.disable(a());
        assertFalse(m_db.isEnabled(a()));
        m_db.start(null);
        assertArrayEquals(new String[] {"DISABLED", "UP"},
                          m_db.isRunningInstances(new String[] {a(), b()}, false));
        m_db.stop(null);
        try
        {
            m_db.enable(new String[] {b()});
            fail("b is enabled");
        }
        catch (InstanceException e)
        {
            assertFails("DBOPS-1017", e);
        }
        m_db.enable(a());
        // Disabling the database also switches its policy to MANUAL and makes start fail with
        // DBOPS-1019; enabling it restores AUTOMATIC.
        m_db.disable();
        assertFalse(m_db.isEnabled());
        assertEquals("MANUAL", m_db.getConfiguration().getManagementPolicy());
        try
        {
            m_db.start(null);
            fail("the database is disabled");
        }
        catch (DatabaseException e)
        {
            assertFails("DBOPS-1019", e);
        }
        m_db.enable();
        assertEquals("AUTOMATIC", m_db.getConfiguration().getManagementPolicy());
    }

    @Test
    public void oracleServiceOnlyWhereInstancesAreServices() throws Exception
    {
        create(new Version());
        // Without an instsvc tool under the home, no service is created and the call returns
        // false.
        assertFalse(m_db.createOracleService(a(), "localhost"));
        // Builds <tmp>/<name>home/bin/instsvc as a link to the instsvc one level above CRS_HOME.
        File home = new File(HOME, m_name + "home/bin");
        home.mkdirs();
        File tool = new File(home, "instsvc");
        java.nio.file.Files.createSymbolicLink(tool.toPath(),
            new File(System.getProperty("CRS_HOME"), "../instsvc").getCanonicalFile().toPath());
        // home.getParent() is <tmp>/<name>home, the folder that holds bin, and becomes the Oracle
        // home.
        m_db.modifyDatabase(null, home.getParent(), null, null, null, null, null);
        String os = System.getProperty("os.name");
        // Makes the code take its Windows path for this test; the finally block restores the value
        // so later tests see the real system.
        System.setProperty("os.name", "Windows Server");
        try
        {
            assertTrue(m_db.createOracleService(a(), "localhost"));
            // A second create for the same sid returns false, and the delete then returns true.
            assertFalse(m_db.createOracleService(a(), "localhost"));
            assertTrue(m_db.deleteOracleService(a(), "localhost"));
            try
            {
                // A blank sid is refused with DBOPS-1076.
                m_db.createOracleService(" ", "localhost");
                fail("no sid");
            }
            catch (OracleServiceException e)
            {
                assertFails("DBOPS-1076", e);
            }
        }
        finally
        {
            System.setProperty("os.name", os);
        }
    }
}
