/*
 * Runs a batch of LocalCommands in parallel, one new thread each, and returns only after every
 * thread has ended; each command keeps its own result.
 */
package oracle.ops.mgmt.cluster;

import java.util.Vector;

import oracle.ops.mgmt.command.LocalCommand;

/**
 * Runs several commands at once and returns when all of them have their results.
 */
public class ClusterCmd
{
    public ClusterCmd()
    {
    }

    public void submit(Vector commands) throws ClusterException
    {
        // Each element must be a LocalCommand, or toArray throws ArrayStoreException.
        submit((LocalCommand[])commands.toArray(new LocalCommand[commands.size()]));
    }

    public void submit(LocalCommand[] commands) throws ClusterException
    {
        Thread[] threads = new Thread[commands.length];
        for (int i = 0; i < commands.length; i++)
        {
            final LocalCommand cmd = commands[i];
            threads[i] = new Thread() {
                public void run()
                {
                    // An exception thrown here ends only this thread and never reaches submit.
                    cmd.execute();
                }
            };
            threads[i].start();
        }
        try
        {
            for (int i = 0; i < threads.length; i++)
                threads[i].join();
        }
        catch (InterruptedException e)
        {
            // Threads not yet joined keep running after this is thrown.
            throw new ClusterException("Interrupted while waiting for the commands: " + e);
        }
    }
}
