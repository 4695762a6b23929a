/*
 * Checks node architecture in two modes. EQUAL compares each node against a fixed value from
 * configuration. COMPARE compares the nodes with one another. The Hashtable constructor validates
 * the table before reading Qualifier, FallbackAction and, for EQUAL, the first RefData element;
 * only objects built this way are marked valid. checkCompatibility runs the architecture check
 * and, given a reference node, adopts that node's architecture as m_reqArch and rewrites each
 * other node's status to 1 (match) or 3 (mismatch). The report methods read those statuses back,
 * so they must run after the check that filled the result set.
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

public class ArchitectureConstraint extends Constraint implements
		PeerCompatible {
	/**
	 * Display name from the message bundle, used in every report heading and verdict.
	 */
	private static String CONSTRAINT_NAME = s_msgBundle.getMessage("1050",
			false);

	/**
	 * Set from RefData for EQUAL. For COMPARE it stays null until checkCompatibility with a
	 * reference node copies in that node's value.
	 */
	private String m_reqArch;

	public ArchitectureConstraint(String quali, String fbaction, String val) {
		super("ARCHITECTURE", quali, fbaction);

		m_reqArch = val;

		// Left invalid, so applyConstraint and checkCompatibility throw for objects built this
		// way.
		setValid(false);
	}

	public ArchitectureConstraint(Hashtable ht)
			throws InvalidConstraintDataException {
		super("ARCHITECTURE");

		validate(ht);

		m_qualifier = (String) ht.get("Qualifier");
		m_fbAction = (String) ht.get("FallbackAction");

		// Only non-COMPARE tables, which validate has limited to EQUAL, carry RefData; its first
		// element is the required architecture.
		if (!m_qualifier.equals("COMPARE")) {
			Vector rdVec = (Vector) ht.get("RefData");
			m_reqArch = (String) rdVec.firstElement();
		}

		setValid(true);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append("[Qualifier: " + m_qualifier);
		sb.append(", FallbackAction: " + m_fbAction);
		sb.append(", Architecture reqd: " + m_reqArch + "]");

		return sb.toString();
	}

	public void validate(Hashtable ht) throws InvalidConstraintDataException {
		super.validate(ht);

		if (!((String) ht.get("Type")).equals("ARCHITECTURE"))
			throw new InvalidConstraintDataException(
					"Constraint type does not match");

		String quali = (String) ht.get("Qualifier");
		int dsetlen = 0;

		if (quali.equals("EQUAL")) {
			if (!ht.containsKey("RefData"))
				throw new InvalidConstraintDataException("Missing RefData");

			dsetlen = 4;
			// EQUAL needs RefData and exactly four entries in all, so a table with a fifth key
			// fails with "EXPECTED: 4, FOUND: 5".
			if (ht.size() != dsetlen) {
				String errtxt = "Invalid data set for " + getClass().getName()
						+ ". EXPECTED: " + dsetlen + ", FOUND: " + ht.size();
				throw new InvalidConstraintDataException(errtxt);
			}

		}

		else if (quali.equals("COMPARE")) {
			//expected data strs: type, qualifier, fail_action

			dsetlen = 3;
			// COMPARE needs exactly three entries, so a table that also carries RefData is
			// rejected.
			if (ht.size() != dsetlen) {
				String errtxt = "Invalid data set for " + getClass().getName()
						+ ". EXPECTED: " + dsetlen + ", FOUND: " + ht.size();
				throw new InvalidConstraintDataException(errtxt);
			}

		} else {
			throw new InvalidConstraintDataException("Qualifier '" + quali
					+ "' is not supported for " + getClass().getName());
		}
	}

	public boolean applyConstraint(String[] nodeList, ResultSet rset)
			throws InvalidConstraintDataException {
		if (!isValid())
			throw new InvalidConstraintDataException(
					"Can not apply invalid constraint");

		GlobalExecution globalExec = new GlobalExecution();

		// Checks every node against the configured architecture.
		return globalExec.checkArchitecture(nodeList, m_reqArch, rset);
	}

	/**
	 * Check compatibility with peer systems
	 * @param nodeList The nodes to check
	 * @param refNode  If this str is set, each node is compared against this node.
	 * @param resultSet The nodes' result set
	 * @return  T/F
	 * @throws InvalidConstraintDataException
	 */
	public boolean checkCompatibility(String[] nodeList, String refNode,
			ResultSet resultSet) throws InvalidConstraintDataException {
		Trace.out("Checking compatibility:" + this);
		if (!isValid())
			throw new InvalidConstraintDataException(
					"Invalid constraint. Compatibility check can not proceed");

		GlobalExecution globalExec = new GlobalExecution();
		// Runs with an empty requirement. When a reference node is given, the comparison below
		// overwrites the statuses this run leaves on every node except those with status 2.
		boolean cmdStatus = globalExec.checkArchitecture(nodeList, "",
				resultSet);

		// Without a reference node, the run's outcome is returned as is.
		if (refNode == null || refNode.trim().length() == 0) {
			return cmdStatus;
		}

		Hashtable ht = resultSet.getResultTable();
		// If the reference node produced no entry, every listed node is marked failed and the set
		// status is recomputed.
		if (!ht.containsKey(refNode)) {
			Trace.out("==== ERROR: refnode data missing");
			resultSet.addResult(nodeList, ResultSet.FAILED);
			resultSet.setStatus();
			return false;
		}

		//note execution error at refnode
		Result refResult = (Result) ht.get(refNode);
		// An execution failure (status 2) at the reference node fails the whole set the same way.
		if (refResult.getStatus() == 2) {
			Trace.out("==== ERROR: execution error at refnode");
			resultSet.addResult(nodeList, ResultSet.FAILED);
			resultSet.setStatus();
			return false;
		}

		//the architecture of the refnode becomes the reference data
		m_reqArch = (String) refResult.getResultInfoSet().firstElement();
		Trace.out("==== Reference data: " + m_reqArch);

		String data;
		for (Enumeration enumeration = ht.keys(); enumeration
				.hasMoreElements();) {
			String node = (String) enumeration.nextElement();

			if (node.equals(refNode)) {
				Result result = (Result) ht.get(node);
				// The reference node always counts as matching itself.
				result.setStatus(1);
			}

			else {
				Result result = (Result) ht.get(node);
				// Nodes with status 2 keep it and are left out of the comparison.
				if (result.getStatus() == 2) {
					continue;
				}

				data = (String) result.getResultInfoSet().firstElement();
				Trace.out("==== Refdata:" + m_reqArch + "Nodedata: " + data);
				// Exact, case-sensitive match. With a reference of "x86_64", a node reporting
				// "x86_64" gets status 1 and one reporting "i686" gets status 3.
				boolean compStatus = data.equals(m_reqArch);

				if (compStatus) {

					result.setStatus(1);
					Trace.out("==== Result status reset to op_successful");
				} else {
					result.setStatus(3);
					Trace.out("==== Result status reset to vf_failed");

				}
			}
		}

		// Recomputes the overall status from the per-node statuses just written.
		resultSet.setStatus();

		// Returns the run's outcome, not the comparison's; mismatches show only in the result set
		// status.
		return cmdStatus;

	}

	/**
	 * Reporting on individual node basis
	 */
	public void report(ResultSet resultSet) {
		ReportUtil.blankln();
		ReportUtil.println(s_msgBundle.getMessage("1000", false,
				new String[] { CONSTRAINT_NAME }));
		ReportUtil.writeColHeaders(new String[] { ReportUtil.NODENAME,
				ReportUtil.AVAILABLE, ReportUtil.REQUIRED, ReportUtil.COMMENT });

		Result result;
		String node;
		Hashtable t = resultSet.getResultTable();
		// Hashtable enumeration has no fixed order, so the rows can appear in any order.
		for (Enumeration e = t.keys(); e.hasMoreElements();) {
			node = (String) e.nextElement();
			result = (Result) t.get(node);
			//node     available          required     remark
			if (result.getStatus() == 1) {
				ReportUtil.writeRecord(new String[] {
						node,
						(String) result.getResultInfoSet().firstElement(),
						m_reqArch, ReportUtil.PASSED });
			} else if (result.getStatus() == 3) {
				ReportUtil.writeRecord(new String[] {
						node,
						(String) result.getResultInfoSet().firstElement(),
						m_reqArch, ReportUtil.FAILED });
			} else {
				ReportUtil.writeRecord(new String[] { node, ReportUtil.UNKNOWN,
						m_reqArch, ReportUtil.FAILED });
			}

		}

		// The overall verdict comes from the set status; on failure the failing nodes are also
		// listed.
		if (resultSet.getStatus() == ResultSet.SUCCESSFUL) {
			ReportUtil.printResult(s_msgBundle.getMessage("1001", false,
					new String[] { CONSTRAINT_NAME }));
		} else {
			ReportUtil.printResult(s_msgBundle.getMessage("1003", false,
					new String[] { CONSTRAINT_NAME }));

			ReportUtil.printErrorNodes(resultSet);
		}
	}

	/**
	 * Reporting  of compatibility check responses
	 * 			Architecture of each node listed
	 */
	public void reportCompatibility(ResultSet resultSet) {
		ReportUtil.sureblankln();
		ReportUtil.sureprintln(s_msgBundle.getMessage("1005", false,
				new String[] { CONSTRAINT_NAME }));

		ReportUtil.surewriteColHeaders(new String[] { ReportUtil.NODENAME,
				CONSTRAINT_NAME });

		Result result;
		String avl;
		String node;
		Hashtable t = resultSet.getResultTable();
		for (Enumeration e = t.keys(); e.hasMoreElements();) {
			node = (String) e.nextElement();
			result = (Result) t.get(node);

			// Statuses 1 and 3 both show the reported architecture; any other status shows
			// unknown.
			if (result.getStatus() == 1) {
				avl = (String) result.getResultInfoSet().firstElement();
			} else if (result.getStatus() == 3) {
				avl = (String) result.getResultInfoSet().firstElement();
			} else {
				avl = ReportUtil.UNKNOWN;
			}

			ReportUtil.surewriteRecord(new String[] { node, avl });

		}

		//	checking for a minimum of 2 nodes to print the statement below
		if (t.size() > 1) {
			ReportUtil.sureprintln(s_msgBundle.getMessage("1007", false,
					new String[] { CONSTRAINT_NAME }));
		}

	}

	/**
	 * Reporting  of compatibility check responses against a refnode
	 * 			Compatibility of architecture of each node against the refnode listed
	 * Architecture data from each node is compared against the refnode and report is generated based on each pair
	 * @param refNode The refnode is left out of the listed records
	 * @param resultSet The nodes' result set
	 */
	public void reportCompatibility(String refNode, ResultSet resultSet) {
		ReportUtil.sureblankln();
		ReportUtil.sureprintln(s_msgBundle.getMessage("1009", false,
				new String[] { CONSTRAINT_NAME, refNode }));

		ReportUtil.surewriteColHeaders(new String[] { ReportUtil.NODENAME,
				ReportUtil.AVAILABLE, ReportUtil.REF_STATUS,
				ReportUtil.COMMENT });

		Result result;
		String avl;
		String node;
		String cmt;

		Hashtable t = resultSet.getResultTable();
		// Relies on checkCompatibility having run with this refNode to set m_reqArch. Otherwise
		// the column shows the EQUAL value or null.
		String reqd = m_reqArch;

		for (Enumeration e = t.keys(); e.hasMoreElements();) {
			node = (String) e.nextElement();
			// The reference node is left out of its own comparison table.
			if (node.equals(refNode)) {
				continue;
			}

			result = (Result) t.get(node);
			if (result.getStatus() == 1) {
				avl = (String) result.getResultInfoSet().firstElement();
				cmt = ReportUtil.MATCHED;
			} else if (result.getStatus() == 3) {
				avl = (String) result.getResultInfoSet().firstElement();
				cmt = ReportUtil.MISMATCHED;
			} else {
				// Nodes with any other status, such as execution failures, are listed as
				// mismatched.
				avl = ReportUtil.UNKNOWN;
				cmt = ReportUtil.MISMATCHED;
			}
			ReportUtil.surewriteRecord(new String[] { node, avl, reqd, cmt });
		}

		//reporting output of compatibility test operation
		if (resultSet.getStatus() == ResultSet.SUCCESSFUL) {
			ReportUtil.sureprintln(s_msgBundle.getMessage("1001", false,
					new String[] { CONSTRAINT_NAME }));
		} else {
			ReportUtil.sureprintln(s_msgBundle.getMessage("1003", false,
					new String[] { CONSTRAINT_NAME }));
		}
	}

}
