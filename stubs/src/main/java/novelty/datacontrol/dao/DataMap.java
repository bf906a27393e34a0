// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.datacontrol.dao;

import java.util.ArrayList;
import java.util.List;

/** Maps the columns of a query onto the properties of a POJO class. */
public class DataMap {

	private final List<DataFieldMap> fields = new ArrayList<>();
	private Class pojoClass;

	public void setPojoClass(Class pojoClass) {
		this.pojoClass = pojoClass;
	}

	protected Class getPojoClass() {
		return pojoClass;
	}

	public void addField(DataFieldMap field) {
		fields.add(field);
	}

	/** Hook run before the fields are read (BasicPojoMap configures itself here). */
	void prepare() {
	}

	List<DataFieldMap> fields() {
		prepare();
		return fields;
	}

	Class pojoClass() {
		prepare();
		return getPojoClass();
	}
}
