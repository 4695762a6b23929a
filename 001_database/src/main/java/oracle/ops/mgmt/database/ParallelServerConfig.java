/*
 * Holds one database's registry configuration: getConfiguration fills it from the registry, and
 * setConfiguration writes its scalar fields back. The instance and service lists are live vectors
 * that callers fill or read directly. The lookup helpers list or search those vectors by name.
 */
package oracle.ops.mgmt.database;

import java.util.Vector;

import oracle.ops.mgmt.nodeapps.VIPAddress;

/**
 * The configuration of a database as the cluster registry holds it. A field set to null is kept
 * as it is when the configuration is written back.
 */
public class ParallelServerConfig
{
    /**
     * Value stored under the database key, set only by the constructor; it is kept apart from the
     * database name in m_dbName.
     */
    private String     m_name;
    private String     m_dbName;
    private String     m_oracleHome;
    private String     m_spfile;
    private String     m_role;
    private String     m_startOpt;
    private String     m_domain;
    private String     m_policy;
    private String     m_priorPolicy;
    /**
     * Primitive, so it has no "not set" state and setConfiguration always writes it back.
     */
    private boolean    m_enabled;
    private VIPAddress m_vip;
    /**
     * Holds Instance objects; getInstances returns this same vector, not a copy.
     */
    private Vector     m_instances = new Vector();
    private Vector     m_services = new Vector();

    ParallelServerConfig(String name)
    {
        m_name = name;
    }

    /** The name the database's resources are named by. */
    public String getName()
    {
        return m_name;
    }

    public String getDBName()
    {
        return m_dbName;
    }

    public void setDBName(String dbName)
    {
        m_dbName = dbName;
    }

    public String getOracleHome()
    {
        return m_oracleHome;
    }

    public void setOracleHome(String oracleHome)
    {
        m_oracleHome = oracleHome;
    }

    public String getSPFile()
    {
        return m_spfile;
    }

    public void setSPFile(String spfile)
    {
        m_spfile = spfile;
    }

    public String getRole()
    {
        return m_role;
    }

    public void setRole(String role)
    {
        m_role = role;
    }

    public String getStartOpt()
    {
        return m_startOpt;
    }

    public void setStartOpt(String startOpt)
    {
        m_startOpt = startOpt;
    }

    public String getDomain()
    {
        return m_domain;
    }

    public void setDomain(String domain)
    {
        m_domain = domain;
    }

    public String getManagementPolicy()
    {
        return m_policy;
    }

    public void setManagementPolicy(String policy)
    {
        m_policy = policy;
    }

    public String getPriorManagementPolicy()
    {
        return m_priorPolicy;
    }

    public void setPriorManagementPolicy(String policy)
    {
        m_priorPolicy = policy;
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    public void setEnabled(boolean enabled)
    {
        m_enabled = enabled;
    }

    public VIPAddress getVIPAddress()
    {
        return m_vip;
    }

    /**
     * Package-private, so only code in this package sets the VIP; setConfiguration does not write
     * it back.
     */
    void setVIPAddress(VIPAddress vip)
    {
        m_vip = vip;
    }

    /** The instances, each an Instance. */
    public Vector getInstances()
    {
        // Changes made through this vector change the configuration itself; getConfiguration adds
        // each Instance this way.
        return m_instances;
    }

    /** The services, each a ServiceComposite. */
    public Vector getServices()
    {
        return m_services;
    }

    /** The names of the instances, or null when there are none. */
    public String[] enumerateInstances()
    {
        // Returns null rather than an empty array, so callers must check for null before
        // iterating.
        if (m_instances.size() == 0)
            return null;
        String[] names = new String[m_instances.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((Instance)m_instances.elementAt(i)).getName();
        return names;
    }

    /** The names of the services, or null when there are none. */
    public String[] enumerateServices()
    {
        // Null when there are none, as in enumerateInstances.
        if (m_services.size() == 0)
            return null;
        String[] names = new String[m_services.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((ServiceComposite)m_services.elementAt(i)).getName();
        return names;
    }

    /** The node of the instance. */
    public String getNode(String inst) throws ConfigurationException
    {
        for (int i = 0; i < m_instances.size(); i++)
        {
            Instance instance = (Instance)m_instances.elementAt(i);
            // Names match ignoring case and the first match wins, so "ORCL1" finds instance
            // "orcl1".
            if (instance.getName().equalsIgnoreCase(inst))
                return instance.getNode();
        }
        // Thrown when no instance matches, including when the list is empty.
        throw new ConfigurationException("Instance " + inst + " is not configured for database "
                                         + m_name + ".");
    }
}
