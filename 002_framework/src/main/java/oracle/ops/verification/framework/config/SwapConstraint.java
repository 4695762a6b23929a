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
 * Constraint class to do swap space check  
 * 
 * Supports following Qualifier types: GT (greater than) , GTE(Greater than or equal to), 
 * and COMPARE(Comparing with data across other nodes) 
 * 
 */

public class SwapConstraint extends Constraint implements PeerCompatible
{
    /**
     * Resolved once from the message bundle when the class loads, and shared by every report
     * heading below.
     */
    private static String CONSTRAINT_NAME = s_msgBundle.getMessage("1057",false);
    /**
     * Threshold for GT and GTE. For COMPARE it stays 0 until checkCompatibility replaces it with
     * the reference node's value, which the reports then print.
     */
    private long m_reqSwap = 0;			  	//swap required

    
    /**
     * Create a SwapConstraint instance
     *
     * @param quali 	qualifier type
     * @param fbaction 	fall back action
     * @param val 	check value for swap space check
     */
    public SwapConstraint(String quali,
    						String fbaction,
    						long val)
    {
    	super("SWAP",quali,fbaction);
        m_reqSwap = val;    	
        // A constraint built from arguments starts invalid, so applyConstraint and
        // checkCompatibility throw until it is marked valid elsewhere.
        setValid(false);
    }

    /**
     * Create a SwapConstraint instance
     *
     * @param ht	hashtable containing details to initialize the constraint
     * @throws InvalidConstraintDataException
     */
    
    public SwapConstraint(Hashtable ht) throws InvalidConstraintDataException {
        super("SWAP");
        // Validation runs before any field is read, so an unsupported qualifier or a wrong entry
        // count throws before the constraint is set up.
        validate(ht);
        m_qualifier =  (String)ht.get("Qualifier");
        m_fbAction = (String)ht.get("FallbackAction");
        // COMPARE carries no RefData; the required value comes from the reference node at check
        // time.
        if(!m_qualifier.equals("COMPARE")) {
	        Vector rdVec = (Vector) ht.get("RefData");
	        m_reqSwap = Long.parseLong((String)rdVec.firstElement()); 
        }
        setValid(true);
    }

    /**
     * Returns string representation of the SwapConstraint 
     *
     * @return string return string representation of the SwapConstraint
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer("SwapConstraint[");
    	sb.append("Qualifier: "+m_qualifier);
    	sb.append(", FallbackAction: "+m_fbAction);
    	sb.append(", Swap reqd: "+ m_reqSwap+"]");
    	return sb.toString();
    }

    /**
     * Validate details of the Constraint
     * @param ht Hashtable containing details of Constraint
     * @throws InvalidConstraintDataException
     */
    public void validate(Hashtable ht) throws InvalidConstraintDataException {
        super.validate(ht);

        if (!((String)ht.get("Type")).equals("SWAP"))
            throw new InvalidConstraintDataException(
                "Constraint type does not match");
        
        // get qualifier. See if it matches one of the supported.
        // If not throw InvalidConstraintDataException
        String quali = (String)ht.get("Qualifier");
        int dsetlen = 0;
        if (quali.equals("GT") || quali.equals("GTE")) {
            if (!ht.containsKey("RefData"))
                 throw new InvalidConstraintDataException("Missing RefData"); 
	     try {
		Vector rdVec = (Vector) ht.get("RefData");
                // Parsed only to prove the value is a whole number; the constructor stores it. For
                // example "2097152" passes and "2G" throws.
                Long.parseLong((String)rdVec.firstElement()); 
            } catch (NumberFormatException nfe) {
                 // Rethrown so callers see one checked exception type for all bad data.
                 throw new InvalidConstraintDataException(nfe.getMessage());
            } 
            //we know there will be 4 entries in hashtable
            dsetlen = 4;

            // The count is exact, so a table with an extra or a missing key fails even if every
            // needed key is present.
            if (ht.size() != dsetlen) {
                String errtxt  =
                "Invalid data set for " + getClass().getName() +
                ". EXPECTED: " + dsetlen +
                ", FOUND: " + ht.size();
                throw new InvalidConstraintDataException(errtxt);
            }
        } else if (quali.equals("COMPARE")) {
            // if qualifier is COMPARE, then dataset will
            // have 3 entries in the hashtable 
            dsetlen = 3;

            // Three entries, one fewer than GT and GTE, so a COMPARE table with the same keys as a
            // GT one fails here.
            if (ht.size() != dsetlen) {
                String errtxt  =
                "Invalid data set for " + getClass().getName() +
                ". EXPECTED: " + dsetlen +
                ", FOUND: " + ht.size();
                throw new InvalidConstraintDataException(errtxt);
            }              
        } else {
            // the qualifier is not supported
            throw new InvalidConstraintDataException("Qualifier '" + 
            quali + "' is not supported for " + getClass().getName());
        }

        
    }

