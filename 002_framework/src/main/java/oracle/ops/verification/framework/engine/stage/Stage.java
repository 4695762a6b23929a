package oracle.ops.verification.framework.engine.stage;

import java.util.Vector;

import oracle.ops.mgmt.nls.MessageBundle;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.task.MultiTaskHandler;
import oracle.ops.verification.framework.engine.task.Task;
import oracle.ops.verification.framework.engine.task.TaskAdminPrivileges;
import oracle.ops.verification.framework.engine.task.TaskNodeConnectivity;
import oracle.ops.verification.framework.param.ParamManager;
import oracle.ops.verification.framework.param.UninitializedParamManagerException;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.NodelistNotFoundException;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Base for a verification stage. verify() runs the setup checks, lets the subclass queue tasks
 * through setTaskList(), drains the task set, and then reports.
 */
public abstract class Stage implements VerificationConstants, MultiTaskHandler
{
    //
    // Static members
    //   
    protected static MessageBundle s_msgBundle = VerificationUtil.getMessageBundle("Prvf");

    //
    // Protected members
    //
    protected String[]        m_nodeList;          // nodes on which to perform the tasks
    protected String[]        m_validNodeList;     // valid/reachable nodes on which tasks can be performed
    protected int             m_verificationMode;  // verification mode

    /**
     * verify() only reads the first element and never removes it. The loop therefore ends only
     * once each task is taken out through removeFromCurrentTaskSet, or when a task's completion
     * rule stops the stage.
     */
    private   Vector          m_currentTaskSet     = new Vector();
    
    protected ParamManager    m_paramMgr;
    protected ResultSet       m_resultSet = new ResultSet();         
    
    //
    // Constructor
    //
    Stage(int verificationMode) throws StageInitException
    {
        Trace.out("Inside constructor of Stage(mode)...");
        m_verificationMode = verificationMode;
    }

    //
    // Initialize the stage
    //
    public void init() throws StageInitException
    {
        Trace.out("Inside init of Stage...");
        //
        // Initialize parameter manager
        //
        try {
            // Both lookups rethrow as StageInitException carrying only the original message.
            m_paramMgr = ParamManager.getInstance();
        } catch (UninitializedParamManagerException e) {
            throw (new StageInitException(e.getMessage()));
        }
        //
        // Get nodelist
        //
        try {
            m_nodeList = VerificationUtil.getNodelist();
        } catch (NodelistNotFoundException e) {
            throw (new StageInitException(e.getMessage()));
        }
    }

    //
    // Get node list on which tasks to be performed
    //
    protected String[] getNodeList()
    {
        return m_nodeList;
    }

    //
    // Get node list on which tasks can be performed
    //
    protected String[] getValidNodeList()
    {
        return m_validNodeList;
    }

    //
    // Set the valid node list on which to perform tasks
    //
    protected void setValidNodeList(String[] validNodeList)
    {
        m_validNodeList = validNodeList;
    }

    //
    // get the result set
    //
    public ResultSet getResultSet()
    {
        return m_resultSet;
    }

    //
    // Abstract methods
    //
    public abstract void generateReport();
    protected abstract void setTaskList();
    
    //
    // Performs pre-verification validation checks
    //
    protected boolean checkSetup()
    {
        // Starts as the full node list and shrinks after each check that drops nodes.
        String[] succNodeArr = getNodeList();
        Vector succNodes = new Vector();
        Vector failNodes = new Vector();

        Trace.out(" Performing checkSetup for stage...");

        // Node reachability check
        TaskNodeConnectivity taskNodeReach = new TaskNodeConnectivity(getNodeList());
        taskNodeReach.setTaskType(1);
        boolean nodeReachSucc = taskNodeReach.perform();
        m_resultSet.uploadResultSet(taskNodeReach.getResultSet());
        if ( !nodeReachSucc )
        {
            // Check if any reachable nodes
            taskNodeReach.getResultSet().getSuccNodes(succNodes, failNodes);
            if (succNodes.size() == 0)
            {
                ReportUtil.printError(s_msgBundle.getMessage("4095", false) + LSEP +
                                      s_msgBundle.getMessage("0007", false) + LSEP);
                return false;
            }
            else 
            {
                ReportUtil.printWarning(s_msgBundle.getMessage("4096", false));
                ReportUtil.sureprintNodelist(failNodes);
                ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
                ReportUtil.sureprintNodelist(succNodes);
                
                // Set reachable nodes to be passed to next task
                succNodeArr = (String[])succNodes.toArray(new String[succNodes.size()]);
            }
        }

        // User equivalence check
        TaskAdminPrivileges taskUserEquiv = new TaskAdminPrivileges(succNodeArr, "user_equiv");
        // Reachability was already checked above, so the user equivalence task takes succNodeArr
        // as given instead of checking again.
        taskUserEquiv.setCheckNodeReach(false);
        boolean userEquivSucc = taskUserEquiv.perform();
        m_resultSet.uploadResultSet(taskUserEquiv.getResultSet());
        if ( !userEquivSucc )
        {
            // Check if any user equivalent nodes
            succNodes.clear();
            failNodes.clear();
            taskUserEquiv.getResultSet().getSuccNodes(succNodes, failNodes);
            if (succNodes.size() == 0)
            {
                ReportUtil.printError(s_msgBundle.getMessage("4008", false) + LSEP +
                                      s_msgBundle.getMessage("0007", false) + LSEP);
                return false;
            }
            else 
            {
                ReportUtil.printWarning(s_msgBundle.getMessage("4009", false));
                ReportUtil.sureprintNodelist(failNodes);
                ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
                ReportUtil.sureprintNodelist(succNodes);
                
                // Set user equivalent nodes to be passed to next task
                succNodeArr = (String[])succNodes.toArray(new String[succNodes.size()]);
            }
        }

        succNodes.clear();
        failNodes.clear();
        
        // Check for destination locations
        VerificationUtil.checkDestLoc(succNodeArr, m_resultSet, succNodes, failNodes, true);
        // If no node passes the destination check, setValidNodeList is not called here, and
        // verify() then stops.
        if (succNodes.size() > 0) // some nodes have correct destination locations
        {
            // Set valid nodes here so that the nodes with valid dest. location can be used for tasks
            succNodeArr = (String[])succNodes.toArray(new String[succNodes.size()]);
            setValidNodeList(succNodeArr);
        }
        // True only when the final array is as long as the full node list. For example, with 4
        // nodes and 1 unreachable, 3 != 4 gives false.
        boolean succ = null == succNodeArr? false : succNodeArr.length == getNodeList().length;
        return succ;
    }

