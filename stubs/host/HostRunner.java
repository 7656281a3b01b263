/*
 * Stand-in for the host agent, which cannot be had here: it does the host's part for one
 * collector and no more.
 * Usage, from the project's root: java -cp target/classes host.HostRunner CLASS [NAME=VALUE ...]
 */
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.sql.JDBCType;
import java.util.Arrays;

/**
 * Loads the collector by class name, hands it the parameters, prints what it describes and
 * every message that executeV2 returns.
 */
public final class HostRunner {

	public static void main(String[] args) throws Exception {
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getConstructor().newInstance();
		for (int i = 1; i < args.length; i++) {
			int separator = args[i].indexOf('=');
			collector.addParameterValue(args[i].substring(0, separator), args[i].substring(separator + 1));
		}

		System.out.println("Description: " + collector.getDescription());
		System.out.println("Compatible OS: " + Arrays.toString(collector.getCompatibleOS()));
		System.out.println("Release: " + collector.getReleaseNumber());
		System.out.println("Parameters: " + collector.getParameters());
		for (CollectorTable table : collector.getTables()) {
			System.out.println("Table " + table.getName() + ":");
			for (CollectorTable.Column column : table.getColumns()) {
				System.out.println("  " + column.getName() + " " + JDBCType.valueOf(column.getSqlType()) + " " + column.getSize());
			}
		}

		for (Message message : collector.executeV2()) {
			if (message.isError()) {
				System.out.println("ERROR " + message.getName() + ": " + message.getErrorText());
				continue;
			}
			System.out.println("Message " + message.getName() + " (" + (message.getDataVector().size() - 1) + " rows):");
			for (Object row : message.getDataVector()) {
				System.out.println("  " + Arrays.toString((Object[]) row));
			}
		}
	}
}
