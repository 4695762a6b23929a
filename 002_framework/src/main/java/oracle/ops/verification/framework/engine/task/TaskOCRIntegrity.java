package oracle.ops.verification.framework.engine.task;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.config.VDMUtil;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * Runs a chain of cluster-wide OCR checks. The first failing check marks every node still being
 * checked with status 2 and returns, so later checks are never reported.
 */
public class TaskOCRIntegrity extends Task {
    public static final String OCR_VERSION = "Version";
    public static final String OCR_TOTAL_SPACE = "TotalSpace";
    public static final String OCR_ID = "ID";
    public static final String OCR_INTEGRITY = "Integrity";
    public static final String OCR_INTEGRITY_TRUE = "True";
    public static final String OCR_INTEGRITY_FALSE = "False";

    private String[] m_nodeList;

    /**
     * Check the OCR Integrity on the supplied set of nodes. Only nodes with
     * CRS installed are checked.
     *
     * Different checks are done by this task;
     * <ul>
     * <li> Check for Local Only mode (for All the nodes)
     * <li> OCR IDs check
     * <li> OCR Version check
     * <li> OCR Total Space check
     * <li> OCR Integrity check
     * </ul>
     */
    public TaskOCRIntegrity(String[] nodeList)
    {
        // The shorter constructors pass a null handler and 1 as the completion action.
        this(nodeList, null, 1);
    }

    public TaskOCRIntegrity(String[] nodeList, MultiTaskHandler multiTaskHandler)
    {
        this(nodeList, multiTaskHandler, 1);
    }

    public TaskOCRIntegrity(String[] nodeList, MultiTaskHandler multiTaskHandler, int actionOnCompletion)
    {
        super(multiTaskHandler, actionOnCompletion);
        m_nodeList = nodeList;
    }


    /**
     * Set nodelist default scope
     *
     * @param nodeList
     */
    public void setNodeList(String[] nodeList)
    {
        m_nodeList = nodeList;
    }


    /**
     * Method to perform the OCR Integrity check
     *
     * @return true if all the checks passed
     */
    public boolean performTask()
    {
        Trace.out("Performing OCR Integrity verification task... ");
        ReportUtil.sureprintln(VerificationConstants.LSEP +
                               s_msgBundle.getMessage("4039", false));

        performOCRIntegrityChecks();

        // The outcome depends only on m_resultSet, because performOCRIntegrityChecks reports
        // through it rather than through a return value.
        if (m_resultSet.allSuccess())
        {
            ReportUtil.sureprintln(VerificationConstants.LSEP +
                                   s_msgBundle.getMessage("4207", false));
            return true;
        }
        else
        {
            ReportUtil.sureprintln(VerificationConstants.LSEP +
                                   s_msgBundle.getMessage("4208", false));

            return false;
        }
    }


