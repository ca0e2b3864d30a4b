package com.pelnovio.util.calendar;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A set of whole numbers, such as days of the month (negative ones count from the end). Its
 * string form lists the numbers in order, separated by commas, e.g. "-1,1,15".
 */
abstract class NumberSet implements Cloneable {
	private TreeSet numbers = new TreeSet();

	/**
	 * Parses the form written by toString; an empty string gives an empty set.
	 */
	NumberSet(String s) {
		for (StringTokenizer st = new StringTokenizer(s, ", "); st.hasMoreTokens();)
			numbers.add(Integer.valueOf(st.nextToken()));
	}

	public Object clone() {
		try {
			NumberSet copy = (NumberSet) super.clone();
			copy.numbers = new TreeSet(numbers);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass()
				&& ((NumberSet) o).numbers.equals(numbers);
	}

	public int hashCode() {
		return numbers.hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Iterator it = numbers.iterator(); it.hasNext();)
			sb.append(sb.length() == 0 ? "" : ",").append(it.next());
		return sb.toString();
	}
}
