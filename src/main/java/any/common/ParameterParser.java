package any.common;

import com.ibm.jac.CollectorV2;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the parameter values that the host handed to a collector.
 */
public class ParameterParser {

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	private final CollectorV2 collector;

	/**
	 * @param collector - collector's instance whose parameter values are read.
	 */
	public ParameterParser(CollectorV2 collector) {
		this.collector = collector;
	}

	/**
	 * Gives each parameter's values as the host handed them, or its default alone when none.
	 *
	 * @param parameters - the parameters to read.
	 * @return values by parameter name.
	 * @throws CollectorException when the number of values falls outside a parameter's bounds.
	 */
	public Map<String, Vector> parseParameters(CollectorParameter[] parameters) throws CollectorException {
		Map<String, Vector> parsedParameters = new HashMap<String, Vector>();
		for (CollectorParameter parameter : parameters) {
			Vector values = collector.getParameterValues(parameter.getName());
			if (values == null || values.isEmpty()) {
				values = new Vector();
				values.addElement(parameter.getDefaultValue());
			}
			if (values.size() < parameter.getMinValues() || values.size() > parameter.getMaxValues()) {
				throw new CollectorException("HCVHC0010E", COMMON_MESSAGE_CATALOG,
						"The {0} parameter takes from {1} to {2} values, but {3} were given.",
						new Object[] { parameter.getName(), parameter.getMinValues(), parameter.getMaxValues(), values.size() });
			}
			parsedParameters.put(parameter.getName(), values);
		}
		return parsedParameters;
	}

	/**
	 * @return the environment variables of this process.
	 */
	public static Properties getEnvVariables() {
		Properties envVariables = new Properties();
		envVariables.putAll(System.getenv());
		return envVariables;
	}
}