    /**
     * Method to perform the OCR checks. The different checks done
     * are;
     * <p>
     * <ul>
     * <li> Check for Local only mode on all the nodes
     * <li> Check if the OCR is configured consistently on all the nodes
     * <li> Check if the same OCRID is configured on the cluster
     * <li> Check if the correct version of OCR is configured on the cluster
     * </ul>
     */
    void performOCRIntegrityChecks()
    {
        ResultSet ocrCheckResultSet = new ResultSet();
        Vector failNodeVect         = new Vector();
        Vector succNodeVect         = new Vector();

        /**
         * Hashtable to cover the validation of OCR
         * Here;
         *      Key: Value of the specified attribute
         *      Value: Vector of nodes on which this value was
         *             found
         */
        Hashtable versionTable    = new Hashtable();
        Hashtable idTable         = new Hashtable();
        Hashtable totalSpaceTable = new Hashtable();
        Hashtable integrityTable  = new Hashtable();

        GlobalExecution globalExec = new GlobalExecution();

        // Step 1: Check if all the nodes are configured with CRS
        String[] validNodeArr = VerificationUtil.getNodesWithCRSInstall(m_nodeList, m_resultSet);

        // A null array ends the task, and nothing more is added to m_resultSet here.
        if (validNodeArr == null)
            // No valid nodes to check OCR
            return;


        // Step 2: Check if CSS is NOT running in Local Instance mode on any of the remote clusterware nodes.
        ResultSet isLocalOnlyResultSet = new ResultSet();

        ReportUtil.sureprintln(VerificationConstants.LSEP +
                               s_msgBundle.getMessage("4040", false));

        // The same two vectors are reused for the later ocrcheck pass, so each pass clears them
        // first.
        succNodeVect.clear();
        failNodeVect.clear();

        // First check if all the nodes are configured for multi instance

        globalExec.checkIsLocalOnly(validNodeArr, isLocalOnlyResultSet);

        Trace.out("\n>>>> TaskOCRIntegrity:: Upload isLocalOnlyResultSet >>>>\n");
        // Raw per-node results go into m_resultSet before they are interpreted. The failure marks
        // below are added after this upload.
        m_resultSet.uploadResultSet(isLocalOnlyResultSet);

        Trace.out("AFTER CSS multi-instance verification ... ");

        Hashtable resultTable = isLocalOnlyResultSet.getResultTable();

        for (Enumeration keys = resultTable.keys();
                 keys.hasMoreElements();)
        {
            String node = (String)keys.nextElement();
            Result result = (Result)resultTable.get(node);

            // Only status 1 results are read, and their first info element must be a Boolean.
            // Nodes with any other status join neither vector. They are dropped when some node is
            // local-only, but they stay in validNodeArr if none is.
            if (result.getStatus() == 1)
            {
                boolean isLocalOnly = ((Boolean)result.getResultInfoSet().firstElement()).booleanValue();

                if (isLocalOnly)
                {
                    failNodeVect.add(node);
                    Trace.out("CSS is probably configured as Local Instance Only on node: " +
                              node);
                }
                else
                {
                    succNodeVect.add(node);
                    Trace.out("CSS correctly configured for multi Instance on node: " +
                              node);
                }
            }
        } // end of for (resultSet)

        // If no node reported status 1, both vectors are empty and this step counts as passed.
        if (failNodeVect.size() != 0)
        {
            // Every readable node is local-only, so nothing is left to compare. All CRS nodes are
            // failed, not just the local-only ones.
            if (succNodeVect.size() == 0)
            {
                // None of the nodes are correctly configured with CSS. If they
                // are not, then this discovery cannot be completed.

                ReportUtil.printError(s_msgBundle.getMessage("4041", false) +
                                      VerificationConstants.LSEP +
                                      s_msgBundle.getMessage("0007", false) +
                                      VerificationConstants.LSEP);

                m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
                return;
            }

            // Show warning regarding the nodes on which CSS is suspected to
            // running in Local Instance Only mode
            ReportUtil.printWarning(s_msgBundle.getMessage("4042", false));
            ReportUtil.sureprintNodelist(failNodeVect);
            ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
            ReportUtil.sureprintNodelist(succNodeVect);

            // Prune out the list of invalid nodes
            validNodeArr = (String[])succNodeVect.toArray(new String[succNodeVect.size()]);

            m_resultSet.addResult((String[])failNodeVect.toArray(new String[failNodeVect.size()]),
                                  ResultSet.FAILED);
        }
        else
        {
            ReportUtil.sureprintln(s_msgBundle.getMessage("4200", false) +
                                   VerificationConstants.LSEP);
        }


        // Step 3: Get the OCR configuration parameters on all the nodes
        globalExec.checkOCRIntegrity(validNodeArr, ocrCheckResultSet);

        Trace.out("\n>>>> TaskOCRIntegrity:: Upload ocrCheckResultSet >>>>\n");
        m_resultSet.uploadResultSet(ocrCheckResultSet);

        Trace.out("TaskOCRIntegrity: After calling checkOCRIntegrity() ... ");


        // Step 6: Now process the result
        if (ocrCheckResultSet.getStatus() == ResultSet.FAILED)
        {
            ReportUtil.printError(s_msgBundle.getMessage("4043", false) +
                                  VerificationConstants.LSEP);

            m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
            return;
        }

        resultTable = ocrCheckResultSet.getResultTable();

        succNodeVect.clear();
        failNodeVect.clear();

        for (Enumeration keys = resultTable.keys();
                 keys.hasMoreElements();)
        {
            String node = (String)keys.nextElement();
            Result result = (Result)resultTable.get(node);

            // A node feeds the four tables only when its status is 1. Its first info element must
            // then be a Hashtable of String keys and values.
            if (result.getStatus() == 1)
            {
                Trace.out("Checking 'ocrcheck'" +
                          "output for node: '" + node + "'");

                succNodeVect.add(node);

                /**
                 * Here, the output is in the form of a key=value pair. So
                 * get the value for each of the key for the supplied node name
                 */
                Hashtable resultInfo = (Hashtable)result.getResultInfoSet().firstElement();

                for (Enumeration resultKeys = resultInfo.keys();
                         resultKeys.hasMoreElements();)
                {
                    String key = (String)resultKeys.nextElement();
                    String val = (String)resultInfo.get(key);

                    Trace.out("\t" + key + "==>" + val);

                    // Now assign the information to appropriate Hashtable
                    if (key.equalsIgnoreCase(OCR_VERSION))
                    {
                        // Keys match case-insensitively, and keys other than the four constants
                        // are ignored. A node lacking a key is absent from that table, so
                        // agreement is judged only among the nodes that reported it.
                        VerificationUtil.updateResultMap(versionTable, val, node);
                    }
                    else if (key.equalsIgnoreCase(OCR_TOTAL_SPACE))
                    {
                        VerificationUtil.updateResultMap(totalSpaceTable, val, node);
                    }
                    else if (key.equalsIgnoreCase(OCR_ID))
                    {
                        VerificationUtil.updateResultMap(idTable, val, node);
                    }
                    else if (key.equalsIgnoreCase(OCR_INTEGRITY))
                    {
                        VerificationUtil.updateResultMap(integrityTable, val, node);
                    }
                } // end of for (resultTable)
            }
            else
            {
                failNodeVect.add(node);
                Trace.out("OCR details couldn't be obtained from node: '" + node + "'");
            }
        } // end of for (resultSet)

        if (failNodeVect.size() == 0)
        {
            Trace.out("'ocrcheck' successfully run on all the nodes");
        }
        else
        {
            Trace.out("Failure in running 'ocrcheck' on the nodes: " +
                      VerificationUtil.strVect2List(failNodeVect));

            // Some of the nodes were unable to get the ocrcheck output. - Inform the user
            ReportUtil.printError(s_msgBundle.getMessage("4044", false));
            ReportUtil.printNodelist(failNodeVect);

            // Nodes where ocrcheck failed are listed but get no status from this method. The
            // remaining nodes still go through the value checks.
            if (succNodeVect.size() == 0)
            {
                // Since none of the nodes are usable for this test, everything fails
                m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
                return;
            }

            ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
            ReportUtil.sureprintNodelist(succNodeVect);
        }


        Trace.out("Result of OCR Integrity check for " +
                  "nodes: " + VerificationUtil.strVect2List(succNodeVect) +
                  " >>>>>>");

        // An empty idTable passes silently and moves on to the version check. Only two or more
        // distinct IDs fail.
        Trace.out("idTable.size() = " + idTable.size());

        // Step 4: Now validate the OCR ID obtained from all the nodes
        if (idTable.size() == 1)
        {
            // One key means every reporting node saw the same OCR ID.
            Trace.out("Same ID ('" + idTable.keys().nextElement() + "')" +
                      " obtained from all the nodes");

            // OCR ID validation is passed !!!
            ReportUtil.sureprintln(s_msgBundle.getMessage("4204", false));
        } else if (idTable.size() != 0) {

            ReportUtil.printError(s_msgBundle.getMessage("4046", false) +
                                  VerificationConstants.LSEP +
                                  s_msgBundle.getMessage("4209", false) +
                                  VerificationConstants.LSEP);

            // Each distinct ID is listed with its nodes, for example ID x on a and b, and ID y on
            // c.
            for (Enumeration keys = idTable.keys(); keys.hasMoreElements();)
            {
                String key = (String)keys.nextElement();
                String nodeList = VerificationUtil.strVect2List((Vector)idTable.get(key));

                ReportUtil.sureprintln(s_msgBundle.getMessage("4047", false,
                                       new String[]{key, nodeList}));
            }

            // No need to proceed with this test any further
            m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
            return;
        }


        // Step 5: Now validate the OCR Version obtained from all the nodes
        ReportUtil.sureprintln(VerificationConstants.LSEP +
                               s_msgBundle.getMessage("4201", false));

        // The expected version comes from VDMUtil and is compared case-insensitively.
        String correctVersion = VDMUtil.getDefaultOCRVersion();

        // Exactly one distinct version is required. Zero versions, or several, go to the failure
        // branch below, even when one of the several matches correctVersion.
        if (versionTable.size() == 1)
        {
            String versionFound = (String)versionTable.keys().nextElement();

            Trace.out("Same Version ('" + versionFound + "')" +
                      " obtained from for all the nodes");

            // A single agreed version can still be the wrong one, and that also fails all nodes.
            if (! versionFound.equalsIgnoreCase(correctVersion))
            {
                // Incorrect version of OCR found for all the nodes
                ReportUtil.println(s_msgBundle.getMessage("4048", false,
                                                          new String[]{versionFound}));

                ReportUtil.println(VerificationConstants.LSEP +
                                   s_msgBundle.getMessage("4210", false,
                                                          new String[]{correctVersion}));

                // No need to proceed with this test any further
                m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
                return;
            }

            Trace.out("Correct Version of OCR ('" + versionFound + "')" +
                      " found for all the nodes");

            ReportUtil.sureprintln(s_msgBundle.getMessage("4202", false,
                                                          new String[]{versionFound}));
        } else {
            // Incorrect/varied version of OCR found on different nodes
            ReportUtil.printError(s_msgBundle.getMessage("4049", false) +
                                  VerificationConstants.LSEP);

            // Each version is shown as matching or not matching correctVersion, so the nodes
            // holding the expected one stand out.
            for (Enumeration keys = versionTable.keys(); keys.hasMoreElements();)
            {
                String key = (String)keys.nextElement();
                String nodeList = VerificationUtil.strVect2List((Vector)versionTable.get(key));

                if (key.equalsIgnoreCase(correctVersion))
                {
                    ReportUtil.sureprintln(s_msgBundle.getMessage("4050", false,
                                           new String[]{key, nodeList}));
                }
                else
                {
                    ReportUtil.sureprintln(s_msgBundle.getMessage("4051", false,
                                                                  new String[]{key, nodeList}));
                }
            } // end of for

            // No need to proceed with this test any further
            m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
            return;
        }


        // Step 7: Now validate the OCR Total Space obtained from all the nodes
        if (totalSpaceTable.size() == 1)
        {
            // Only agreement is required here; the space value itself is not compared against
            // anything.
            String totalSpaceFound = (String)totalSpaceTable.keys().nextElement();

            Trace.out("Same total space ('" + totalSpaceFound + "')" +
                      " obtained from for all the nodes");

            // OCR Total Space validation is passed !!!
            ReportUtil.sureprintln(VerificationConstants.LSEP +
                                   s_msgBundle.getMessage("4205", false));

        } else {

            // Inconsistent values of OCR Total Space found
            ReportUtil.printError(s_msgBundle.getMessage("4052", false) +
                                  VerificationConstants.LSEP +
                                  s_msgBundle.getMessage("4209", false) +
                                  VerificationConstants.LSEP);

            // This branch is reached for zero or several distinct values, and each one is listed
            // with its nodes.
            for (Enumeration keys = totalSpaceTable.keys(); keys.hasMoreElements();)
            {
                String key = (String)keys.nextElement();
                String nodeList = VerificationUtil.strVect2List((Vector)totalSpaceTable.get(key));

                ReportUtil.sureprintln(s_msgBundle.getMessage("4053", false,
                                       new String[]{key, nodeList}));
            }

            // No need to proceed with this test any further
            m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
            return;
        }


        // Step 8: Now validate the OCR Integrity obtained from all the nodes
        if (integrityTable.size() == 1)
        {
            String key = (String)integrityTable.keys().nextElement();
            // The single agreed value must equal True, ignoring case. Any other text fails, not
            // only False.
            boolean validIntegrity = key.equalsIgnoreCase(OCR_INTEGRITY_TRUE);

            if (! validIntegrity)
            {
                // OCR Integrity is not valid on the nodes
                ReportUtil.printError(s_msgBundle.getMessage("4055", false) +
                                      VerificationConstants.LSEP);

                m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
                return;
            }

            // OCR Integrity validation is passed !!!
            ReportUtil.sureprintln(s_msgBundle.getMessage("4206", false));
        }
        else
        {
            // Inconsistent values of OCR Integrity found
            ReportUtil.printError(s_msgBundle.getMessage("4056", false));

            // Values other than True or False are not listed, but the check still fails. An empty
            // table also ends here.
            for (Enumeration keys = integrityTable.keys(); keys.hasMoreElements();)
            {
                String key = (String)keys.nextElement();
                Vector keyVal = (Vector)integrityTable.get(key);
                String nodeList = VerificationUtil.strVect2List(keyVal);

                if (key.equalsIgnoreCase(OCR_INTEGRITY_TRUE))
                {
                    ReportUtil.sureprintln(s_msgBundle.getMessage("4057", false,
                                                                  new String[]{nodeList}));
                }
                else if (key.equalsIgnoreCase(OCR_INTEGRITY_FALSE))
                {
                    ReportUtil.sureprintln(s_msgBundle.getMessage("4058", false,
                                                                  new String[]{nodeList}));
                }
            } // end of for

            // No need to proceed with this test any further
            m_resultSet.addResult(validNodeArr, ResultSet.FAILED);
            return;
        }
    }


    /**
     * Shows the node list as supplied, not the list pruned during the checks.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("    NodeList: " + VerificationUtil.strArr2List(m_nodeList));

        return sb.toString();
    }
}
