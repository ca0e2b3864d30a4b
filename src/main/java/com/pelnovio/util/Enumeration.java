package com.pelnovio.util;

/**
 * Base of the type-safe enumerations. Each constant has an int value that is also its index into
 * the subclass's table of names.
 */
public abstract class Enumeration {
	private final int value;
	private final String[] names;
	private final String[] pluralNames;

	/**
	 * @param pluralNames
	 *            plural form of each name, or null when the names have none
	 */
	protected Enumeration(int value, String[] names, String[] pluralNames) {
		this.value = value;
		this.names = names;
		this.pluralNames = pluralNames;
	}

	/**
	 * Returns the index of the name in names, ignoring case, or -1 if it is not there (a null
	 * name included).
	 */
	public static int valueForName(String name, String[] names) {
		if (name != null) {
			for (int i = 0; i < names.length; i++) {
				if (name.equalsIgnoreCase(names[i]))
					return i;
			}
		}
		return -1;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return names[value];
	}

	/**
	 * Returns the plural name, or the name when there are no plural names.
	 */
	public String getPluralName() {
		return pluralNames == null ? getName() : pluralNames[value];
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass()
				&& ((Enumeration) o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return getName();
	}
}
