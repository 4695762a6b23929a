/*
 * Runs ocrcheck on one node through the inherited command execution and turns its output into a
 * table of registry details. The constructor fixes the arguments to the -runexe flag and the
 * ocrcheck binary under the CRS home's bin directory, so execute needs no further setup. execute
 * checks three layers in order: the inherited run, the exec result parsed from the joined output,
 * and a verification result code of "0". At the first failure it sets status 2 and returns false.
 * On success it stores a Hashtable holding whichever of Version, TotalSpace and ID were found,
 * plus Integrity, and sets status 1.
 */
package oracle.ops.verification.framework.command;

import java.util.Hashtable;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.VerificationConstants;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.util.VerificationUtil;

public class CheckOCRIntegrityCommand extends VerificationCommand {

	/**
	 * Flag placed ahead of the executable path as the first argument.
	 */
	private static String m_arg1 = "-runexe";

	public CheckOCRIntegrityCommand(String nodeName) {
		super(nodeName, null, null);

		String[] args = new String[2];
		args[0] = m_arg1;
		args[1] = VerificationUtil.getCRSHome()
				+ VerificationConstants.FILE_SEPARATOR + "bin"
				+ VerificationConstants.FILE_SEPARATOR + "ocrcheck";
		//adding args
		super.setArgs(args);
	}

	/**
	 * Runs ocrcheck on the node and collects the OCR details
	 */
	public boolean execute() {
		String node = getNodeName();
		Trace
				.out("CheckOCRIntegrityCommand::Inside execute() "
						+ Thread.currentThread().getName());

		// Every failure path below writes its trace and error text to this same Result and sets
		// status 2 before returning false.
		boolean bResult = super.execute();
		Result result = getResult();
		if (!bResult) {
			String trcTxt = "super.execute() failed for CheckOCRIntegrityCommand...";
			Trace.out(trcTxt);
			result.addTraceInfo(trcTxt);
			result.addErrorInfo("CheckOCRIntegrity failed");
			result.setStatus(2);
			return false;
		}

		String[] resultString = getCommandResult().getResultString();

		//formatting
		String exectaskFmtdStr = VerificationUtil.strArr2List(resultString,
				"\n");

		//checking for success/failure in carrying out the verification independent running of "ocrcheck"
		if (!VerificationUtil.fetchExecResult(exectaskFmtdStr)) {
			result.addTraceInfo("Exectask execution result failed");
			result.addErrorInfo("CheckOCRIntegrity using ocrcheck failed");
			result.setStatus(2);
			return false;
		}
		String exectaskVerfRes = VerificationUtil
				.fetchVerificationResult(exectaskFmtdStr);
		// Any code other than "0" (compared ignoring case) counts as failed verification; the
		// verification value is then added as the node's error message, but only when it is
		// non-empty.
		if (!exectaskVerfRes.equalsIgnoreCase("0")) {
			String errTxt = VerificationUtil
					.fetchVerificationValue(exectaskFmtdStr);
			Trace.out("Exectask verification result('" + exectaskVerfRes
					+ "') failed");
			result.addTraceInfo("Exectask verification result('"
					+ exectaskVerfRes + "') failed");
			result.addErrorInfo("CheckOCRIntegrity using ocrcheck failed");
			if (errTxt != null && errTxt.length() != 0) {
				Trace.out("ERROR MESSAGE from node '" + node + "'>> " + errTxt);
				result.addErrorInfo("ERROR MESSAGE from node '" + node
						+ "'>> " + errTxt);
			}
			result.setStatus(2);
			return false;
		}

		//checking what ocrcheck reports
		String ocrInfoOutput = VerificationUtil
				.fetchVerificationValue(exectaskFmtdStr);
		// Empty output sets status 2 without returning here, so control falls through to the final
		// return false.
		if (ocrInfoOutput == null || ocrInfoOutput.length() == 0) {
			Trace.out("NO OUTPUT FROM 'ocrcheck' run on node '" + node + "'");
			result.addErrorInfo("NO OUTPUT FROM 'ocrcheck' run on node '"
					+ node + "'");
			result.setStatus(2);
		} else { // extracting the ocrcheck results
			Hashtable ocrDetails = new Hashtable();
			String[] ocrInfoArr = ocrInfoOutput.split("\n");
			String ocrInfoLine;
			String itemName;
			String itemVal;
			String[] strKeyVal;
			boolean ocrIntegrity = false;

			for (int i = 0; i < ocrInfoArr.length; i++) {
				ocrInfoLine = ocrInfoArr[i];
				strKeyVal = ocrInfoLine.split(":");

				// Only lines that split into exactly two parts are read as pairs, e.g. "Version :
				// 2" gives "Version" and "2". A value holding another colon gives three parts and
				// the line is ignored. "Version :" gives one part, because split drops trailing
				// empty strings.
				if (strKeyVal.length == 2) { //ocrcheck verbose output has key-value pairs delimited by ":"; each one is in a separate line
					itemName = strKeyVal[0].trim();
					itemVal = strKeyVal[1].trim();

					if (itemName.equals("Version")) {
						ocrDetails.put("Version", itemVal);
					} else if (itemName.matches("Total space.*")) {
						ocrDetails.put("TotalSpace", itemVal);
					} else if (itemName.matches("ID.*")) {
						ocrDetails.put("ID", itemVal);
					}

				} else { //ocrcheck output also indicates whether or not the integrity test succeeded
					// Integrity is set only by this exact sentence on a line that did not split
					// into two parts; if it never appears, for example in truncated output,
					// Integrity is stored as "False".
					if (ocrInfoLine.trim().equals(
							"Cluster registry integrity check succeeded")) ocrIntegrity = true;
				}
			}

			if (ocrIntegrity)
				ocrDetails.put("Integrity", "True");
			else
				ocrDetails.put("Integrity", "False");

			result.addResultInfo(ocrDetails);
			result.setStatus(1);

			return true;
		}

		return false;
	}
}
