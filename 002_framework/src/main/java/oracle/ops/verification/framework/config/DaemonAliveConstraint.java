package oracle.ops.verification.framework.config;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.global.GlobalExecution;
import oracle.ops.verification.framework.report.ReportUtil;

/**
 * Covers DAEMON-ALIVE type of constraints.
 */
public class DaemonAliveConstraint extends Constraint implements PeerCompatible {
	private static String CONSTRAINT_NAME = s_msgBundle
			.getMessage("1051", false);

	private String m_reqDaemon;
	/**
	 * Starts at 2, which reports as UNKNOWN. checkCompatibility copies the refnode's status into
	 * it, and a refnode status of 2 returns before the copy.
	 */
	private int m_refStatus;

	/**
	 * A constraint built from fields stays invalid, so applyConstraint and checkCompatibility
	 * throw on it.
	 */
	public DaemonAliveConstraint(String quali, String fbaction, String val) {
		super("ALIVE", quali, fbaction);
		m_refStatus = 2;
		m_reqDaemon = val;

		setValid(false);
	}

	/**
	 * Creates the constraint from the available configuration information.
	 * The hashtable to be passed for constraint creation should conform to the following:
	 *  entry for key: "Type"
	 *  entry for key: "Qualifier"
	 *  entry for key: "FallbackAction"
	 *  entry for key: "KeyData", eg. daemon name
	 */
	public DaemonAliveConstraint(Hashtable ht)
			throws InvalidConstraintDataException {
		super("ALIVE");

		validate(ht);

		m_qualifier = (String) ht.get("Qualifier");
		m_fbAction = (String) ht.get("FallbackAction");
		m_reqDaemon = (String) ht.get("KeyData");
		m_refStatus = 2;

		setValid(true);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(getClass().getName());
		sb.append("[Qualifier: " + m_qualifier);
		sb.append(", FallbackAction: " + m_fbAction);
		sb.append(", Daemon: " + m_reqDaemon + "]");

		return sb.toString();
	}

