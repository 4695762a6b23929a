package oracle.ops.verification.framework.storage;

import java.util.Vector;

import oracle.ops.mgmt.command.util.RemoteExecCommand;
import oracle.ops.verification.framework.command.VerificationCommand;

/**
 * Builds the commands that query storage on a node and reads their results; getInstance gives
 * the handler of this platform.
 */
abstract class CommandHandler
{
    static CommandHandler getInstance()
    {
        return new sCommandHandler();
    }

    /** The helper's type query for a path. */
    VerificationCommand genTypeCmd(String node, String path)
    {
        return new VerificationCommand(node, new String[] {"-getstinfo", "-gettype", path}, null);
    }

    abstract StorageInfo parseTypeResult(VerificationCommand cmd, String path)
        throws StorageException;

    abstract RemoteExecCommand genInfoCmd(String node, int type) throws StorageException;

    abstract RemoteExecCommand genInfoCmd(String node, int type, String path)
        throws StorageException;

    abstract Vector parseInfoResult(RemoteExecCommand remCmd, int type) throws StorageException;

    abstract StorageInfo parseInfoResult(RemoteExecCommand remCmd, int type, String path)
        throws StorageException;
}
