package oracle.ops.verification.framework.engine.task;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 *  TaskDaemonLiveliness class provides the capability to check daemon liveliness
 *  on a set of nodes.
 */

public class TaskDaemonLiveliness extends Task
{

   private String[] m_nodeList;

   private String   m_daemonTag;
   private String   m_daemonDispName;
   private String   m_daemonIntlName;

/**
 *  Constructor having the node list as an argument.
 */
   public TaskDaemonLiveliness(String[] nodeList)
   {
      // Defaults to no handler and actionOnCompletion 1.
      this(nodeList, null, 1);
   }

/**
 *  Constructor having the node list as an argument.
 */
   public TaskDaemonLiveliness(String[] nodeList, MultiTaskHandler multiTaskHandler)
   {
      this(nodeList, multiTaskHandler, 1);
   }

/**
 *  Constructor having the node list as an argument.
 */
   public TaskDaemonLiveliness(String[] nodeList, MultiTaskHandler multiTaskHandler, int actionOnCompletion)
   {
       super(multiTaskHandler, actionOnCompletion);
       m_nodeList = nodeList;
   }

/**
 *  Sets the node list on which the daemon liveliness check needs to be
 *  performed.
 */
   public void setNodeList(String[] nodeList)
   {
      m_nodeList = nodeList;
   }

/**
 *  Sets daemon tag to identify the daemon on which liveliness verification
 *  needs to be performed.
 */
   public void setDaemonName(String daemonTag)
   {
      // Only the tag is stored. Display and internal names are looked up in performTask.
      m_daemonTag = daemonTag;
   }

/**
 *  performTask() method performs the daemon liveliness verification on the
 *  node list. It invokes "checkDaemonLiveliness()" method of the 
 *  GlobalExecution class, and stores the result for each node in the
 *  m_resultSet variable. Upon reception of the result, it displays the result
 *  back to the user by invoking the ReportUtil class. 
 */
   public boolean performTask()
   {
      Trace.out("Performing Daemon Liveliness verification task... ");
      ReportUtil.sureprintln(VerificationConstants.LSEP + s_msgBundle.getMessage("4028", false));
      // This local set holds the raw per-node results from the remote check. m_resultSet, the
      // task's result, is rebuilt from it below.
      ResultSet resultSet =  new ResultSet();

      //First get the daemon's display name and internal name
      if ((m_daemonDispName = VerificationUtil.getDaemonDisplayName(m_daemonTag)) == null)
      {
          // mark status for all the nodes as UNKNOWN
          m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
          return false;
      }

      if ((m_daemonIntlName = VerificationUtil.getDaemonInternalName(m_daemonTag)) == null)
      {
          // mark status for all the nodes as UNKNOWN
          m_resultSet.addResult(m_nodeList, ResultSet.FAILED);
          return false;
      }

      GlobalExecution gblExec = new GlobalExecution();
      //Invoke daemon liveliness method
      gblExec.checkDaemonLiveliness(m_nodeList, m_daemonIntlName, resultSet);

      Trace.out("TaskDaemonLiveliness:   checkDaemonLiveliness() performed!!");

      ReportUtil.println(VerificationConstants.LSEP + s_msgBundle.getMessage("4029", false, new String[] { m_daemonDispName }));
      ReportUtil.writeColHeaders(s_msgBundle.getMessage("8000", false),
                                 s_msgBundle.getMessage("8003", false));

      // process and display resultSet
      String status;

      Hashtable t = resultSet.getResultTable();
      Enumeration e = t.keys();
      // Hashtable key order is unspecified, so rows may not follow the node list order.
      while (e.hasMoreElements())
      {
          String node = (String) e.nextElement();
          Result r = (Result) t.get(node);
          // Status 1 is reported as YES and 3 as NO. Every other status is recorded as 2.
          if (r.getStatus() == 1)
          {
              status = ReportUtil.YES;
              Trace.out("Daemon '" + m_daemonDispName + "' is running on node: '" + node + "'");
              m_resultSet.addResult(node, ResultSet.SUCCESSFUL);
          }
          else if(r.getStatus() == 3)
          {
              status = ReportUtil.NO;
              Trace.out( "Daemon '" + m_daemonDispName + "' is not running on node: '" + node + "'" );
              m_resultSet.addResult(node, 3);
          }
          else // State UNKNOWN or some other is marked as UNKNOWN
          {
             status = ReportUtil.UNKNOWN;
             Trace.out( "Daemon Liveliness result couldn't be obtained from node: '" + node + "'" );
             m_resultSet.addResult(node, ResultSet.FAILED);
          }
          ReportUtil.writeRecord(node, status);
      }
    
      m_resultSet.traceResultSet("\n====ResultSet returned by TaskDaemonLiveliness verification task====\n");
      // The task passes only if every node's result is a success. Otherwise the failing nodes are
      // listed.
      if( m_resultSet.allSuccess() )
      {
          ReportUtil.printResult( s_msgBundle.getMessage("4030", false, new String[] { m_daemonDispName }) );

          return true;
      }
      else
      {
          ReportUtil.printResult( s_msgBundle.getMessage("4031", false, new String[] { m_daemonDispName }) );
          ReportUtil.printErrorNodes( m_resultSet );

          return false;
      }
   }

/***
 *  toString() method returns the string containing the main information.
 */
   public String toString()
   {
      StringBuffer sb = new StringBuffer();

      sb.append("    NodeList: " + (VerificationUtil.strArr2List(m_nodeList)));

      return sb.toString();
   }
}
