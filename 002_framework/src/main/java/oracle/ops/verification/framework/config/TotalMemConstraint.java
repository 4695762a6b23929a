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
 * Constraint class to do total memory check 
 * 
 *<br> Supports following Qualifier types: GT (greater than) , GTE(Greater than or equal to), and 
 * COMPARE(Comparing with data across other nodes) 
 * 
 */
public class TotalMemConstraint extends Constraint implements PeerCompatible
{
    /**
     * Looked up once at class load and used in every report heading.
     */
    private static String CONSTRAINT_NAME = s_msgBundle.getMessage("1058",false);
    
    /**
     * Limit for GT and GTE. COMPARE leaves it 0 until checkCompatibility stores the reference
     * node's value.
     */
    private long m_reqMem = 0; //memory required

    /**
     * Create a TotalMemConstraint instance
     *
     * @param quali	qualifier type
     * @param fbaction	fallback action
     * @param val	check value for mem check
     */
    public TotalMemConstraint(String quali,
    						String fbaction,
    						long val) throws InvalidConstraintDataException
    {
    	super("TOTALMEM",quali,fbaction);
        m_reqMem = val;    	
        // Built from arguments, the constraint is invalid, so applyConstraint and
        // checkCompatibility throw until it is marked valid elsewhere.
        setValid(false);
    }

    /**
     * Create a TotalMemConstraint instance
     *
     * @param ht  Hashtable containing the details of Constraint
     * 
     * @throws InvalidConstraintDataException
     */
    public TotalMemConstraint(Hashtable ht) throws InvalidConstraintDataException {
        super("TOTALMEM");

        // validate throws for a wrong type or an unsupported qualifier before any field is set.
        validate(ht);
        m_qualifier = (String)ht.get("Qualifier");
        m_fbAction = (String)ht.get("FallbackAction");
        // Only GT and GTE carry RefData; its first element is the required memory as a decimal
        // string.
        if(!m_qualifier.equals("COMPARE")) {
	        Vector rdVec = (Vector) ht.get("RefData");
	        m_reqMem = Long.parseLong((String)rdVec.firstElement());         
        }
        setValid(true);
    }

    /**
     * Returns string representation of the TotalMemConstraint
     * @return String string representation of the TotalMemConstraint
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer("TotalMemConstraint[");
    	sb.append("Qualifier: "+m_qualifier);
    	sb.append(", FallbackAction: "+m_fbAction);
    	sb.append(", MemReqd: "+ m_reqMem+"]");
    	return sb.toString();
    }

    /**
     * Validate details of the Constraint 
     * @param ht Hashtable containing detais of Constraint
     * @throws InvalidConstraintDataException 
     */
    public void validate(Hashtable ht) throws InvalidConstraintDataException {
        super.validate(ht);

        // Rejects a table meant for another constraint type.
        if (!((String)ht.get("Type")).equals("TOTALMEM"))
            throw new InvalidConstraintDataException(
                "Constraint type does not match");
        // get qualifier. See if it matches one of the supported
        // If not throw InvalidConstraintDataException
        String quali = (String)ht.get("Qualifier");
        int dsetlen = 0;
        // Qualifiers other than GT, GTE and COMPARE fall through to the throw at the end.
        if (quali.equals("GT") || quali.equals("GTE")) {
            if (!ht.containsKey("RefData"))
                 throw new InvalidConstraintDataException("Missing RefData"); 
            try {
		Vector rdVec = (Vector) ht.get("RefData");
                // Parsed only to check the format. A value such as "4096" passes and "4K" throws.
                Long.parseLong((String)rdVec.firstElement()); 
	    } catch (NumberFormatException nfe) {
                 // Rethrown as the checked type that callers handle for bad data.
                 throw new InvalidConstraintDataException(nfe.getMessage());
            } 
            //we know there will be 4 entries in hashtable
            dsetlen = 4;
            if (ht.size() != dsetlen)
                throw new InvalidConstraintDataException("Invalid data set for " +
                    getClass().getName() + ". EXPECTED: " + dsetlen + ", FOUND: " + ht.size());
        } else if (quali.equals("COMPARE")) {
            // if qualifier is COMPARE, then dataset will
            // have 3 entries in the hashtable 
            dsetlen = 3;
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
        };
    }

     /**
     * Applies the mem constraint to the given nodelist
     * @param nodeList nodelist to which the constraint has to be applied
     * @param rset   ResultSet Object into which the check results will be stored
     * @return  boolean indiacted whether operation was successful or not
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
        // Each node is checked against m_reqMem. A COMPARE constraint passes 0 unless
        // checkCompatibility has already run on this instance.
        return globalExec.checkMemory(nodeList,m_reqMem,rset);
    }
	
    /**
     * Used to check the total memory across the given set of nodes
     * @param nodeList non ref nodes
     * @param refNode referencenode
     * @param resultSet ResultSet Object into which the compatibility check results will be stored
     * @return boolean indicates whether operation was successful or not
     * @throws InvalidConstraintDataException 
     */

