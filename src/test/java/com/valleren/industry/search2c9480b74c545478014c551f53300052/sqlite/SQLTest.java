/*
 * Checks the SQL strings against a fresh in-memory SQLite for each test. Setup creates the three
 * tables on a new connection and teardown closes it, so no rows carry over between tests and each
 * test seeds what it needs. The helpers bind every parameter as a string by position, then either
 * return the changed-row count or collect one named column from every row.
 */
package com.valleren.industry.search2c9480b74c545478014c551f53300052.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the strings of {@link SQL} as given on a fresh in-memory SQLite for each test.
 */
public class SQLTest {

	/**
	 * Opened in createStore and closed in close, so it is valid only while a test runs.
	 */
	private Connection db;

	@Before
	public void createStore() throws SQLException {
		db = DriverManager.getConnection("jdbc:sqlite::memory:");
		update(SQL.CREATE_CITY_TABLE);
		update(SQL.CREATE_SEARCH_TABLE);
		update(SQL.CREATE_HISTORY_TABLE);
	}

	@After
	public void close() throws SQLException {
		db.close();
	}

	private PreparedStatement prepare(String sql, String... params) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		// JDBC parameter indexes start at 1, so the string at array index i binds to placeholder i
		// + 1; with no params nothing is bound.
		for (int i = 0; i < params.length; i++) {
			ps.setString(i + 1, params[i]);
		}
		return ps;
	}

	/** Runs sql with its parameters and returns the number of rows it changed. */
	private int update(String sql, String... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}

	/** Runs sql with its parameters and returns the given column of every row. */
	private List<String> column(String sql, String column, String... params) throws SQLException {
		List<String> values = new ArrayList<>();
		// Both the statement and its result set are closed when the loop ends, before the list is
		// returned; an empty result gives an empty list.
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getString(column));
			}
		}
		return values;
	}

	private List<String> findCities(String term, String column) throws SQLException {
		// The term fills both placeholders, so it is matched against name and province alike.
		return column(SQL.SELECT_CITY, column, term, term);
	}

	@Test
	public void createsTheThreeTables() throws SQLException {
		assertEquals(List.of("city", "history", "search"),
				column("SELECT name FROM sqlite_master WHERE type = ? ORDER BY name", "name", "table"));
	}

	@Test
	public void seedsEveryCity() throws SQLException {
		// 361 is the row count the seed insert reports; the second check reads count() as text
		// through getString.
		assertEquals(361, update(SQL.INSERT_CITY));
		assertEquals("34", column("SELECT count(DISTINCT cityparent) AS n FROM city", "n").get(0));
	}

	@Test
	public void listsTheHotCities() throws SQLException {
		update(SQL.INSERT_CITY);
		List<String> hot = column(SQL.SELECT_HOTCITY, "cityname");
		assertEquals(21, hot.size());
		assertTrue(hot.containsAll(List.of("北京", "沈阳", "深圳", "厦门")));
	}

	@Test
	public void findsCitiesByNameOrProvince() throws SQLException {
		update(SQL.INSERT_CITY);
		assertEquals(18, findCities("海南", "cityname").size());
		assertEquals(List.of("101280601"), findCities("深圳", "citycode"));
		// The term is used as given, so a bare prefix matches nothing, while adding the % wildcard
		// finds the one city that starts with it.
		assertEquals(List.of(), findCities("深", "cityname"));
		assertEquals(List.of("深圳"), findCities("深%", "cityname"));
	}

	@Test
	public void listsAndClearsSavedKeywords() throws SQLException {
		update("INSERT INTO search(keyword) VALUES (?), (?)", "江苏", "深圳");
		// Compared as sets because the keyword order is not asserted.
		assertEquals(Set.of("江苏", "深圳"), new HashSet<>(column(SQL.SELECT_SEARCH, "keyword")));
		update(SQL.DELETE_SEARCH);
		assertEquals(List.of(), column(SQL.SELECT_SEARCH, "keyword"));
	}

	@Test
	public void listsLooksUpByTitleAndClearsHistory() throws SQLException {
		update("INSERT INTO history(id, title) VALUES (?, ?), (?, ?), (?, ?)", "1", "Tea", "2", "Tea", "3", "Rice");
		assertEquals(3, column(SQL.SELECT_HISTORY, "id").size());
		assertEquals(Set.of("1", "2"), new HashSet<>(column(SQL.SELECT_HISTORY_BYID, "id", "Tea")));
		// The parameter is matched against title, so an id value such as 3 finds no row.
		assertEquals(List.of(), column(SQL.SELECT_HISTORY_BYID, "id", "3"));
		update(SQL.DELETE_HISTORY);
		assertEquals(List.of(), column(SQL.SELECT_HISTORY, "id"));
	}
}
