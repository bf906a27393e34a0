// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.datacontrol.dao;

import novelty.datacontrol.enumerator.DataTypeEnum;

/** Self-configuring map: the fields come from configureMap(), which always maps id to column ID. */
public abstract class BasicPojoMap extends DataMap {

	private boolean configured;

	@Override
	protected abstract Class getPojoClass();

	protected void configureMap() {
		addField(new DataFieldMap("id", "ID", DataTypeEnum.dcLong));
	}

	@Override
	synchronized void prepare() {
		if (!configured) {
			configured = true;
			configureMap();
		}
	}
}
