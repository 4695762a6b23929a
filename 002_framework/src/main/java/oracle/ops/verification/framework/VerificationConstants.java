/*
 * Gives implementing classes the platform's line and file separators.
 */
package oracle.ops.verification.framework;

public interface VerificationConstants
{
    String LSEP = System.getProperty("line.separator");
    String FILE_SEPARATOR = System.getProperty("file.separator");
    String FSEP = FILE_SEPARATOR;
}
