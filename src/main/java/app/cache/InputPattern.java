/*
 * Pairs each accepted input kind with a regex and a maximum length.
 */
package app.cache;

public enum InputPattern {
	INTEGER("[0-9]+", 12), HEX("[0-9A-Fa-f]+", 10), FLOAT("[0-9\\.]+",15), S_INTEGER("[0-9\\-]+", 13);
	
	public final String regex;
	public final int maxLength;
	private InputPattern(String regex, int maxLength) {
		this.regex = regex;
		this.maxLength = maxLength;
	}
	
	/**
	 * Maps 1, 2 and 3 to HEX, FLOAT and S_INTEGER; any other value gives INTEGER.
	 */
	public static InputPattern valueOfInt(int value) {
		switch(value) {
		case 1:
			return HEX;
		case 2:
			return FLOAT;
		case 3:
			return S_INTEGER;
		}
		return INTEGER;
	}
}
