// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.datacontrol.dao;

import novelty.datacontrol.enumerator.DataTypeEnum;

/** Property <-> column <-> type. A read-only (virtual) field is read from SELECTs but never written. */
public class DataFieldMap {

	private final String property, column;
	private final DataTypeEnum type;
	private final boolean readOnly;

	public DataFieldMap(String property, String column, DataTypeEnum type) {
		this(property, column, type, false);
	}

	public DataFieldMap(String property, String column, DataTypeEnum type, boolean readOnly) {
		this.property = property;
		this.column = column;
		this.type = type;
		this.readOnly = readOnly;
	}

	public String getProperty() { return property; }
	public String getColumn() { return column; }
	public DataTypeEnum getType() { return type; }
	public boolean isReadOnly() { return readOnly; }
}
