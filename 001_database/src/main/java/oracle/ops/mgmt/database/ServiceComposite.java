package oracle.ops.mgmt.database;

import java.util.Hashtable;

/**
 * A service of a database: the instances it prefers and those it may also run on, and the names
 * of its resources: "ora.<db>.<service>.cs" for the service, "ora.<db>.<service>.<inst>.srv"
 * for each preferred instance and, from the earlier version, "ora.<db>.<service>.<inst>.sa" for
 * each available one.
 */
public class ServiceComposite
{
    private String   m_db;
    private String   m_name;
    private String[] m_preferred;
    private String[] m_available;
    private String   m_tafPolicy;

    ServiceComposite(String db, String name, String[] preferred, String[] available,
                     String tafPolicy)
    {
        m_db = db;
        m_name = name;
        m_preferred = preferred;
        m_available = available;
        m_tafPolicy = tafPolicy;
    }

    public String getName()
    {
        return m_name;
    }

    public String[] getPreferredInstances()
    {
        return m_preferred;
    }

    public String[] getAvailableInstances()
    {
        return m_available;
    }

    public String getTAFPolicy()
    {
        return m_tafPolicy;
    }

    public boolean isPreferred(String inst)
    {
        return contains(m_preferred, inst);
    }

    public boolean isAvailable(String inst)
    {
        return contains(m_available, inst);
    }

    public String getSCResourceName()
    {
        return "ora." + m_db + "." + m_name + ".cs";
    }

    /** By preferred instance, the name of its service member resource. */
    public Hashtable getSMResourceNames()
    {
        return resourceNames(m_preferred, ".srv");
    }

    /** By available instance, the name of its service attractor resource. */
    public Hashtable getSAResourceNames()
    {
        return resourceNames(m_available, ".sa");
    }

    private Hashtable resourceNames(String[] insts, String suffix)
    {
        Hashtable names = new Hashtable();
        for (int i = 0; insts != null && i < insts.length; i++)
            names.put(insts[i], "ora." + m_db + "." + m_name + "." + insts[i] + suffix);
        return names;
    }

    static boolean contains(String[] names, String name)
    {
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].equalsIgnoreCase(name))
                return true;
        return false;
    }
}