	public void validate(Hashtable ht) throws InvalidConstraintDataException {
		super.validate(ht);

		if (!((String) ht.get("Type")).equals("ALIVE"))
			throw new InvalidConstraintDataException(
					"Constraint type does not match");

		String quali = (String) ht.get("Qualifier");
		// Unlike ArchitectureConstraint, COMPARE here still names a daemon. Both qualifiers need
		// KeyData and exactly four entries.
		if (quali.equals("ALIVE") || quali.equals("COMPARE")) {
			//
			//	expected data str: KeyData
			//
			if (!ht.containsKey("KeyData"))
				throw new InvalidConstraintDataException("Missing KeyData");

			int dsetlen = 4;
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

	/**
	 * Executes a standalone test operation as a global test.
	 */
	public boolean applyConstraint(String[] nodeList, ResultSet rset)
			throws InvalidConstraintDataException {
		if (!isValid())
			throw new InvalidConstraintDataException(
					"Can not apply invalid constraint");

		GlobalExecution globalExec = new GlobalExecution();

		return globalExec.checkDaemonLiveliness(nodeList, m_reqDaemon, rset);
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
		boolean cmdStatus = globalExec.checkDaemonLiveliness(nodeList,
				m_reqDaemon, resultSet);

		if (refNode == null || refNode.trim().length() == 0) {
			return cmdStatus;
		}

		Hashtable ht = resultSet.getResultTable();
		// Unlike ArchitectureConstraint, this returns without marking nodes or recomputing the
		// result set status.
		if (!ht.containsKey(refNode)) {
			Trace.out("==== ERROR: refnode data missing");
			return false;
		}

		//note execution error at refnode
		Result refResult = (Result) ht.get(refNode);
		if (refResult.getStatus() == 2) {
			Trace.out("==== ERROR: execution error at refnode");
			// Every node is marked 2, but the result set status is not recomputed here.
			resultSet.addResult(nodeList, ResultSet.FAILED);
			return false;
		}

		//the daemon status of the refnode becomes the reference data
		m_refStatus = refResult.getStatus();

		Trace.out("==== Reference data: " + refResult.getStatus());

		for (Enumeration enumeration = ht.keys(); enumeration
				.hasMoreElements();) {
			String node = (String) enumeration.nextElement();

			// The refnode always passes against itself.
			if (node.equals(refNode)) {
				((Result) ht.get(node)).setStatus(1);
				continue;
			}

			Result result = (Result) ht.get(node);

			if (result.getStatus() == 2) {
				continue;
			}

			Trace.out("==== Refdata:" + refResult.getStatus() + "Nodedata: "
					+ result.getStatus());
			// Nodes match when their liveness equals the refnode's. For example, with a refnode at
			// 3 (not alive), a node at 3 also becomes 1, so two stopped daemons count as matched.
			boolean compStatus = (refResult.getStatus() == result.getStatus());

			//
			//	Set Status for each comparison
			//
			if (compStatus) {
				result.setStatus(1);
				Trace.out("==== Result status reset to op_successful");
			} else {
				result.setStatus(3);
				Trace.out("==== Result status reset to vf_failed");

			}
		}

		// This returns the liveliness run status. The result set status is recomputed from the
		// compared node statuses.
		resultSet.setStatus();
		return cmdStatus;

	}

	/**
	 * Reports the result of a standalone test operation.
	 */
	public void report(ResultSet rsltSet) {
		ReportUtil.blankln();
		ReportUtil.println(s_msgBundle.getMessage("1012", false, new String[] {
				CONSTRAINT_NAME, m_reqDaemon }));
		ReportUtil.writeColHeaders(new String[] { ReportUtil.NODENAME,
				ReportUtil.DAEMON, ReportUtil.STATUS, ReportUtil.COMMENT });

		Result result;
		Hashtable ht = rsltSet.getResultTable();
		String node;
		String dmnStatus;
		String comment;

		for (Enumeration e = ht.keys(); e.hasMoreElements();) {
			node = (String) e.nextElement();
			result = (Result) ht.get(node);
			//node     daemon		status			remark
			if (result.getStatus() == 1) {
				dmnStatus = ReportUtil.ALIVE;
				comment = ReportUtil.PASSED;
			} else if (result.getStatus() == 3) {
				dmnStatus = ReportUtil.NOTALIVE;
				comment = ReportUtil.FAILED;
			} else {
				dmnStatus = ReportUtil.UNKNOWN;
				comment = ReportUtil.UNKNOWN;
			}

			ReportUtil.writeRecord(new String[] { node, m_reqDaemon, dmnStatus,
					comment });

		}

		if (rsltSet.getStatus() == ResultSet.SUCCESSFUL) {
			ReportUtil.printResult(s_msgBundle.getMessage("1002", false,
					new String[] { CONSTRAINT_NAME, m_reqDaemon }));
		} else {
			ReportUtil.printResult(s_msgBundle.getMessage("1004", false,
					new String[] { CONSTRAINT_NAME, m_reqDaemon }));
			ReportUtil.printErrorNodes(rsltSet);
		}
	}

	/**
	 * Reporting  of compatibility check responses
	 * 			Availability status of each node listed
	 */
	public void reportCompatibility(ResultSet resultSet) {
		ReportUtil.sureblankln();
		ReportUtil.sureprintln(s_msgBundle.getMessage("1006", false,
				new String[] { CONSTRAINT_NAME, m_reqDaemon }));

		ReportUtil.surewriteColHeaders(new String[] { ReportUtil.NODENAME,
				CONSTRAINT_NAME });

		Result result;
		String dmnStatus;
		String node;
		Hashtable t = resultSet.getResultTable();

		for (Enumeration e = t.keys(); e.hasMoreElements();) {
			node = (String) e.nextElement();
			result = (Result) t.get(node);

			if (result.getStatus() == 1) {
				dmnStatus = ReportUtil.ALIVE;

			} else if (result.getStatus() == 3) {
				dmnStatus = ReportUtil.NOTALIVE;

			} else {
				dmnStatus = ReportUtil.UNKNOWN;
			}

			ReportUtil.surewriteRecord(new String[] { node, dmnStatus });

		}

		//checking for a minimum of 2 nodes to print the statement below
		if (t.size() > 1) {
			ReportUtil.sureprintln(s_msgBundle.getMessage("1008", false,
					new String[] { CONSTRAINT_NAME, m_reqDaemon }));
		}
	}

	/**
	 * Reporting  of compatibility check responses against a refnode
	 * 			Compatibility of availability of each node against the refnode listed
	 * Availability data from each node is compared against the refnode and report is generated based on each pair
	 * @param refNode The refnode is left out of the listed records
	 * @param resultSet The nodes' result set
	 */
	public void reportCompatibility(String refNode, ResultSet resultSet) {
		ReportUtil.sureblankln();
		ReportUtil.sureprintln(s_msgBundle.getMessage("1010", false,
				new String[] { CONSTRAINT_NAME, m_reqDaemon, refNode }));

		ReportUtil.surewriteColHeaders(new String[] { ReportUtil.NODENAME,
				ReportUtil.STATUS, ReportUtil.REF_STATUS, ReportUtil.COMMENT });

		Result result;
		String dmnStatus;
		String node;
		String cmt;
		String refStatus;
		Hashtable t = resultSet.getResultTable();
		String oppRefStat;

		// After a comparison, a node's status means "same as the refnode" (1) or "opposite" (3),
		// not liveness. The displayed status is derived from m_refStatus. For example, with a
		// refnode at 3, a node at 1 shows NOTALIVE and a node at 3 shows ALIVE.
		if (m_refStatus == 1) {
			refStatus = ReportUtil.ALIVE;
			oppRefStat = ReportUtil.NOTALIVE;
		} else if (m_refStatus == 3) {
			refStatus = ReportUtil.NOTALIVE;
			oppRefStat = ReportUtil.ALIVE;
		} else {
			refStatus = ReportUtil.UNKNOWN;
			oppRefStat = ReportUtil.UNKNOWN;
		}

		for (Enumeration e = t.keys(); e.hasMoreElements();) {
			node = (String) e.nextElement();

			if (node.equals(refNode)) {
				continue;
			}

			result = (Result) t.get(node);
			if (result.getStatus() == 1) {
				dmnStatus = refStatus;
				cmt = ReportUtil.MATCHED;
			} else if (result.getStatus() == 3) {
				dmnStatus = oppRefStat;
				cmt = ReportUtil.MISMATCHED;
			} else {
				// Nodes that failed to execute show UNKNOWN and count as mismatched.
				dmnStatus = ReportUtil.UNKNOWN;
				cmt = ReportUtil.MISMATCHED;
			}
			ReportUtil.surewriteRecord(new String[] { node, dmnStatus,
					refStatus, cmt });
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
