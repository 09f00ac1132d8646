/*
 * Contract for table classes that supply the SQL statements which create their table.
 */
package com.renvetro.wireless_sync.platform.database;

public interface BaseTable {
	public String[] getOnCreateCmd();
}
