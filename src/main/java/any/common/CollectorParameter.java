package any.common;

import com.ibm.jac.CollectorV2;

/**
 * Description of a collector parameter: its name, how many values it takes and the value used
 * when the host hands none.
 */
public class CollectorParameter {

	private final String name;

	private final int minValues;

	private final int maxValues;

	private final String defaultValue;

	/**
	 * @param name - parameter name.
	 * @param collector - collector's instance the parameter belongs to; not kept.
	 * @param type - type code of the values, 0 for text; values are read back as text.
	 * @param minValues - least number of values.
	 * @param maxValues - largest number of values.
	 * @param defaultValue - value used when the host hands none.
	 */
	public CollectorParameter(String name, CollectorV2 collector, int type, int minValues, int maxValues,
			String defaultValue) {
		this.name = name;
		this.minValues = minValues;
		this.maxValues = maxValues;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public int getMinValues() {
		return minValues;
	}

	public int getMaxValues() {
		return maxValues;
	}

	public String getDefaultValue() {
		return defaultValue;
	}
}
