package oracle.ops.verification.framework.engine.task;

import java.util.Vector;

/**
 * Runs a set of tasks; a task takes itself out of the set when it has been performed.
 */
public interface MultiTaskHandler
{
    Vector getCurrentTaskSet();
    void addToCurrentTaskSet(Task task);
    void addToCurrentTaskSet(Task[] taskArr);
    void removeFromCurrentTaskSet(Task task);
    boolean actionOnTaskError(Task task);
    boolean actionOnTaskCompletion(Task task);
}
