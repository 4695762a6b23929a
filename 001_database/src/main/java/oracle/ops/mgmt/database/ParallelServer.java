/*
 * Base for managing one clustered database through the cluster registry: it validates names, reads
 * the database's keys into a fresh ParallelServerConfig, writes changed fields back, and creates
 * or deletes the registry entries for the database and its instances. Every read and write goes
 * through one OCRTree and the key names its OCRTreeDefinition builds from the database name.
 * Because of this, create must have run before getConfiguration or setConfiguration can succeed.
 * Registry failures are wrapped in the checked exception that fits the operation, and events are
 * only traced.
 */
package oracle.ops.mgmt.database;

import java.net.InetAddress;
import java.util.Vector;

import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.nodeapps.VIPAddress;
import oracle.ops.mgmt.rawdevice.OCRException;
import oracle.ops.mgmt.rawdevice.OCRTree;
import oracle.ops.mgmt.rawdevice.OCRTreeDefinition;
import oracle.ops.mgmt.trace.Trace;

/**
 * A clustered database as the cluster registry knows it: its configuration, its instances and
 * services. Subclasses manage its resources.
 */
public abstract class ParallelServer
{
    protected static MessageBundle s_rawMsgBundle = MessageBundle.getMessageBundle("Dbcfg");
    protected static MessageBundle s_opsMsgBundle = MessageBundle.getMessageBundle("Dbops");
    protected static String  s_newline = System.getProperty("line.separator");
    /** The current version. */
    protected static Version s_version = new Version();

    /**
     * Validated database name; every registry key of this database is derived from it.
     */
    protected String  m_spName;
    protected OCRTree m_ocrTree;
    /**
     * Version given to the constructor, kept apart from the static s_version.
     */
    protected Version m_version;
    /** The credentials for starting and stopping instances; none are needed here. */
    protected Object  m_credentials = null;
    /**
     * Domain from the constructor; only create writes it, as the database's domain entry.
     */
    private   String  m_domain;

    /**
     * Throws before any field is set when the name fails validateName; each object gets its own
     * OCRTree.
     */
    protected ParallelServer(String name, String domain, Version v) throws ConfigurationException
    {
        validateName(name, false);
        m_spName = name;
        m_domain = domain;
        m_version = v;
        m_ocrTree = new OCRTree();
    }

    /**
     * A name starts with a letter and holds letters, digits, "_", "$" and "#": up to 30
     * characters for a database, 15 for an instance.
     */
    protected void validateName(String name, boolean isInstance) throws ConfigurationException
    {
        // The pattern is one letter followed by up to max-1 more characters, so for a database
        // "[A-Za-z][A-Za-z0-9_$#]{0,29}" allows 30 in all: "orcl_1" passes, while "1orcl" and a
        // null name fail.
        int max = isInstance ? 15 : 30;
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_$#]{0," + (max - 1) + "}"))
            throw new ConfigurationException("The " + (isInstance ? "instance" : "database")
                + " name \"" + name + "\" is not valid: it must start with a letter, hold only "
                + "letters, digits, _, $ and #, and be at most " + max + " characters long.");
    }

    protected boolean validatePolicy(String policy)
    {
        // Compared ignoring case: "manual" is accepted, while null and any other word give false.
        return "AUTOMATIC".equalsIgnoreCase(policy) || "MANUAL".equalsIgnoreCase(policy);
    }

    /** Whether the startup options ask to force the start. */
    protected boolean isForceWithYou(String options)
    {
        // Looks for FORCE anywhere, ignoring case: "open force" gives true and null gives false.
        return options != null && options.toUpperCase().indexOf("FORCE") >= 0;
    }

    protected boolean instanceExists(ParallelServerConfig config, String inst)
    {
        // enumerateInstances returns null when the configuration has no instances, and that null
        // is passed on to contains.
        return ServiceComposite.contains(config.enumerateInstances(), inst);
    }

    protected void notifyEvent(ActionEvent event)
    {
        // Events are only written to the trace; no listener is called.
        Trace.out(m_spName + ": " + event);
    }

