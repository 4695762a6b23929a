/*
 * Defines a constraint that checks the operating system version on a list of nodes. It can be
 * built from explicit values, in which case it starts out invalid, or from a parsed table, which
 * validate() accepts only for an EQUAL qualifier with RefData or a COMPARE qualifier without it.
 * applyConstraint hands the required version to GlobalExecution.checkOSVersion. checkCompatibility
 * first collects every node's version; when given a reference node, it then rewrites each Result
 * status by comparing that version with the reference node's. The report methods read the same
 * ResultSet, where status 1 means passed and 3 means failed. In COMPARE mode m_reqOsVer is set
 * only by checkCompatibility, so the reference-node report must run after it.
 */
package oracle.ops.verification.framework.config;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;

public class OsVerConstraint extends Constraint implements PeerCompatible{

    /**
     * Report heading label, looked up once from the message bundle under key "1054" when the class
     * is loaded.
     */
    private static String CONSTRAINT_NAME =  s_msgBundle.getMessage("1054", false);

    /**
     * Required version. For EQUAL it is the first RefData entry. For COMPARE it stays null after
     * table construction until checkCompatibility stores the reference node's version here.
     */
    private String m_reqOsVer;

    /**
     * Builds from explicit values but marks the object invalid, so applyConstraint and
     * checkCompatibility throw until it is marked valid.
     */
    public OsVerConstraint(String quali, String fbaction, String val)
    {
        super("OSVER", quali, fbaction);
        m_reqOsVer = val;
        setValid(false);
    }