    /**
     * Applies the swap space constraint to the given nodelist
     * @param  nodeList  nodelist to which constraint has to be applied
     * @param rset   ResultSet object into which the check results will be stored 
     * @return boolean indicates whether operation was successful or not
     * @throws InvalidConstraintDataException
     */
    public boolean applyConstraint(
        String[] nodeList,
        ResultSet rset)
        throws InvalidConstraintDataException {

        if (!isValid()) {
            throw new InvalidConstraintDataException(
                "Can not apply invalid constraint");
        }
        GlobalExecution globalExec = new GlobalExecution();
        // For a COMPARE constraint this is 0 unless checkCompatibility has already run on this
        // instance.
        return globalExec.checkSwapSpace(nodeList,m_reqSwap,rset);
    }

    /**
     * Used to check the swap space across the given set of nodes
     * @param nodeList complete nodelist
     * @param refNode referencenode
     * @param resultSet ResultSet object into which the compatibility check results will be stored
     * @return boolean indicates whether operation is successful or not  
     * @throws InvalidConstraintDataException
     */
    public boolean checkCompatibility(String[] nodeList,
    									String refNode,
    									ResultSet resultSet)
                       throws InvalidConstraintDataException{
    	Trace.out("Checking compatibility:" + this);

		
        if (!isValid()) {
            throw new InvalidConstraintDataException(
            "Invalid constraint. Compatibility check can not proceed");
        }
    
    	//get the swap from all nodes 
        GlobalExecution globalExec = new GlobalExecution();
        // A limit of 0 is passed here. When a reference node is named, the comparison below sets
        // the statuses that decide the outcome.
        boolean cmdStatus = globalExec.checkSwapSpace(nodeList,0,resultSet);
    	
        //if refnode is not there, simply return this result
    	if (refNode == null || refNode.trim().length() == 0)
    		return cmdStatus;
    	
    	//get reference data
    	Hashtable ht = resultSet.getResultTable();
    	if (!ht.containsKey(refNode)) {
    		Trace.out("==== ERROR: refnode data missing");
    		
    		// error, no data from refnode
    		resultSet.addResult(nodeList, ResultSet.FAILED);
    		resultSet.setStatus();
    		return false;
    	}
    	    	
    	Result refResult = (Result)ht.get(refNode);
        
        // A reference node with status 2 leaves nothing to compare against, so all listed nodes
        // are marked the same way.
        if (refResult.getStatus() == 2) {
    		Trace.out("==== ERROR: execution error at refnode");    		
    		resultSet.addResult(nodeList, ResultSet.FAILED);
    		resultSet.setStatus();
    		return false;    		
    	}
        
        String refDataStr = (String) refResult.getResultInfoSet().firstElement();
        // Overwrites the constraint's required value. reportCompatibility prints this as the
        // reference column, so that report must run after this method.
        m_reqSwap = Long.parseLong(refDataStr);
    	Trace.out("==== Reference data: "+m_reqSwap);
        
    	//Loop through result and check for compliance
    	Enumeration enumeration = ht.keys();
    	while (enumeration.hasMoreElements()) {
    		String node = (String) enumeration.nextElement();
    		Result result = (Result) ht.get(node);
    		// The reference node is forced to 1 so it never counts against itself.
    		if (node.equals(refNode)) {
    			result.setStatus(1);
    			continue;
    		}
    		// Nodes whose collection failed keep status 2 and their data is not parsed.
    		if (result.getStatus() == 2) {
    			continue;
    		}
    		
    		String dataStr  = (String) result.getResultInfoSet().firstElement();
    		// A value that is not a whole number throws NumberFormatException out of this method.
    		long data = Long.parseLong(dataStr);  		
    			
    			Trace.out("==== Refdata:"+refDataStr+"Nodedata: "+dataStr);
                // Exact equality, not a threshold: with a reference of 2097152, a node reporting
                // 2097152 is set to 1 and one reporting 2097153 is set to 3.
                boolean compStatus = (data == m_reqSwap);

    			if (compStatus == true) {
    				result.setStatus(1);
    				Trace.out("==== Result status reset to op_successful");
    				
    			} else {
    				result.setStatus(3);
    				Trace.out("==== Result status reset to vf_failed");
    			}    		
    	}
   		// Recomputed once, after every node status has been rewritten.
   		resultSet.setStatus();
    	
    	// Returns the collection result, not whether the nodes matched; mismatches show only in
    	// the node statuses.
    	return cmdStatus;
    }
    
    
    /**
     * Report the details of the check
     * @param rsltSet  ResultSet object contains the operation results
     */
    public void report (ResultSet rsltSet) {
        ReportUtil.blankln();
        ReportUtil.println(s_msgBundle.getMessage("1000",false,new String[] {CONSTRAINT_NAME}));
        ReportUtil.writeColHeaders(ReportUtil.NODENAME,
                                   ReportUtil.AVAILABLE,
                                   ReportUtil.REQUIRED,
                                   ReportUtil.COMMENT);   
        Hashtable t = rsltSet.getResultTable();
        // Hashtable enumeration order is unspecified, so rows are not sorted by node.
        Enumeration e = t.keys();
        while (e.hasMoreElements()) {
            String node = (String)e.nextElement();
            // The same required value appears on every row. For COMPARE it is whatever
            // checkCompatibility last stored, or 0.
            String reqd = Long.toString(m_reqSwap);
            String avl, comment;
            Result result = (Result)t.get(node);
            if(result.getStatus() == 1) {
                avl = (String)result.getResultInfoSet().firstElement();
                comment = ReportUtil.PASSED;
            } else if (result.getStatus() == 3) {
                avl = (String)result.getResultInfoSet().firstElement();
                comment = ReportUtil.FAILED;
            } else { // check failed
                // Any status other than 1 or 3 has no usable value, so the row is shown as unknown
                // and failed.
                avl = ReportUtil.UNKNOWN;
                comment = ReportUtil.FAILED;
            }
            ReportUtil.writeRecord(node, ReportUtil.unitizeByte(avl),
                                   ReportUtil.unitizeByte(reqd), comment);
        }
        // Error nodes are listed only when the overall status is not 1.
        if (rsltSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.printResult(s_msgBundle.getMessage("1001",false,new String[] {CONSTRAINT_NAME}));
        else {
            ReportUtil.printResult(s_msgBundle.getMessage("1003",false,new String[] {CONSTRAINT_NAME}));
            ReportUtil.printErrorNodes(rsltSet);
        }            
    }

    /**
     * Used to report details of the subset compatibility check 
     * @param resultSet ResultSet resultSet instance
     */
    public void reportCompatibility(ResultSet resultSet){
        /* print the result table then */
        ReportUtil.sureblankln();
        ReportUtil.sureprintln(s_msgBundle.getMessage("1005",false,new String[] {CONSTRAINT_NAME}));
        
        ReportUtil.surewriteColHeaders(
            ReportUtil.NODENAME
            ,CONSTRAINT_NAME
        );
        Hashtable t = resultSet.getResultTable();

        Enumeration e = t.keys();
        while (e.hasMoreElements())
        {
            String node = (String) e.nextElement();
            String  avl;
            Result result = (Result)t.get(node);
            if (result.getStatus() == 1) {
                avl = (String)result.getResultInfoSet().firstElement();
            } else if (result.getStatus() == 3) {
                avl = (String)result.getResultInfoSet().firstElement();
            } else { // check failed
                avl = ReportUtil.UNKNOWN;
            }
            ReportUtil.surewriteRecord(node, ReportUtil.unitizeByte(avl));
        }

        // The trailing message is printed only when more than one node was reported.
        if (t.size() > 1) {
            ReportUtil.sureprintln(s_msgBundle.getMessage("1007",false,new String[] {CONSTRAINT_NAME}));
        }
    }

    /**
     * Used to report details of the compatibility check  
     * @param refNode reference node contains the Operation results
     * @param resultSet ResultSet instance of Result
     */
    public void reportCompatibility(String refNode,
    								ResultSet resultSet){

        /* print the result table then */
        ReportUtil.sureblankln();
        ReportUtil.sureprintln(s_msgBundle.getMessage("1009",false,new String[] {
                              CONSTRAINT_NAME, refNode}));
                              
        ReportUtil.surewriteColHeaders(
                                                ReportUtil.NODENAME,
                                                ReportUtil.AVAILABLE,
                                                ReportUtil.REF_STATUS,
                                                ReportUtil.COMMENT
                                                                      );
        Hashtable t = resultSet.getResultTable();
        // Reference value stored by checkCompatibility. After a reference node error it still
        // holds whatever value it had before.
        String reqd = Long.toString(m_reqSwap);

        Enumeration e = t.keys();
        while (e.hasMoreElements())
        {
            String node = (String) e.nextElement();
            if (node.equals(refNode))	     // Dont print refNode
                continue;
            String  avl, comment;
            Result result = (Result)t.get(node);
            if (result.getStatus() == 1) {
            	avl = (String)result.getResultInfoSet().firstElement();
            	comment = ReportUtil.MATCHED;
            } else if (result.getStatus() == 3) {
                avl = (String)result.getResultInfoSet().firstElement();
                comment = ReportUtil.MISMATCHED;
            } else { // check failed
                // Rows for nodes with status 2 show no value and are counted as mismatched.
                avl = ReportUtil.UNKNOWN;
                comment = ReportUtil.MISMATCHED;
            }
            ReportUtil.surewriteRecord(node,
                                            ReportUtil.unitizeByte(avl),
                                            ReportUtil.unitizeByte(reqd),
                                            comment
                                            );
        }

        if (resultSet.getStatus() == ResultSet.SUCCESSFUL) {
            ReportUtil.sureprintln(s_msgBundle.getMessage("1001",false,new String[] {CONSTRAINT_NAME}));
        }
        else {
            ReportUtil.sureprintln(s_msgBundle.getMessage("1003",false,new String[] {CONSTRAINT_NAME}));
        }
    
    }
}
