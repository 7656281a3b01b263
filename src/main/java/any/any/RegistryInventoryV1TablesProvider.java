/*
 * Defines the schemas of three output tables and hands them out as empty CollectorTable objects.
 * TABLENAME and TABLE_DEFINITION are parallel arrays: entry i of each names and describes the same
 * table, so the two must be edited together. getTables builds new tables from these constants on
 * every call.
 */
package any.any;

import any.utils.CIT.TablesProvider;

import com.ibm.jac.CollectorV2.CollectorTable;

import java.sql.Types;

public final class RegistryInventoryV1TablesProvider implements
		TablesProvider {
	private static final String[] TABLENAME = new String[] {
			"CIT_REG_INST_PROD_V1",
			"CIT_REG_INST_PATHS_V1",
            "CIT_REG_INST_PATCHES_V1"};

	/**
	 * Holds one row of columns per table, in the order the columns are added; the rows hold eight,
	 * seven and seven columns. Each column gives a name, a java.sql.Types code and a size, which
	 * is 0 for the INTEGER COUNTER and the VARCHAR length otherwise.
	 */
	private static final CollectorTable.Column[][] TABLE_DEFINITION = new CollectorTable.Column[][] {
			{ 		     new CollectorTable.Column("COUNTER",        Types.INTEGER, 	0),
                         new CollectorTable.Column("ID", 		     Types.VARCHAR, 64),
                         new CollectorTable.Column("CODE",           Types.VARCHAR, 64),
                         new CollectorTable.Column("NAME",           Types.VARCHAR, 512),
                         new CollectorTable.Column("DESCRIPTION",    Types.VARCHAR, 512),
                         new CollectorTable.Column("PUBLISHER",      Types.VARCHAR, 128),
                         new CollectorTable.Column("VERSION",        Types.VARCHAR, 32),
                         new CollectorTable.Column("INSTALL_PATH",   Types.VARCHAR, 512),
			},
            {            new CollectorTable.Column("COUNTER",        Types.INTEGER, 	0),
                         new CollectorTable.Column("ID", 		     Types.VARCHAR, 64),
                         new CollectorTable.Column("CODE",           Types.VARCHAR, 64),
                         new CollectorTable.Column("NAME",           Types.VARCHAR, 512),
                         new CollectorTable.Column("PUBLISHER",      Types.VARCHAR, 128),
                         new CollectorTable.Column("VERSION",        Types.VARCHAR, 32),
                         new CollectorTable.Column("INSTALL_PATH",   Types.VARCHAR, 512),
            },
            {            new CollectorTable.Column("COUNTER",        Types.INTEGER,     0),
                         new CollectorTable.Column("ID",             Types.VARCHAR, 64),
                         new CollectorTable.Column("CODE",           Types.VARCHAR, 64),
                         new CollectorTable.Column("PATCH_ID",       Types.VARCHAR, 1024),
                         new CollectorTable.Column("DESCRIPTION",    Types.VARCHAR, 4096),
                         new CollectorTable.Column("PUBLISHER",      Types.VARCHAR, 128),
                         new CollectorTable.Column("PATCH_STATUS",   Types.VARCHAR, 32),
            },
	};

	
	/**
	 * Names all the tables first, then fills each one with its columns. Table 0 is
	 * CIT_REG_INST_PROD_V1, which starts with COUNTER and ends with INSTALL_PATH.
	 */
	public CollectorTable[] getTables() {
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);
		}
		// Loops over the length of TABLENAME, so TABLE_DEFINITION needs at least that many rows or
		// this throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < TABLENAME.length;i++) {
			for (int j= 0; j< TABLE_DEFINITION[i].length;j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}
}
