/*
 * Callback pair that takes string-keyed checked states and reports integer-keyed checked items.
 */
package com.evvevik.centaline.accountpage.listener;

import java.util.HashMap;

public interface CheckedStateListener {
	
	void setCheckedStates(HashMap<String, Boolean> ids);
	
	HashMap<Integer, Boolean> getCheckedItems();
}