    /**
     * validate runs before any field is set, so a malformed table throws and no half-filled
     * constraint is ever marked valid.
     */
    public OsVerConstraint(Hashtable ht) throws InvalidConstraintDataException {
        super("OSVER");
        validate(ht);
        m_qualifier = (String) ht.get("Qualifier");
        m_fbAction = (String) ht.get("FallbackAction");
        if (!m_qualifier.equals("COMPARE")) {
            Vector rdVec = (Vector) ht.get("RefData");
            // Only the first RefData entry is used. Any further entries are ignored here, and
            // validate does not count them.
            m_reqOsVer = (String) rdVec.firstElement();
        }
        setValid(true);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[Qualifier: " + m_qualifier);
        sb.append(", FallbackAction: " + m_fbAction);
        sb.append(", Os Version reqd: " + m_reqOsVer + "]");
        return sb.toString();
    }

    /**
     * Adds checks on top of the base validation: Type must be OSVER, and the qualifier fixes the
     * exact number of table entries, so an extra or missing key fails.
     */
    public void validate(Hashtable ht) throws
        InvalidConstraintDataException {

        super.validate(ht);

        // check type of contraint data
        if (!((String) ht.get("Type")).equals("OSVER"))
            throw new InvalidConstraintDataException("Constraint type does not match");
        // check qualifier
        String quali = (String) ht.get("Qualifier");
        int dsetlen = 0;
        if (quali.equals("EQUAL")) {
            // check existence of RefData key
            if (!ht.containsKey("RefData"))
                throw new InvalidConstraintDataException("Missing RefData");
            // EQUAL needs exactly four entries, one of them RefData. For example, Type, Qualifier,
            // FallbackAction and RefData pass, while a fifth key fails.
            dsetlen = 4;
            if (ht.size() != dsetlen) {
                String errtxt = "Invalid data set for " + this.getClass().getName() +
                    ". EXPECTED: " + dsetlen + ", FOUND: " + ht.size();
                throw new InvalidConstraintDataException(errtxt);
            }
        } else if (quali.equals("COMPARE")) {
            // COMPARE needs exactly three entries, for example Type, Qualifier and FallbackAction.
            // A COMPARE table that also carries RefData has four entries and is rejected.
            dsetlen = 3;
            if (ht.size() != dsetlen) {
                String errtxt = "Invalid data set for " + this.getClass().getName() +
                    ". EXPECTED: " + dsetlen + ", FOUND: " + ht.size();
                throw new InvalidConstraintDataException(errtxt);
            }
        } else {
            // Any other qualifier is rejected. The match is case-sensitive, so "equal" fails as
            // well.
            throw new InvalidConstraintDataException("Qualifier '" + quali +
                                                     "' is not supported for " +
                                                     this.getClass().getName());
        }
    }

    /**
     * Apply the constraint for the specified list of nodes.
     * @param nodeList - list of node on which to apply the constraint
     * @return boolean - true if constraint is applied succesfully, else false.
     */

    public boolean applyConstraint(String[] nodeList, ResultSet rset)
        throws InvalidConstraintDataException {

       if (!isValid())
           throw new InvalidConstraintDataException("Can not apply invalid constraint");

       // GlobalExecution performs the per-node check with the required version and fills rset; its
       // boolean result is returned unchanged.
       GlobalExecution  globalExec = new GlobalExecution();
       return globalExec.checkOSVersion(nodeList, m_reqOsVer, rset);

    }

    /**
     * Applies the constraint for the given list of nodes and given reference node.
     * @param nodeList
     * @param refNode
     * @return boolean. true, if constraint succeeds for all nodes, else false.
     */
    public boolean checkCompatibility(String[] nodeList, String refNode, ResultSet resultSet) throws
        InvalidConstraintDataException{
        Trace.out("Checking compatibility:" + this);

        // check if this constraint is initialized and valid
        if (!isValid())
            throw new InvalidConstraintDataException(
                "Invalid constraint. Compatibility check can not proceed");

        GlobalExecution  globalExec = new GlobalExecution();
        boolean cmdStatus;
        // An empty required version makes this pass only collect each node's version. Without a
        // reference node, the value returned at the end is this collection status.
        cmdStatus = globalExec.checkOSVersion(nodeList, "", resultSet);

        // result status codes: 1 = successful, 2 = execution error, 3 = failed
        if (refNode != null && refNode.trim().length() != 0){
            Hashtable ht = resultSet.getResultTable();
            // If the reference node produced no result, every node in nodeList is recorded as
            // FAILED and the overall status is recomputed before returning false.
            if (!ht.containsKey(refNode)){
                Trace.out("==== ERROR: refnode data missing");
                resultSet.addResult(nodeList,ResultSet.FAILED);
                resultSet.setStatus();
                return false;
            }

            Result refResult = (Result) ht.get(refNode);
            // An execution error at the reference node leaves no version to compare against, so
            // the same all-failed path is taken.
            if (refResult.getStatus() == 2) {
                Trace.out("==== ERROR: execution error at refnode");
                resultSet.addResult(nodeList,ResultSet.FAILED);
                resultSet.setStatus();
                return false;
            }

            // The reference version is kept in the field so that reportCompatibility(refNode, ...)
            // can print it as the reference value.
            m_reqOsVer = (String)refResult.getResultInfoSet().firstElement();
            Trace.out("==== Reference data: " + m_reqOsVer);
            Enumeration e = ht.keys();
            while (e.hasMoreElements()) {
                String node = (String) e.nextElement();
                Result result = (Result) ht.get(node);
                // The reference node always passes. Nodes with an execution error keep status 2
                // and are not compared.
                if (node.equals(refNode)) {
                    result.setStatus(1);
                    continue;
                }
                if (result.getStatus() == 2)
                    continue;
                String data = (String) result.getResultInfoSet().firstElement();
                Trace.out("==== Refdata:" + m_reqOsVer + "Nodedata: " + data);
                // The comparison is an exact string match: a reference of "5.4" against a node
                // value of "5.4.0" sets status 3.
                boolean compStatus = data.equals(m_reqOsVer);
                if (compStatus)
                {
                    result.setStatus(1);
                    Trace.out("==== Result status reset to op_successful");
                } else {
                    result.setStatus(3);
                    Trace.out("==== Result status reset to vf_failed");
                }
            }
            // The overall status is recomputed after the per-node rewrites, so the returned value
            // reflects the comparison rather than the collection pass.
            resultSet.setStatus();
            cmdStatus = resultSet.getStatus() == ResultSet.SUCCESSFUL;
        }

        return cmdStatus;
    }

    /**
     * Generate report for this Constraint object
     * @param resultSet - the global ResultSet object
     */
    public void report(ResultSet resultSet) {

        // Prints one row per node, comparing the reported version against m_reqOsVer. Rows follow
        // Hashtable key order, which is not the order of nodeList.
        ReportUtil.blankln();

        ReportUtil.println(s_msgBundle.getMessage("1000", false,
                                                   new String[]{CONSTRAINT_NAME}));

        ReportUtil.writeColHeaders(ReportUtil.NODENAME, ReportUtil.AVAILABLE,ReportUtil.REQUIRED,
                                     ReportUtil.COMMENT);

        Hashtable t = resultSet.getResultTable();
        Enumeration e = t.keys();
        while (e.hasMoreElements()) {
            String node = (String) e.nextElement();
            Result result = (Result) t.get(node);

            if(result.getStatus() == 1) {
                ReportUtil.writeRecord(node, (String)result.getResultInfoSet().firstElement(), m_reqOsVer,ReportUtil.PASSED);
           }
           else if(result.getStatus() == 3){
                ReportUtil.writeRecord(node, (String)result.getResultInfoSet().firstElement(), m_reqOsVer,ReportUtil.FAILED);
           }
           else{
              // Any other status, such as an execution error, shows the version as UNKNOWN and
              // counts as FAILED.
              ReportUtil.writeRecord(node, ReportUtil.UNKNOWN, m_reqOsVer,ReportUtil.FAILED);
            }
        }

        if(resultSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.printResult(s_msgBundle.getMessage("1001", false,
                                                                   new String[]{CONSTRAINT_NAME}));
        else {
            ReportUtil.printResult(s_msgBundle.getMessage("1003", false,
                                                                       new String[]{CONSTRAINT_NAME}));
            // Only on failure are the error nodes listed after the summary line.
            ReportUtil.printErrorNodes(resultSet);
        }
    }


    /**
     * Generates compatibility report without a reference node.
     */
    public void reportCompatibility(ResultSet resultSet) {
        // Lists the version collected on each node. Status 1 and 3 rows show the first info entry;
        // any other status shows UNKNOWN.
        ReportUtil.sureblankln();
        ReportUtil.sureprintln(s_msgBundle.getMessage("1005", false,new String[]{CONSTRAINT_NAME}));
        ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.OSVER);

        Hashtable t = resultSet.getResultTable();
        Enumeration e = t.keys();
        while (e.hasMoreElements()) {
            String node = (String) e.nextElement();
            Result result = (Result) t.get(node);
            String avl;
            if(result.getStatus() == 1){
                avl = (String)result.getResultInfoSet().firstElement();
           }
           else if(result.getStatus() == 3){
               avl = (String)result.getResultInfoSet().firstElement();
           }
           else{
              avl = ReportUtil.UNKNOWN;
            }
            ReportUtil.surewriteRecord(node, avl);
        }

        // The closing message is printed only when more than one node reported; for example, it
        // appears with two nodes but not with one.
        if (t.size() > 1)
            ReportUtil.sureprintln(s_msgBundle.getMessage("1007", false,new String[]{CONSTRAINT_NAME}));

    }


    /**
     * Skips the reference node itself and prints m_reqOsVer as the reference value. A row with
     * status 2 shows UNKNOWN and is marked MISMATCHED.
     */
    public void reportCompatibility(String refNode, ResultSet resultSet) {
        ReportUtil.sureblankln();
        ReportUtil.sureprintln(s_msgBundle.getMessage("1009", false,new String[]{CONSTRAINT_NAME,refNode}));
        ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.AVAILABLE,ReportUtil.REF_STATUS,
                                        ReportUtil.COMMENT);

        Hashtable t = resultSet.getResultTable();
        Enumeration e = t.keys();
        String reqd = m_reqOsVer;
        String avl, comment;

        while (e.hasMoreElements()) {
            String node = (String) e.nextElement();
            if(node.equals(refNode))
                continue;
            Result result = (Result) t.get(node);

            if(result.getStatus() == 1){
                avl = (String)result.getResultInfoSet().firstElement();
                comment = ReportUtil.MATCHED;
           }
           else if(result.getStatus() == 3){
                avl = (String)result.getResultInfoSet().firstElement();
                comment = ReportUtil.MISMATCHED;
           }
            else{
                avl = ReportUtil.UNKNOWN;
                comment = ReportUtil.MISMATCHED;
           }

           ReportUtil.surewriteRecord(node, avl, reqd,comment);

        }

        // Unlike report(), this prints only the summary line and does not list error nodes.
        if(resultSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.sureprintln(s_msgBundle.getMessage("1001", false,
                                                                   new String[]{CONSTRAINT_NAME}));
        else{
            ReportUtil.sureprintln(s_msgBundle.getMessage("1003", false,new String[]{CONSTRAINT_NAME}));
          }
        }
}
