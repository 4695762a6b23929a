/*
 * Edits one configured service of a database. The constructor picks the service's ServiceComposite
 * from the database configuration and works out its registry key. removeMember, removeAvailable
 * and modify all end in write, which stores the instance lists and TAF policy under that key and
 * replaces the held composite, so later calls see the new lists. removeMember first stops and
 * unregisters the instance's member resource through the cluster's resource commands.
 */
package oracle.ops.mgmt.database;

import oracle.ops.mgmt.command.LocalCommand;
import oracle.ops.mgmt.operation.ha.HAOperationException;
import oracle.ops.mgmt.operation.ha.HAOperationResult;
import oracle.ops.mgmt.operation.ha.HAStopOperation;
import oracle.ops.mgmt.operation.ha.HAUnregisterOperation;
import oracle.ops.mgmt.rawdevice.OCRException;
import oracle.ops.mgmt.rawdevice.OCRTree;

/**
 * A service of a database: which instances it prefers and which it may also run on, kept in the
 * registry, and a member resource on each preferred instance.
 */
public class Service
{
    private String               m_name;
    private ParallelServer       m_ps;
    /**
     * The service as last written; write replaces it, and removeMember and removeAvailable build
     * their new lists from it.
     */
    private ServiceComposite     m_sc;
    private OCRTree              m_ocrTree;
    /**
     * Registry key of the service; write appends ".preferred", ".available" and ".taf_policy" to
     * it.
     */
    private String               m_key;

    public Service(String name, ParallelServer ps, ParallelServerConfig config)
        throws ServiceException
    {
        m_name = name;
        m_ps = ps;
        m_ocrTree = ps.m_ocrTree;
        m_key = m_ocrTree.getTreeDefinition().getServiceKey(ps.m_spName, name);
        // Names match case-insensitively; if several services match, the last one wins.
        for (int i = 0; i < config.getServices().size(); i++)
            if (((ServiceComposite)config.getServices().elementAt(i)).getName().equalsIgnoreCase(name))
                m_sc = (ServiceComposite)config.getServices().elementAt(i);
        if (m_sc == null)
            throw new ServiceException("Service " + name + " is not configured for database "
                                       + ps.m_spName + ".");
    }

    /**
     * Takes a preferred instance out of the service: its member resource is stopped and
     * unregistered, then the registry no longer lists it. With force, a resource that cannot be
     * removed does not stop the rest.
     */
    public void removeMember(String inst, boolean force) throws ServiceException
    {
        // find returns the stored spelling, so the case-sensitive Hashtable lookup hits: for
        // preferred {"RAC1"} and inst "rac1" it gives "ora.<db>.<service>.RAC1.srv".
        String res = (String)m_sc.getSMResourceNames().get(find(m_sc.getPreferredInstances(), inst));
        try
        {
            // The stop's status is not checked; only the unregister's status decides whether
            // removal failed.
            run(new LocalCommand(new HAStopOperation(res, m_ps.m_version)));
            HAOperationResult result =
                run(new LocalCommand(new HAUnregisterOperation(res, m_ps.m_version)));
            // Without force, a failed unregister throws here, before the registry is touched.
            if (result.getStatus() != 0 && !force)
                throw new ServiceException("Service member " + res + " could not be removed: "
                                           + result.getOutputAll());
        }
        catch (HAOperationException e)
        {
            // Raised when an operation cannot be built, for example with no CRS home set; with
            // force the registry is still updated.
            if (!force)
                throw new ServiceException(e.getMessage(), e);
        }
        // Every case-insensitive match of inst leaves the preferred list; the available instances
        // and the policy stay.
        write(without(m_sc.getPreferredInstances(), inst), m_sc.getAvailableInstances(),
              m_sc.getTAFPolicy());
    }

    /** Takes an available instance out of the service. */
    public void removeAvailable(String inst) throws ServiceException
    {
        write(m_sc.getPreferredInstances(), without(m_sc.getAvailableInstances(), inst),
              m_sc.getTAFPolicy());
    }

    /** Sets the preferred and available instances (null for none) and the TAF policy. */
    public void modify(String[] preferred, String[] available, String tafPolicy)
        throws ServiceException
    {
        write(preferred, available, tafPolicy);
    }

    private void write(String[] preferred, String[] available, String tafPolicy)
        throws ServiceException
    {
        try
        {
            // A null list is stored as an empty string. If a later setKeyValue fails, keys already
            // written stay changed and m_sc keeps its old value.
            m_ocrTree.setKeyValue(m_key + ".preferred", join(preferred));
            m_ocrTree.setKeyValue(m_key + ".available", join(available));
            // A null policy leaves the stored one as it is.
            if (tafPolicy != null)
                m_ocrTree.setKeyValue(m_key + ".taf_policy", tafPolicy);
            m_sc = new ServiceComposite(m_ps.m_spName, m_name, preferred, available, tafPolicy);
        }
        catch (OCRException e)
        {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    private static HAOperationResult run(LocalCommand lc)
    {
        lc.execute();
        // The cast expects the HAOperationResult that HAOperation.createResult builds.
        return (HAOperationResult)lc.getOperationResult();
    }

    private String find(String[] names, String inst) throws ServiceException
    {
        // Returns the stored spelling rather than inst; a null list counts as having no members.
        for (int i = 0; names != null && i < names.length; i++)
            if (names[i].equalsIgnoreCase(inst))
                return names[i];
        throw new ServiceException("Instance " + inst + " is not a member of service " + m_name + ".");
    }

    private static String[] without(String[] names, String inst)
    {
        java.util.Vector kept = new java.util.Vector();
        // A null list gives an empty array, never null.
        for (int i = 0; names != null && i < names.length; i++)
            if (!names[i].equalsIgnoreCase(inst))
                kept.add(names[i]);
        return (String[])kept.toArray(new String[kept.size()]);
    }

    private static String join(String[] names)
    {
        StringBuffer sb = new StringBuffer();
        // {"a","b"} gives "a,b"; null or empty gives "".
        for (int i = 0; names != null && i < names.length; i++)
            sb.append(i == 0 ? "" : ",").append(names[i]);
        return sb.toString();
    }
}
