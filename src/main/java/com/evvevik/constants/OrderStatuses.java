/*
 * Checks a status string against a fixed set of seven order status names, which is filled once
 * when the class loads.
 */
package com.evvevik.constants;

import java.util.HashSet;

public final class OrderStatuses {	
	private static final HashSet<String> knownStatuses;

	static {
		knownStatuses = new HashSet<String>();
		knownStatuses.add("Cancel");
		knownStatuses.add("Filled");
		knownStatuses.add("Host Reg");
		knownStatuses.add("Modify");
		knownStatuses.add("New");
		knownStatuses.add("Partially Filled");
		knownStatuses.add("Reject New");
	}

	/**
	 * Matching is exact and case-sensitive, and null returns false.
	 */
	public static boolean isKnownStatus(String status){
		return knownStatuses.contains(status);
	}
}
