package oracle.ops.mgmt.database;

import java.util.Vector;

import oracle.ops.mgmt.cluster.Version;

/**
 * Runs the jobs of ParallelServerHA on a database and prints what each returns:
 * DatabaseExample <database> <oracle home> <instance>@<node>... [-policy <policy>]
 * The resource manager and the registry are those of the CRS home that CRS_HOME names.
 */
public class DatabaseExample
{
    private ParallelServerHA m_db;
    private String[] m_insts;

    private DatabaseExample(ParallelServerHA db, String[] insts)
    {
        m_db = db;
        m_insts = insts;
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 3)
        {
            System.out.println("usage: DatabaseExample <database> <oracle home> <instance>@<node>..."
                               + " [-policy <policy>]");
            System.exit(2);
        }
        String policy = "AUTOMATIC";
        Vector pairs = new Vector();
        for (int i = 2; i < args.length; i++)
        {
            if (args[i].equals("-policy") && i + 1 < args.length)
                policy = args[++i];
            else
                pairs.add(args[i]);
        }
        String[] insts = new String[pairs.size()];
        String[] nodes = new String[pairs.size()];
        for (int i = 0; i < insts.length; i++)
        {
            String pair = (String)pairs.elementAt(i);
            insts[i] = pair.indexOf('@') < 0 ? pair : pair.substring(0, pair.indexOf('@'));
            nodes[i] = pair.indexOf('@') < 0 ? null : pair.substring(pair.indexOf('@') + 1);
        }
        DatabaseExample ex = new DatabaseExample(new ParallelServerHA(args[0], new Version()), insts);
        ex.run(args[1], nodes, policy);
    }

    private void run(String oracleHome, String[] nodes, String policy)
    {
        ParallelServerHA db = m_db;
        String first = m_insts[0];
        try { db.create(oracleHome, null, null, null, null, null, policy); print("create", "done"); }
        catch (Exception e) { fail("create", e); }
        for (int i = 0; i < m_insts.length; i++)
        {
            try { db.createInstance(m_insts[i], nodes[i]); print("createInstance " + m_insts[i], "done"); }
            catch (Exception e) { fail("createInstance " + m_insts[i], e); }
        }
        print("getInstResourceName " + first,
              ParallelServerHA.getInstResourceName(db.m_spName, first, null));
        status();
        try { db.start(null); print("start", "done"); }
        catch (Exception e) { fail("start", e); }
        status();
        try { print("stop", String.valueOf(db.stop("immediate"))); }
        catch (Exception e) { fail("stop", e); }
        status();
        try { db.startInstance(new String[] {first}, "open"); print("startInstance " + first, "done"); }
        catch (Exception e) { fail("startInstance " + first, e); }
        status();
        try { db.stopInstance(new String[] {first}, "normal"); print("stopInstance " + first, "done"); }
        catch (Exception e) { fail("stopInstance " + first, e); }
        status();
    }

    /** The run state of the database and its instances, and whether they are enabled. */
    private void status()
    {
        try { print("isRunning", String.valueOf(m_db.isRunning())); }
        catch (Exception e) { fail("isRunning", e); }
        try { print("isRunning " + m_insts[0], String.valueOf(m_db.isRunning(m_insts[0]))); }
        catch (Exception e) { fail("isRunning " + m_insts[0], e); }
        try
        {
            String[] states = m_db.isRunningInstances(m_insts, true);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < states.length; i++)
                sb.append(i == 0 ? "" : ", ").append(m_insts[i]).append('=').append(states[i]);
            print("isRunningInstances", sb.toString());
        }
        catch (Exception e) { fail("isRunningInstances", e); }
        try { print("isEnabled", String.valueOf(m_db.isEnabled())); }
        catch (Exception e) { fail("isEnabled", e); }
        try { print("isEnabled " + m_insts[0], String.valueOf(m_db.isEnabled(m_insts[0]))); }
        catch (Exception e) { fail("isEnabled " + m_insts[0], e); }
    }

    private static void print(String job, String result)
    {
        System.out.println(job + ": " + result);
    }

    private static void fail(String job, Exception e)
    {
        System.out.println(job + ": failed: " + e.getMessage());
    }
}