    public boolean checkCompatibility(String[] nodeList,
    									String refNode,
    									ResultSet resultSet)
                       throws InvalidConstraintDataException{
		Trace.out("Checking compatibility");

		
        if (!isValid()) {
            throw new InvalidConstraintDataException(
            "Invalid constraint. Compatibility check can not proceed");
        }
    
    	//get the memory from nonref nodes
        GlobalExecution globalExec = new GlobalExecution();
        // Collected with a limit of 0. When a reference node is named, the comparison below sets
        // the statuses.
        boolean cmdStatus = globalExec.checkMemory(nodeList,0,resultSet);
    	
        //if refnode is not there, simply return this result
    	if (refNode == null || refNode.trim().length() == 0)
    		return cmdStatus;
    	
    	//get reference data
    	Hashtable ht = resultSet.getResultTable();
    	// Without the reference node's entry there is no value to compare, so every listed node is
    	// marked 2.
    	if (!ht.containsKey(refNode)) {
    		Trace.out("==== ERROR: refnode data missing");
    		
    		// error, no data from refnode
    		resultSet.addResult(nodeList, ResultSet.FAILED);
    		resultSet.setStatus();
    		return false;
    	}
    	    	
    	Result refResult = (Result)ht.get(refNode);
        
        // An execution error at the reference node (status 2) marks every listed node 2 and
        // returns false without comparing.
        if (refResult.getStatus() == 2) {
    		Trace.out("==== ERROR: execution error at refnode");    		
    		resultSet.addResult(nodeList, ResultSet.FAILED);
    		return false;    		
    	}
        
        String refDataStr = (String) refResult.getResultInfoSet().firstElement();
        // Replaces the required value. The reference report prints it, so that report must follow
        // this call.
        m_reqMem = Long.parseLong(refDataStr);
    	Trace.out("==== Reference data: "+m_reqMem);
        
    	//Loop through result and check for compliance
    	Enumeration enumeration = ht.keys();
    	while (enumeration.hasMoreElements()) {
    		String node = (String) enumeration.nextElement();
    		Result result = (Result) ht.get(node);
    		// The reference node is set to 1 so it is never a mismatch with itself.
    		if (node.equals(refNode)) {
    			result.setStatus(1);
    			continue;
    		}
    		// Failed nodes keep status 2 and their data is not parsed.
    		if (result.getStatus() == 2) {
    			continue;
    		}
    		
    		String dataStr  = (String) result.getResultInfoSet().firstElement();
    		// NumberFormatException propagates if a node's value is not a whole number.
    		long data = Long.parseLong(dataStr);  		
    			
    			Trace.out("==== Refdata:"+refDataStr+"Nodedata: "+dataStr);
                // Equality only: with a reference of 8388608, a node reporting 8388608 is set to 1
                // and one reporting 8388600 is set to 3.
                boolean compStatus = (data == m_reqMem);

    			if (compStatus == true) {
    				result.setStatus(1);
    				Trace.out("==== Result status reset to op_successful");
    				
    			} else {
    				result.setStatus(3);
    				Trace.out("==== Result status reset to vf_failed");
    			}    		
    	}
   		// The overall status is recomputed once from the rewritten node statuses.
   		resultSet.setStatus();
    	
    	// The result reflects collection, not matching; mismatches appear only as status 3.
    	return cmdStatus;
    }
	
    /**
     * Report the details of the check  
     * @param memRsltSet ResultSet Object which contains the operation results
     */
    public void report (ResultSet memRsltSet) {
        ReportUtil.blankln();
        ReportUtil.println(s_msgBundle.getMessage("1000",false,new String[] {
                                                                      CONSTRAINT_NAME}));
        ReportUtil.writeColHeaders(ReportUtil.NODENAME,
                                   ReportUtil.AVAILABLE,
                                   ReportUtil.REQUIRED,
                                   ReportUtil.COMMENT);
        Hashtable t = memRsltSet.getResultTable();
        // Rows follow Hashtable enumeration order, which is unspecified.
        Enumeration e = t.keys();
        while (e.hasMoreElements()) {
            String node = (String)e.nextElement();
            String reqd = Long.toString(m_reqMem);
            String avl, comment;
            Result result = (Result)t.get(node);
            if(result.getStatus() == 1) {
                avl = (String)result.getResultInfoSet().firstElement();
                comment = ReportUtil.PASSED;
            } else if (result.getStatus() == 3) {
                avl = (String)result.getResultInfoSet().firstElement();
                comment = ReportUtil.FAILED;
            } else { // check failed
                // Statuses other than 1 and 3 carry no value, so the row shows as unknown and
                // counts as failed.
                avl = ReportUtil.UNKNOWN;
                comment = ReportUtil.FAILED;
            }
            ReportUtil.writeRecord(node, ReportUtil.unitizeByte(avl),
                                   ReportUtil.unitizeByte(reqd), comment);
        }
        // Failing nodes are listed only when the overall status is not SUCCESSFUL.
        if (memRsltSet.getStatus() == ResultSet.SUCCESSFUL)
            ReportUtil.printResult(s_msgBundle.getMessage("1001",false,new String[] {
                                                                             CONSTRAINT_NAME}));
        else {
            ReportUtil.printResult(s_msgBundle.getMessage("1003",false,new String[] {
                                                                             CONSTRAINT_NAME}));
            ReportUtil.printErrorNodes(memRsltSet);
        }
    }

    /**
     * Used to report details of the compatibility check 
     * @param resultSet ResultSet resultSet instance of Result
     */
    public void reportCompatibility(ResultSet resultSet){
        /* print the result table then */
        ReportUtil.sureblankln();
        ReportUtil.sureprintln(s_msgBundle.getMessage("1005",false,new String[] {
                              CONSTRAINT_NAME}));
        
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

        // The closing message appears only when more than one node was reported.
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
        // Value stored by checkCompatibility, shown on every row as the reference.
        String reqd = Long.toString(m_reqMem);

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
                // Rows for nodes with status 2 show unknown and are counted as mismatched.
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