    /** Tells each node of the list that its action ended with the result and state given. */
    protected void notifyEventAll(Vector nodes, int result, int state)
    {
        for (int i = 0; i < nodes.size(); i++)
            notifyEvent(new ActionEvent(this, 2005, (String)nodes.elementAt(i), i, result, state));
    }

    /** The configuration, read from the registry; a new object each time. */
    public ParallelServerConfig getConfiguration() throws ConfigurationException
    {
        OCRTreeDefinition def = m_ocrTree.getTreeDefinition();
        try
        {
            // The database key holds the name that create stored; a null value means the key was
            // never written or was deleted.
            String name = m_ocrTree.getKeyValue(def.getDBKey(m_spName));
            if (name == null)
                throw new ConfigurationException("Database " + m_spName + " is not configured.");
            String db = def.getDBKey(m_spName);
            // The config is named by the stored value, not by m_spName.
            ParallelServerConfig config = new ParallelServerConfig(name);
            config.setDBName(m_ocrTree.getKeyValue(db + ".db_name"));
            config.setOracleHome(m_ocrTree.getKeyValue(def.getDBOHomeKey(m_spName)));
            config.setSPFile(m_ocrTree.getKeyValue(db + ".spfile"));
            config.setRole(m_ocrTree.getKeyValue(db + ".role"));
            config.setStartOpt(m_ocrTree.getKeyValue(db + ".start_options"));
            config.setDomain(m_ocrTree.getKeyValue(db + ".domain"));
            config.setManagementPolicy(m_ocrTree.getKeyValue(def.getDBPolicyKey(m_spName)));
            config.setPriorManagementPolicy(m_ocrTree.getKeyValue(def.getDBPriorPolicyKey(m_spName)));
            // Boolean.valueOf gives true only for "true" in any case, so a missing entry reads as
            // disabled.
            config.setEnabled(Boolean.valueOf(m_ocrTree.getKeyValue(def.getDBEnabledKey(m_spName)))
                              .booleanValue());
            String vip = m_ocrTree.getKeyValue(db + ".vip_address");
            // The VIP is built only when an address is stored. getByName turns the stored text
            // back into an InetAddress, and an UnknownHostException becomes a
            // ConfigurationException.
            if (vip != null)
                config.setVIPAddress(new VIPAddress(m_ocrTree.getKeyValue(db + ".vip_name"),
                    InetAddress.getByName(vip), m_ocrTree.getKeyValue(db + ".vip_netmask")));
            // Instance names come from the "instance" subkeys; each node is then read from that
            // instance's own node key.
            String[] insts = m_ocrTree.getSubKeyValues(db, "instance");
            for (int i = 0; i < insts.length; i++)
                config.getInstances().add(new Instance(insts[i],
                    m_ocrTree.getKeyValue(def.getInstanceNodeKey(m_spName, insts[i]))));
            String[] services = m_ocrTree.getSubKeyValues(db, "service");
            for (int i = 0; i < services.length; i++)
            {
                String key = def.getServiceKey(m_spName, services[i]);
                // Preferred and available instances are stored as comma-separated text and split
                // by list, which gives null for an empty entry.
                config.getServices().add(new ServiceComposite(name, services[i],
                    list(m_ocrTree.getKeyValue(key + ".preferred")),
                    list(m_ocrTree.getKeyValue(key + ".available")),
                    m_ocrTree.getKeyValue(key + ".taf_policy")));
            }
            return config;
        }
        catch (OCRException e)
        {
            throw new ConfigurationException(e.getMessage(), e);
        }
        catch (java.net.UnknownHostException e)
        {
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    /** Writes the configuration's fields that are set into the registry. */
    public void setConfiguration(ParallelServerConfig config) throws ConfigurationException
    {
        OCRTreeDefinition def = m_ocrTree.getTreeDefinition();
        String db = def.getDBKey(m_spName);
        try
        {
            // Fails when the database key is missing rather than creating it; create is the method
            // here that writes that key.
            if (!m_ocrTree.keyExists(db))
                throw new ConfigurationException("Database " + m_spName + " is not configured.");
            // Null fields are skipped, so a partly filled config changes only what it sets;
            // instances, services and the VIP address are not written here.
            setIfGiven(db + ".db_name", config.getDBName());
            setIfGiven(def.getDBOHomeKey(m_spName), config.getOracleHome());
            setIfGiven(db + ".spfile", config.getSPFile());
            setIfGiven(db + ".role", config.getRole());
            setIfGiven(db + ".start_options", config.getStartOpt());
            setIfGiven(db + ".domain", config.getDomain());
            setIfGiven(def.getDBPolicyKey(m_spName), config.getManagementPolicy());
            setIfGiven(def.getDBPriorPolicyKey(m_spName), config.getPriorManagementPolicy());
            // Enabled is a primitive, so it is always written, even when only other fields were
            // meant to change.
            m_ocrTree.setKeyValue(def.getDBEnabledKey(m_spName), String.valueOf(config.isEnabled()));
        }
        catch (OCRException e)
        {
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    /** The registry side of creating the database: its entries, enabled. */
    public void create(String oracleHome, String spfile, VIPAddress addr, String dbName,
                       String role, String startOpt, String policy) throws DatabaseException
    {
        OCRTreeDefinition def = m_ocrTree.getTreeDefinition();
        String db = def.getDBKey(m_spName);
        try
        {
            // Written first: getConfiguration reads this value as the database's name and treats
            // its absence as not configured.
            m_ocrTree.setKeyValue(db, m_spName);
            setIfGiven(def.getDBOHomeKey(m_spName), oracleHome);
            setIfGiven(db + ".spfile", spfile);
            setIfGiven(db + ".db_name", dbName);
            setIfGiven(db + ".role", role);
            setIfGiven(db + ".start_options", startOpt);
            setIfGiven(db + ".domain", m_domain);
            // The policy is stored upper-cased, so "automatic" becomes "AUTOMATIC"; validatePolicy
            // is not called here.
            setIfGiven(def.getDBPolicyKey(m_spName), policy == null ? null : policy.toUpperCase());
            // A new database starts enabled; existing entries are overwritten, and null arguments
            // leave their entries as they were.
            m_ocrTree.setKeyValue(def.getDBEnabledKey(m_spName), "true");
            if (addr != null)
            {
                setIfGiven(db + ".vip_name", addr.getVIPName());
                // Stored as numeric address text, which getConfiguration parses back.
                m_ocrTree.setKeyValue(db + ".vip_address", addr.getIPAddress().getHostAddress());
                setIfGiven(db + ".vip_netmask", addr.getNetmask());
            }
        }
        catch (OCRException e)
        {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    /** The registry side of adding an instance on a node, enabled. */
    public void createInstance(String inst, String node) throws InstanceException
    {
        OCRTreeDefinition def = m_ocrTree.getTreeDefinition();
        try
        {
            // The instance name is not passed through validateName here.
            m_ocrTree.setKeyValue(def.getDBInstanceNameKey(m_spName, inst), inst);
            m_ocrTree.setKeyValue(def.getInstanceNodeKey(m_spName, inst), node);
            // A new instance starts enabled.
            m_ocrTree.setKeyValue(def.getInstanceEnabledKey(m_spName, inst), "true");
        }
        catch (OCRException e)
        {
            throw new InstanceException(e.getMessage(), e);
        }
    }

    /** The registry side of removing the database: all its entries. */
    public void remove(boolean force) throws DatabaseException
    {
        try
        {
            // The force flag is not read in this class.
            m_ocrTree.deleteKey(m_ocrTree.getTreeDefinition().getDBKey(m_spName));
        }
        catch (OCRException e)
        {
            throw new DatabaseException(e.getMessage(), e);
        }
    }

    private void setIfGiven(String key, String value) throws OCRException
    {
        // Null means the registry entry is left as it is.
        if (value != null)
            m_ocrTree.setKeyValue(key, value);
    }

    /** The names of a comma list, or null for none. */
    static String[] list(String names)
    {
        // Null or blank text gives null, not an empty array.
        if (names == null || names.trim().length() == 0)
            return null;
        // "a, b ,c" gives a, b and c; "a,,b" keeps an empty middle name; a trailing comma adds
        // nothing, because split drops trailing empty strings.
        String[] parts = names.split(",");
        for (int i = 0; i < parts.length; i++)
            parts[i] = parts[i].trim();
        return parts;
    }
}
