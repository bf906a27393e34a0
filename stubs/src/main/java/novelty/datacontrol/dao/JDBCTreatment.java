// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.datacontrol.dao;

/** Hook for table/treatment registration; SINF NF-e registers nothing. */
public abstract class JDBCTreatment {

	protected abstract void onAddTables();

	protected abstract void onAddTreatments();
}
