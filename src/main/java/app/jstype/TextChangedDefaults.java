/*
 * Maps tags of the form "[object X]" to one of eight type constants, each holding both the full
 * bracketed tag and the bare type name.
 */
package app.jstype;

import androidx.annotation.NonNull;

public enum TextChangedDefaults {

	STRING("String"),
	OBJECT("Object"),
	ARRAY("Array"),
	NUMBER("Number"),
	FUNCTION("Function"),
	NULL("Null"),
	UNDEFINED("Undefined"),
	BOOLEAN("Boolean");

	private String name = "";
	private String simpleName = "";

	TextChangedDefaults(String simpleName) {
		this.simpleName = simpleName;
		this.name = "[object " + simpleName + "]";
	}

	// Unrecognised type tags fall back to OBJECT
	public static TextChangedDefaults typeOfName(String typeName) {
		for (TextChangedDefaults type : TextChangedDefaults.values()) {
			// Matching is exact and case-sensitive against the full tag, so "[object String]"
			// gives STRING but "String" or null gives OBJECT.
			if (type.name.equals(typeName)) {
				return type;
			}
		}
		return TextChangedDefaults.OBJECT;
	}

	public String getName() {
		return this.name;
	}

	public String getSimpleName() {
		return this.simpleName;
	}

	@Override
	@NonNull
	public String toString() {
		return this.name;
	}

}
