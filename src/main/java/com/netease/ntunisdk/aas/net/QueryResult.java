/*
 * Query reply holding aas_guide and age_range; getPrefs returns 1 when status is 4, else aasGuide.
 */
package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.antiaddiction.GameEventStore;

public final class QueryResult extends GameEventStore {
	public int aasGuide;
	public int ageRange;

	public final int getPrefs() {
		if (eventStatus == 4) {
			return 1;
		}
		return aasGuide;
	}
}
