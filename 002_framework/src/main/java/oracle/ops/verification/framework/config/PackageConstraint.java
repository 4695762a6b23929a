/*
 * Defines a constraint that checks a package on a list of nodes. The table constructor validates
 * the data and then sets m_reqPackage: for GTE it takes the value from getFirstRefData(), and for
 * every other qualifier it takes KeyData. applyConstraint and checkCompatibility both pass the
 * whole constraint object to GlobalExecution.checkPackage, which fills the ResultSet. When given a
 * reference node, checkCompatibility then compares each node's first info entry with the reference
 * node's, rewrites the statuses, and keeps the reference value in m_refStatus for
 * reportCompatibility(refNode, ...). The report methods read status 1 as passed, 3 as failed, and
 * any other value as unknown.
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

/**
 * Handles contraints relating to packages. The data set supports the qualifiers
 * EXIST, COMPARE, GTE and INRANGE, each with KeyData and FallbackAction;
 * GTE and INRANGE also carry RefData.
 */
public class PackageConstraint extends Constraint implements PeerCompatible {

    /**
     * Report heading label, looked up once from the message bundle under key "1055" when the class
     * is loaded.
     */
    private static String CONSTRAINT_NAME = s_msgBundle.getMessage("1055",false);

    /**
     * Package value shown in report messages. For GTE it comes from getFirstRefData(); for other
     * qualifiers it comes from KeyData.
     */
    private String m_reqPackage;
    /**
     * The reference node's first info entry. It is set only by checkCompatibility when a reference
     * node is given, and is reset to UNKNOWN at the start of each such comparison.
     */
    private String m_refStatus = ReportUtil.UNKNOWN;

    /**
     * Builds from explicit values but marks the object invalid, so applyConstraint and
     * checkCompatibility throw until it is marked valid.
     */
    public PackageConstraint(String quali, String fbaction, String val)
    {
        super("PACKAGE", quali, fbaction);
        m_reqPackage = val;
        setValid(false);
    }

    /**
     * validate runs before any field is read, so a bad table throws before the object is marked
     * valid.
     */
    public PackageConstraint(Hashtable ht) throws InvalidConstraintDataException {
        super("PACKAGE");
        validate(ht);
        m_qualifier = (String) ht.get("Qualifier");
        m_fbAction = (String)ht.get("FallbackAction");
        if (m_qualifier.equals("GTE")){
            m_reqPackage = getFirstRefData();
           }
        else
           m_reqPackage = (String) ht.get("KeyData");

        setValid(true);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(getClass().getName());
        sb.append("[Qualifier: " + m_qualifier);
        sb.append(", FallbackAction: " + m_fbAction);
        sb.append(", Package reqd: " + m_reqPackage + "]");
        return sb.toString();
    }

    /**
     * Adds checks on top of the base validation: Type must be PACKAGE, the qualifier must be one
     * of four values, KeyData must be present, and the entry count must match the qualifier.
     */
    public void validate(Hashtable ht) throws
        InvalidConstraintDataException {

        super.validate(ht);

        // check type of contraint data
        if (!((String) ht.get("Type")).equals("PACKAGE"))
            throw new InvalidConstraintDataException("Constraint type does not match");

        // check qualifier
        String quali = (String) ht.get("Qualifier");
        // The qualifier match is case-sensitive, so "exist" is rejected.
        if (!(quali.equals("EXIST") || quali.equals("COMPARE") || quali.equals("GTE") || quali.equals("INRANGE")))
            throw new InvalidConstraintDataException("Qualifier '" + quali +
                "' is not supported for " + this.getClass().getName());

        // check existence of KeyData
        if (!ht.containsKey("KeyData")) {
            // KeyData is required for every qualifier, including GTE, which takes its package
            // value from getFirstRefData() instead.
            throw new InvalidConstraintDataException("Missing KeyData");
        }

        // check RefData line format
        if (quali.equals("INRANGE")) {
            // check existence of RefData key
            if (!ht.containsKey("RefData")) {
                throw new InvalidConstraintDataException("Missing RefData");
            }
            // check each element of refData
            Vector rfVec = (Vector) ht.get("RefData");
            // For INRANGE, every RefData entry must pass validateDirective, and the first bad
            // entry throws. GTE RefData is covered here only by the entry count.
            String[] directives = (String[]) rfVec.toArray(new String[rfVec.size()]);
            for (int i = 0; i < directives.length; i++)
                validateDirective(directives[i]);
        }

        // INRANGE and GTE expect five entries; EXIST and COMPARE expect four. For example, a GTE
        // table with Type, Qualifier, KeyData, FallbackAction and RefData has five, while an EXIST
        // table with the same keys fails with "EXPECTED: 4, FOUND: 5".
        int dsetlen = (quali.equals("INRANGE") || quali.equals("GTE"))? 5 : 4;
        if (ht.size() != dsetlen) {
            String errtxt = "Invalid data set for " + this.getClass().getName() +
                ". EXPECTED: " + dsetlen + ", FOUND: " + ht.size();
            throw new InvalidConstraintDataException(errtxt);
        }


    }

