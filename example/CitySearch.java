/*
 * Builds a throwaway SQLite store and runs its queries from the command line. One plain Statement
 * creates and seeds the tables, then reads the hot cities and the saved keywords. Two prepared
 * statements are created once and reused for every argument: one looks each term up and the other
 * inserts it into search, so the final keyword list is read only after every term is stored.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import com.valleren.industry.search2c9480b74c545478014c551f53300052.sqlite.SQL;

/**
 * Builds the store in an in-memory SQLite, prints the hot cities, then the cities matching each
 * search term given on the command line, saving each term, and last the saved keywords.
 */
public class CitySearch {

	public static void main(String[] args) throws SQLException {
		// The in-memory database exists only while this connection is open, so all setup and
		// queries must stay inside this block.
		try (Connection db = DriverManager.getConnection("jdbc:sqlite::memory:");
				Statement st = db.createStatement()) {
			st.execute(SQL.CREATE_CITY_TABLE);
			st.execute(SQL.CREATE_SEARCH_TABLE);
			st.execute(SQL.CREATE_HISTORY_TABLE);
			st.execute(SQL.INSERT_CITY);

			System.out.print("Hot cities:");
			try (ResultSet rs = st.executeQuery(SQL.SELECT_HOTCITY)) {
				while (rs.next()) {
					System.out.print(" " + rs.getString("cityname"));
				}
			}
			System.out.println();

			try (PreparedStatement find = db.prepareStatement(SQL.SELECT_CITY);
					PreparedStatement save = db.prepareStatement("INSERT INTO search(keyword) VALUES (?)")) {
				for (String term : args) {
					System.out.println("Cities for " + term + ":");
					// The lookup query has two parameters, and both get the same term.
					find.setString(1, term);
					find.setString(2, term);
					try (ResultSet rs = find.executeQuery()) {
						while (rs.next()) {
							System.out.println("  " + rs.getString("cityname") + " " + rs.getString("citycode"));
						}
					}
					// Each term is saved after its lookup, even when it matched no city.
					save.setString(1, term);
					save.executeUpdate();
				}
			}

			System.out.print("Saved keywords:");
			try (ResultSet rs = st.executeQuery(SQL.SELECT_SEARCH)) {
				while (rs.next()) {
					System.out.print(" " + rs.getString("keyword"));
				}
			}
			System.out.println();
		}
	}
}
