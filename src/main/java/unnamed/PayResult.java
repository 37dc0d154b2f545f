package unnamed;

/**
 * The result string that the Alipay SDK's pay() returns, in the form
 * "resultStatus={9000};memo={...};result={...}". parseResult() picks the status out of it; 9000
 * is paid, 6001 cancelled by the user, 7001 failed in the web payment.
 */
public class PayResult {

	private String rawResult;
	private String resultStatus = "";

	public PayResult(String rawResult) {
		this.rawResult = rawResult;
	}

	public void parseResult() {
		// With no raw string, the status stays "".
		if (rawResult == null) {
			return;
		}
		// Only a part starting with "resultStatus=" is kept; a later one replaces an earlier one.
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus=")) {
				resultStatus = unbrace(part.substring("resultStatus=".length()));
			}
		}
	}

	/** The status without its braces, e.g. "9000"; "" if the string holds none. */
	public String getResultStatus() {
		return resultStatus;
	}

	private static String unbrace(String value) {
		// Braces are removed only when both are present.
		if (value.startsWith("{") && value.endsWith("}")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