    /**
     * Apply the constraint for the specified list of nodes.
     * @param nodeList - list of node on which to apply the constraint
     * @return boolean - true if constraint is applied succesfully, else false.
     */
    public boolean applyConstraint(String[] nodeList, ResultSet rset) throws InvalidConstraintDataException {
        if (!isValid())
            throw new InvalidConstraintDataException("Can not apply invalid constraint");

        GlobalExecution  globalExec = new GlobalExecution();
        // checkPackage receives the whole constraint rather than a single value; its result and
        // its filling of rset are passed through unchanged.
        return globalExec.checkPackage(nodeList, this, rset);
    }

    /**
     * Checks the compatibility of the current state for the given list of nodes.
     * @param nodeList
     * @param refNode
     * @return boolean. true, if check succeeds for all nodes, else false.
     */
    public boolean checkCompatibility(String[] nodeList, String refNode, ResultSet resultSet)
        throws InvalidConstraintDataException {

        Trace.out("Checking compatibility:" + this);

        // check if this constraint is initialized and valid
        if (!isValid())
            throw new InvalidConstraintDataException(
                "Invalid constraint. Compatibility check can not proceed");

        GlobalExecution  globalExec = new GlobalExecution();
        boolean cmdStatus;
        // Without a reference node, the value returned at the end is this status.
        cmdStatus = globalExec.checkPackage(nodeList, this, resultSet);

       // result status codes: 1 = successful, 2 = execution error, 3 = failed
       if (refNode != null && refNode.trim().length() != 0) {
            Hashtable ht = resultSet.getResultTable();
            // If the reference node produced no result, every node in nodeList is recorded as
            // FAILED and the overall status is recomputed before returning false.
            if (!ht.containsKey(refNode)) {
                Trace.out("==== ERROR: refnode data missing");
                resultSet.addResult(nodeList, ResultSet.FAILED);
                resultSet.setStatus();
                return false;
            }

            Result refResult = (Result) ht.get(refNode);
            // An execution error at the reference node leaves nothing to compare against, so the
            // same all-failed path is taken.
            if (refResult.getStatus() == 2) {
                Trace.out("==== ERROR: execution error at refnode");
                resultSet.addResult(nodeList, ResultSet.FAILED);
                resultSet.setStatus();
                return false;
            }

            // If the reference node has no info, m_refStatus is UNKNOWN. A node that also has no
            // info reads as UNKNOWN and then equals the UNKNOWN reference, so it passes with
            // status 1.
            m_refStatus = ReportUtil.UNKNOWN;
            if(refResult.getResultInfoSet().size() > 0)
               m_refStatus = (String)refResult.getResultInfoSet().elementAt(0);
            Trace.out("==== Reference data: " + m_refStatus);

            Enumeration enumeration = ht.keys();
            while (enumeration.hasMoreElements()) {
                String node = (String) enumeration.nextElement();
                Result result = (Result) ht.get(node);
                // The reference node always passes. Nodes with an execution error keep status 2
                // and are skipped.
                if (node.equals(refNode)) {
                    result.setStatus(1);
                    continue;
                }
                if (result.getStatus() == 2)
                    continue;
                // A node with no info entry is compared as UNKNOWN.
                String sPkgFound = ReportUtil.UNKNOWN;
                if (result.getResultInfoSet().size() > 0) {
                    sPkgFound = (String) result.getResultInfoSet().elementAt(0);
                }

                Trace.out("==== Refdata:" + m_refStatus + "Nodedata: " + sPkgFound);
                // The comparison is an exact string match on the first info entry: "pkg-1.2"
                // against "pkg-1.2-1" sets status 3.
                boolean    compStatus = m_refStatus.equals(sPkgFound);
                if (compStatus) {
                    result.setStatus(1);
                    Trace.out("==== Result status reset to op_successful");
                } else {
                    result.setStatus(3);
                    Trace.out("==== Result status reset to vf_failed");
                }
            }
            // The overall status is recomputed after the rewrites, so the returned value reflects
            // the comparison.
            resultSet.setStatus();
            cmdStatus = resultSet.getStatus() == ResultSet.SUCCESSFUL;
        }
        return cmdStatus;
    }

