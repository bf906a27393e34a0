// Stands in for the novelty framework, which cannot be had: only the members SINF NF-e uses.
package novelty.datacontrol.enumerator;

public enum DataTypeEnum {
	dcString, dcInteger, dcLong, dcBigDecimal, dcDate, dcBoolean
}
