package any.utils.CIT;

import any.common.ParameterParser;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Class used for evaluating Windows specific variables and expressions in paths. 
 *
 */
public class WindowsPathEvaluator {
	
	/**
	 * Path provided to this evaluator. 
	 */
	private String path;
	
	/**
	 * Path evaluated from the path provided to the constructor. 
	 */
    private String evaluatedPath;
    
    /**
     * Constructs a WindowsPathEvaluator object for evaluating variables of some path.
     *
     * @param path
     *            a path to evaluate.
     */
    public WindowsPathEvaluator(String path) {
    	if (path == null) {
    		throw new IllegalArgumentException("Argument is null.");
    	}
        this.path = path;
    }

    /**
     * Evaluates the path with respect to existing environment
     *
     * @return
     *         evaluated path.
     */
    public String evaluatePath() {
    	
    	// The result is cached, so later environment changes are not seen by this instance.
    	if (evaluatedPath != null) return evaluatedPath;
    	
    	Properties envVariables = ParameterParser.getEnvVariables();
    	StringBuffer evaluatedPathBuffer = new StringBuffer();
    	// Delimiters come back as tokens, so each '%' toggles variable mode: "%WINDIR%\cit" yields
    	// the WINDIR value followed by "\cit".
    	StringTokenizer st = new StringTokenizer(path, "%", true);
    	boolean weHaveOpenedVariable = false;
    	while (st.hasMoreTokens()) {
    		String token = st.nextToken();
    		if (token.equals("%")) {
    			if (weHaveOpenedVariable) {
    				weHaveOpenedVariable = false;
    			} else {
    				weHaveOpenedVariable = true;
    			}
    		} else { // not '%' sign
    			// An undefined variable stays as its reference, e.g. "%NOSUCH%".
    			// An unclosed '%' treats the remaining text as a variable name.
    			if (weHaveOpenedVariable) {
    				// append properties's value
    				evaluatedPathBuffer.append(envVariables.getProperty(token, "%" + token + "%"));
    			} else {
    				// append literal text
    				evaluatedPathBuffer.append(token);
    			}
    		}
    	}
    	evaluatedPath = evaluatedPathBuffer.toString();
    	return evaluatedPath;
    }
    
    /**
     * @return path provided to this evaluator.
     */
    public String getSourcePath() {
    	return path;
    }
}