    /**
     * Generate report for this Constraint object
     * @param rsltSet - the global ResultSet object
     */
    public void report(ResultSet rsltSet) {
        // Prints one row per node in Hashtable key order, then a summary that names m_reqPackage.
        ReportUtil.blankln();
        ReportUtil.println(s_msgBundle.getMessage("1012", false,
                                          new String[]{CONSTRAINT_NAME,m_reqPackage}));

        ReportUtil.writeColHeaders_2eq(ReportUtil.NODENAME, ReportUtil.STATUS,ReportUtil.COMMENT);
        Hashtable ht = rsltSet.getResultTable();
        Enumeration e = ht.keys();
        while (e.hasMoreElements()) {
            String node = (String)e.nextElement();
            Result result = (Result)ht.get(node);

              String pkgStatus;
              String comment;

             if(result.getStatus() == 1){
                  // A status 1 row must carry at least one info entry, because elementAt(0) is
                  // read without a size check.
                  pkgStatus = (String)result.getResultInfoSet().elementAt(0);
                 comment = ReportUtil.PASSED;
             }
             else if(result.getStatus() == 3){
                 // A failed node with no info entry is shown as MISSING; otherwise its first entry
                 // is shown.
                 Vector vec = result.getResultInfoSet();
                 if(vec.isEmpty()){
                    pkgStatus = ReportUtil.MISSING;
                 }
                 else{
                    pkgStatus = (String)result.getResultInfoSet().elementAt(0);
                 }
                  comment = ReportUtil.FAILED;
              }
              else{
                    // Any other status, such as an execution error, shows UNKNOWN in both the
                    // status and comment columns.
                    pkgStatus = ReportUtil.UNKNOWN;
                    comment   = ReportUtil.UNKNOWN;
              }

              ReportUtil.writeRecord_2eq(node, pkgStatus, comment);
          }
          if(rsltSet.getStatus() == ResultSet.SUCCESSFUL){
              ReportUtil.printResult(s_msgBundle.getMessage("1002", false,
                                                new String[]{CONSTRAINT_NAME,m_reqPackage}));
          }
          else{
              ReportUtil.printResult(s_msgBundle.getMessage("1004", false,
                                                new String[]{CONSTRAINT_NAME,m_reqPackage}));
              // Only on failure are the error nodes listed after the summary line.
              ReportUtil.printErrorNodes(rsltSet);
          }
    }

    /**
     * Generates compatibility report without a reference node.
     */
    public void reportCompatibility(ResultSet resultSet) {
        // Lists each node's state. Unlike report(), a status 3 row always shows MISSING, even when
        // it has an info entry.
        ReportUtil.sureblankln();
        ReportUtil.sureprintln(s_msgBundle.getMessage("1006", false,
                                          new String[]{CONSTRAINT_NAME,m_reqPackage}) );
        ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.STATUS);

        Hashtable t = resultSet.getResultTable();
        Enumeration e = t.keys();
        while (e.hasMoreElements()) {
            String node = (String) e.nextElement();
            Result result = (Result) t.get(node);
            String instStatus;

            if(result.getStatus() == 1){
                // As in report(), a status 1 row must carry at least one info entry.
                instStatus = (String)result.getResultInfoSet().elementAt(0);
            }
            else if(result.getStatus() == 3){
              instStatus = ReportUtil.MISSING;
            }
            else{
                instStatus = ReportUtil.UNKNOWN;
            }
            ReportUtil.surewriteRecord(node, instStatus);
        }

        // The closing message is printed only when more than one node reported.
        if (t.size() > 1)
            ReportUtil.sureprintln(s_msgBundle.getMessage("1008", false,
                                          new String[]{CONSTRAINT_NAME,m_reqPackage}) );

    }


    /**
     * Skips the reference node itself. The node value defaults to UNKNOWN before the status is
     * checked, so a status 1 row with no info entry shows UNKNOWN but is still marked MATCHED.
     */
    public void reportCompatibility(String refNode, ResultSet resultSet) {
        ReportUtil.sureblankln();
        ReportUtil.sureprintln(s_msgBundle.getMessage("1010", false,
                                          new String[]{CONSTRAINT_NAME,m_reqPackage,refNode}));
        ReportUtil.surewriteColHeaders(ReportUtil.NODENAME, ReportUtil.STATUS,
                                          ReportUtil.REF_STATUS, ReportUtil.COMMENT);

        Hashtable ht = resultSet.getResultTable();
        Enumeration e = ht.keys();
        while (e.hasMoreElements()) {
            String node = (String) e.nextElement();
            if (node.equals(refNode))
                continue;
            Result result = (Result) ht.get(node);

            String sPkgFound = ReportUtil.UNKNOWN;
            if (result.getResultInfoSet().size() > 0){
                sPkgFound = (String) result.getResultInfoSet().elementAt(0);
            }

          String cnStatus;
          String comment;

           if(result.getStatus() == 1){
               cnStatus = sPkgFound;
               comment = ReportUtil.MATCHED;
           }
           else if(result.getStatus() == 3){
               cnStatus = sPkgFound;
               comment = ReportUtil.MISMATCHED;
           }
           else{
               cnStatus = ReportUtil.UNKNOWN;
               comment = ReportUtil.MISMATCHED;
           }

           // The reference column is m_refStatus, which holds the reference node's value only
           // after checkCompatibility has run with a reference node; otherwise it reads UNKNOWN.
           ReportUtil.surewriteRecord(node, cnStatus, m_refStatus, comment);

        }
        if(resultSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.sureprintln(s_msgBundle.getMessage("1001", false,
                                                                   new String[]{CONSTRAINT_NAME}));
        else{
            // Unlike report(), a failure here prints only the summary line and does not list error
            // nodes.
            ReportUtil.sureprintln(s_msgBundle.getMessage("1003", false,new String[]{CONSTRAINT_NAME}));
          }
    }
}
