/*
 * Command-line driver that builds a ParallelServerHA for the named database at the current
 * version, then walks a fixed script of jobs against it and prints one "job: result" line per
 * call. Jobs are found by name through reflection, so a failing job prints its error and the
 * script goes on. Status checks are placed between steps to show the run and enable state. The
 * script includes calls made after the objects they concern were removed, disabled or stopped.
 */
package oracle.ops.mgmt.database;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import oracle.ops.mgmt.cluster.Version;

/**
 * Runs the jobs of ParallelServerHA on a database, and some that its checks refuse, and prints
 * what each returns:
 * DatabaseExample <database> <oracle home> <instance>@<node>... [-policy <policy>]
 * The resource manager and the registry are those of the CRS home that CRS_HOME names.
 */
public class DatabaseExample
{
    private ParallelServerHA m_db;
    /**
     * Instance names in command-line order; run uses the first one throughout, so at least one
     * pair is needed.
     */
    private String[] m_insts;

    private DatabaseExample(ParallelServerHA db, String[] insts)
    {
        m_db = db;
        m_insts = insts;
    }

    public static void main(String[] args) throws Exception
    {
        // Needs the database, the Oracle home and at least one more argument; otherwise the
        // program exits with status 2.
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
            // "-policy" takes the next argument only when one follows; as the last argument it is
            // kept as an instance pair.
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
            // For "orcl1@node1" this gives instance "orcl1" and node "node1"; without "@" the
            // whole argument is the instance and the node is null.
            insts[i] = pair.indexOf('@') < 0 ? pair : pair.substring(0, pair.indexOf('@'));
            nodes[i] = pair.indexOf('@') < 0 ? null : pair.substring(pair.indexOf('@') + 1);
        }
        DatabaseExample ex = new DatabaseExample(new ParallelServerHA(args[0], new Version()), insts);
        ex.run(args[1], nodes, policy);
    }

    private void run(String oracleHome, String[] nodes, String policy)
    {
        String first = m_insts[0];
        String[] one = {first};
        // Arguments follow the order of ParallelServer.create: the Oracle home, then null spfile,
        // VIP address, database name, role and start options, then the policy.
        call("create", "create", new Object[] {oracleHome, null, null, null, null, null, policy});
        for (int i = 0; i < m_insts.length; i++)
            call("createInstance " + m_insts[i], "createInstance", new Object[] {m_insts[i], nodes[i]});
        // Called directly rather than through call; m_spName is reachable because this class
        // shares its package.
        print("getInstResourceName " + first,
              ParallelServerHA.getInstResourceName(m_db.m_spName, first, null));
        status();
        call("start", "start", new Object[] {null});
        status();
        call("stop", "stop", new Object[] {"immediate"});
        status();
        call("startInstance " + first, "startInstance", new Object[] {one, "open"});
        status();
        call("removeInstance " + first, "removeInstance", new Object[] {first});
        call("stopInstance " + first, "stopInstance", new Object[] {one, "normal"});
        status();
        call("disable " + first, "disable", new Object[] {first});
        call("start", "start", new Object[] {null});
        status();
        call("stop", "stop", new Object[] {null});
        call("enable " + first, "enable", new Object[] {one});
        call("disable", "disable", new Object[0]);
        call("start", "start", new Object[] {null});
        call("enable", "enable", new Object[0]);
        call("enable", "enable", new Object[0]);
        // Moves the first instance to the node of the last pair, which is null when that pair had
        // no "@".
        call("moveInstance " + first, "moveInstance", new Object[] {first, nodes[nodes.length - 1]});
        // Uses an instance name that was never created.
        call("moveInstance nosuch", "moveInstance", new Object[] {"nosuch", nodes[0]});
        call("modifyDatabase", "modifyDatabase",
             new Object[] {null, oracleHome, "example.com", null, null, null, "MANUAL"});
        call("removeServiceAttractors", "removeServiceAttractors", new Object[0]);
        call("createOracleService " + first, "createOracleService", new Object[] {first, nodes[0]});
        call("start", "start", new Object[] {null});
        call("remove", "remove", new Object[0]);
        call("stop", "stop", new Object[] {null});
        call("removeInstance " + first, "removeInstance", new Object[] {first});
        call("remove", "remove", new Object[0]);
        status();
    }

    /** Runs the public job of that name with the arguments and prints what it returns. */
    private void call(String job, String method, Object[] args)
    {
        // Takes the first public method, inherited ones included, whose name and parameter count
        // match and whose every argument fits its parameter type. When nulls let two overloads of
        // the same count fit, the one chosen depends on the order getMethods returns, which is not
        // specified.
        Method[] methods = ParallelServerHA.class.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            Class[] types = methods[i].getParameterTypes();
            if (!methods[i].getName().equals(method) || types.length != args.length)
                continue;
            boolean fits = true;
            for (int j = 0; j < args.length; j++)
                fits &= args[j] == null || types[j].isInstance(args[j]);
            if (!fits)
                continue;
            try
            {
                Object result = methods[i].invoke(m_db, args);
                // Void jobs print "done"; others go through String.valueOf, so a null result
                // prints "null".
                print(job, methods[i].getReturnType() == void.class ? "done" : String.valueOf(result));
            }
            catch (InvocationTargetException e)
            {
                // Prints the job's own exception message; when that message is null, this prints
                // "failed: null".
                print(job, "failed: " + e.getCause().getMessage());
            }
            catch (IllegalAccessException e)
            {
                print(job, "failed: " + e);
            }
            // Only the first fitting method runs.
            return;
        }
        // Reached when no method fits by name, count and types.
        print(job, "no such job");
    }

    /** The run state of the database and its instances, and whether they are enabled. */
    private void status()
    {
        call("isRunning", "isRunning", new Object[0]);
        call("isRunning " + m_insts[0], "isRunning", new Object[] {m_insts[0]});
        // Any exception here is caught so that the remaining status lines still print.
        try
        {
            String[] states = m_db.isRunningInstances(m_insts, false);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < states.length; i++)
                sb.append(i == 0 ? "" : ", ").append(m_insts[i]).append('=').append(states[i]);
            print("isRunningInstances", sb.toString());
        }
        catch (Exception e)
        {
            print("isRunningInstances", "failed: " + e.getMessage());
        }
        call("isEnabled", "isEnabled", new Object[0]);
        call("isEnabled " + m_insts[0], "isEnabled", new Object[] {m_insts[0]});
    }

    private static void print(String job, String result)
    {
        System.out.println(job + ": " + result);
    }

}