    //
    // Performs the prerequisite verification
    //
    public final boolean verify()
    {
        // Continue with the valid nodes even if some nodes failed the setup checks
        checkSetup();
        // The boolean from checkSetup is ignored, so the stage continues on a partial node list.
        // It stops only when no valid node list was ever set.
        if (null == getValidNodeList()) { return false; }
        
        // Called after the valid node list is known, so subclasses can build their tasks on
        // getValidNodeList().
        setTaskList();
        Trace.out("Inside Stage:verify()...");
        
        while(true)
        {
            if ( 0 == m_currentTaskSet.size() )
            {
                break;
            }

            Trace.out("m_currentTaskSet.size=" + m_currentTaskSet.size());

            // Get a handle to the first element of task vector.
            Task task = (Task)m_currentTaskSet.firstElement();
            
            boolean taskResult = task.perform();
            m_resultSet.uploadResultSet(task.getResultSet());
            
            // Rules by actionOnCompletion. 3 calls actionOnTaskError only when the task failed. 4
            // calls actionOnTaskCompletion every time. 2 stops on failure. Any other value,
            // including the 1 used by the task constructors' defaults, continues.
            switch(task.getActionOnCompletion())
            {
                case 3:
                    if ( !taskResult ) // task failed
                    {
                        // Take the action on error
                        if ( !actionOnTaskError(task) )
                        {
                            // Returning false here skips generateReport().
                            return false; // Do not continue
                        }
                    }
                    break;

                case 4:
                    // Take the action on task completion
                    if ( !actionOnTaskCompletion(task) )
                    {
                        return false; // Do not continue
                    }
                    break;
                    
                case 2:
                    if ( !taskResult ) // task failed
                    {
                        return false; // Do not continue
                    }
                    break;

                default:
                    // Do nothing
                    break;
            }
        }

        generateReport();
        
        // Only an overall SUCCESSFUL or WARNING counts as a passed stage.
        return (m_resultSet.getStatus() == ResultSet.SUCCESSFUL 
             || m_resultSet.getStatus() == ResultSet.WARNING);
    }
    
    //
    // Get current set of tasks to be executed
    //
    public synchronized Vector getCurrentTaskSet()
    {
        // Returns the live vector, so changes made by callers affect the loop in verify().
        return m_currentTaskSet;
    }

    //
    // Add single task to current set of tasks
    //
    public synchronized void addToCurrentTaskSet(Task task)
    {
        m_currentTaskSet.addElement(task);
    }

    //
    // Add array of tasks to current set of tasks
    //
    public synchronized void addToCurrentTaskSet(Task[] taskArr)
    {
        // A null array throws; an empty one adds nothing.
        for( int i=0; i< taskArr.length; i++)
        {
            m_currentTaskSet.addElement(taskArr[i]);
        }
    }

    //
    // Remove task from current task set
    //
    public synchronized void removeFromCurrentTaskSet(Task task)
    {
        // Removes only the first element equal to task.
        m_currentTaskSet.removeElement(task);
    }

    //
    // MultiTaskHandler::Action to take on task error 
    //
    public boolean actionOnTaskError(Task task)
    {
        Trace.out("Inside stage:actionOnTaskError()...");
        // Default returns true so the stage keeps going. Override it to stop on a failed task.
        return true;
    }

    //
    // MultiTaskHandler::Action to take on task completion 
    //
    public boolean actionOnTaskCompletion(Task task)
    {
        Trace.out("Inside stage:actionOnTaskCompletion()...");
        // Default returns true so the stage keeps going after a type-4 task.
        return true;
    }
    
}
