/*
 * Called when an execution on an SModel begins and again when it ends.
 */
package dorlavik.table;

public interface ExecListener {
	public void execBegin(SModel model);
	public void execEnd(SModel model);
}
