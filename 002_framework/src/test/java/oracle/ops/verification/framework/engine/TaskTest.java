/*
 * Checks that Task.perform takes a task out of its handler's current set even when performTask
 * returns false. The handler is an anonymous MultiTaskHandler over a plain Vector, so the set's
 * size shows what perform did. Both action methods return true, and the array overload adds
 * nothing.
 */
package oracle.ops.verification.framework.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import oracle.ops.verification.framework.engine.task.MultiTaskHandler;
import oracle.ops.verification.framework.engine.task.Task;

import org.junit.Test;

/**
 * A performed task leaves its handler's set, passed or failed, so the handler's loop ends.
 */
public class TaskTest
{
    @Test
    public void aPerformedTaskLeavesItsHandlersSet()
    {
        final Vector set = new Vector();
        MultiTaskHandler handler = new MultiTaskHandler() {
            public Vector getCurrentTaskSet() { return set; }
            public void addToCurrentTaskSet(Task task) { set.add(task); }
            public void addToCurrentTaskSet(Task[] tasks) { }
            public void removeFromCurrentTaskSet(Task task) { set.remove(task); }
            public boolean actionOnTaskError(Task task) { return true; }
            public boolean actionOnTaskCompletion(Task task) { return true; }
        };
        Task failing = new Task(handler, 1) {
            public boolean performTask() { return false; }
        };
        handler.addToCurrentTaskSet(failing);
        // perform passes performTask's false through unchanged.
        assertFalse(failing.perform());
        assertEquals(0, set.size());
    }
}
