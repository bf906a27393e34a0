/*
 * Subclass of the library JDBCTreatment whose two hooks add no tables or treatments.
 */
package br.com.prisanor.sinfnfe.dao.base;

public class JDBCTreatment extends novelty.datacontrol.dao.JDBCTreatment {

	@Override
	protected void onAddTables() {
	}

	@Override
	protected void onAddTreatments() {
	}
}
