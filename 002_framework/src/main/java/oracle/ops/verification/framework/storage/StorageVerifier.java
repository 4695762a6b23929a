package oracle.ops.verification.framework.storage;

import java.util.Vector;

import oracle.ops.mgmt.command.util.RemoteExecCommand;
import oracle.ops.verification.framework.command.VerificationCommand;

/**
 * What a node knows of its storage: the entity that a storage id names, and its disks.
 */
public class StorageVerifier
{
    private CommandHandler m_handler = CommandHandler.getInstance();

    /**
     * The storage entity that the id (a path, a disk group or a volume) names on the node, or
     * null when the node has no information on it.
     */
    public StorageInfo getStorageInfo(String node, String id) throws StorageException
    {
        VerificationCommand typeCmd = m_handler.genTypeCmd(node, id);
        typeCmd.execute();
        StorageInfo st = m_handler.parseTypeResult(typeCmd, id);
        int type = st.getType();
        RemoteExecCommand infoCmd = m_handler.genInfoCmd(node, type,
                                                         type == 3 ? st.getName() : st.getPath());
        if (infoCmd == null)
            return st;
        infoCmd.execute();
        return m_handler.parseInfoResult(infoCmd, type, type == 3 ? st.getName() : st.getPath());
    }

    /** The disks of the node. */
    public Vector getDisks(String node) throws StorageException
    {
        RemoteExecCommand cmd = m_handler.genInfoCmd(node, 1);
        cmd.execute();
        Vector disks = m_handler.parseInfoResult(cmd, 1);
        return disks == null ? new Vector() : disks;
    }
}
