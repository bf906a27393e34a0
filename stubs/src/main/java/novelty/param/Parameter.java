// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.param;

public class Parameter {

	private static volatile boolean showSQLConsole;

	public static void setShowSQLConsole(boolean show) { showSQLConsole = show; }
	public static boolean isShowSQLConsole() { return showSQLConsole; }
}
