/*
 * Decides shared storage accessibility for a node list. With storage ids, checkStorage asks the
 * StorageVerifier about each id on each node and groups the nodes by the identity they report; the
 * storage counts as shared only when one identity covers all nodes. Without ids,
 * discoverSharedDisks groups every disk found by identity and counts the disks present on all
 * nodes. Both print a table and a summary and record per-node results. The task passes only when
 * the merged status is successful.
 */
package oracle.ops.verification.framework.engine.task;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.storage.NonSharedFileSystemException;
import oracle.ops.verification.framework.storage.StorageException;
import oracle.ops.verification.framework.storage.StorageInfo;
import oracle.ops.verification.framework.storage.StorageVerifier;
import oracle.ops.verification.framework.util.VerificationUtil;
import oracle.ops.verification.util.ClassifierTable;

/**
 * Checks that each storage id (a path, a disk group or a volume) names one and the same entity
 * on every node; without ids, finds the disks that all the nodes share. A node that sees it gets
 * 1, one that does not 3, one whose storage could not be read 2.
 */
public class TaskSharedStorage extends Task
{
    private String[] m_nodeList;
    private String[] m_storageIds;
    /**
     * One verifier per task, reused for every node and id.
     */
    private StorageVerifier m_verifier = new StorageVerifier();

    public TaskSharedStorage(String[] nodeList, String[] storageIds)
    {
        // No handler and action 1. A null id array selects disk discovery.
        this(nodeList, storageIds, null, 1);
    }

    public TaskSharedStorage(String[] nodeList, String[] storageIds,
                             MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
        m_nodeList = nodeList;
        m_storageIds = storageIds;
    }

    public boolean performTask()
    {
        ReportUtil.sureprintln(VerificationConstants.LSEP + "Checking shared storage accessibility...");
        // Null selects discovery. An empty array checks nothing, so only the header and a blank
        // line are printed.
        if (m_storageIds == null)
            discoverSharedDisks();
        else
            for (int i = 0; i < m_storageIds.length; i++)
                checkStorage(m_storageIds[i]);
        ReportUtil.sureblankln();
        return m_resultSet.getStatus() == ResultSet.SUCCESSFUL;
    }

    private void checkStorage(String id)
    {
        // Maps each reported identity to the nodes that reported it.
        ClassifierTable byIdentity = new ClassifierTable();
        String[] seen = new String[m_nodeList.length];
        // Ends up as the type of the last node that answered, or UNKNOWN when no node did.
        String type = ReportUtil.UNKNOWN;
        boolean[] error = new boolean[m_nodeList.length];
        for (int i = 0; i < m_nodeList.length; i++)
        {
            try
            {
                StorageInfo st = m_verifier.getStorageInfo(m_nodeList[i], id);
                // A null answer is not an error. The node is shown with no information and is
                // counted under no identity, so it gets 3.
                if (st == null)
                    seen[i] = "no information on " + id;
                else
                {
                    byIdentity.put(st.getIdentity(), m_nodeList[i]);
                    seen[i] = st.getIdentity();
                    type = st.getTypeName();
                }
            }
            catch (StorageException e)
            {
                Trace.out(e);
                seen[i] = e.getMessage();
                // A file system that is not shared counts as an answer, so that node gets 3. Any
                // other storage error gives 2.
                error[i] = !(e instanceof NonSharedFileSystemException);
            }
        }
        Vector identities = byIdentity.keys();
        // Shared requires exactly one identity, seen by as many nodes as were checked. For
        // example, three nodes reporting X, X and Y give two keys, so the storage is not shared.
        Collection nodes = identities.size() == 1 ? byIdentity.get(identities.firstElement()) : null;
        boolean shared = nodes != null && nodes.size() == m_nodeList.length;

        ReportUtil.sureprintln(VerificationConstants.LSEP + "Storage \"" + id + "\" (" + type + ")");
        ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, "Seen as", ReportUtil.STATUS);
        for (int i = 0; i < m_nodeList.length; i++)
        {
            // When shared, every node gets 1. Otherwise nodes with an error get 2 and the rest get
            // 3, including those that saw a common identity.
            m_resultSet.addResult(m_nodeList[i], shared ? 1 : error[i] ? 2 : 3);
            ReportUtil.surewriteRecord(m_nodeList[i], seen[i], shared ? "shared"
                                       : error[i] ? ReportUtil.UNKNOWN : "not shared");
        }
        if (shared)
            ReportUtil.printResult("Storage \"" + id + "\" is shared by all the nodes.");
        else
        {
            // Builds one group of nodes per identity, each group followed by a semicolon, so the
            // user sees which nodes agree.
            StringBuffer seenBy = new StringBuffer();
            for (Iterator it = identities.iterator(); it.hasNext();)
                seenBy.append(" ").append(VerificationUtil.strVect2List(
                    new Vector(byIdentity.get(it.next()))) + ";");
            // When no node reported any identity, the message says none.
            ReportUtil.printResult("Storage \"" + id + "\" is not shared by all the nodes. "
                + "Nodes that see the same storage:" + (identities.size() == 0 ? " none" : seenBy.toString()));
        }
    }

    private void discoverSharedDisks()
    {
        ClassifierTable byIdentity = new ClassifierTable();
        // Maps each identity to disk names, since the name can differ between nodes; the report
        // shows the first name stored.
        ClassifierTable names = new ClassifierTable();
        for (int i = 0; i < m_nodeList.length; i++)
        {
            try
            {
                Vector disks = m_verifier.getDisks(m_nodeList[i]);
                for (int j = 0; j < disks.size(); j++)
                {
                    StorageInfo disk = (StorageInfo)disks.elementAt(j);
                    byIdentity.put(disk.getIdentity(), m_nodeList[i]);
                    names.put(disk.getIdentity(), disk.getName());
                }
            }
            catch (StorageException e)
            {
                // A node whose disks cannot be listed is printed as an error and marked FAILED,
                // and discovery goes on with the next node.
                ReportUtil.printError(e.getMessage());
                m_resultSet.addResult(m_nodeList[i], ResultSet.FAILED);
            }
        }
        ReportUtil.sureprintln(VerificationConstants.LSEP + "Disks found on the nodes:");
        ReportUtil.surewriteColHeaders("Disk", "Signature", "Nodes");
        int shared = 0;
        for (Iterator it = byIdentity.keys().iterator(); it.hasNext();)
        {
            Object identity = it.next();
            Vector nodes = new Vector(byIdentity.get(identity));
            // A disk counts only when every node checked listed it, so a node that failed to list
            // its disks leaves the count at 0.
            if (nodes.size() == m_nodeList.length)
                shared++;
            ReportUtil.surewriteRecord((String)names.get(identity).iterator().next(),
                                       (String)identity, VerificationUtil.strVect2List(nodes));
        }
        // One outcome for all nodes: 1 when at least one disk is shared, else 3. For example, two
        // nodes listing {A, B} and {B} give one shared disk.
        m_resultSet.addResult(m_nodeList, shared > 0 ? 1 : 3);
        if (shared > 0)
            ReportUtil.printResult(shared + " disk(s) are shared by all the nodes.");
        else
            ReportUtil.printResult("No disk is shared by all the nodes.");
    }

    public String toString()
    {
        return "    NodeList: " + VerificationUtil.strArr2List(m_nodeList) + "\n    StorageIds: "
            + VerificationUtil.strArr2List(m_storageIds);
    }
}
