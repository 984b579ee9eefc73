package com.telvizo;

import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.SampleInfo;
import com.telvizo.mutation.application.JobArguements;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers of the tests: ids no other test uses, files, jobs and queries on the database that the
 * settings name.
 */
public class TestData {

	public static final String VCF_HEADER = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\t";

	private static Connection connection;

	public static String uniqueId(String prefix) {
		// Tests select rows by sample id, so a fresh suffix keeps out rows of other tests and of
		// earlier runs.
		return prefix + System.nanoTime();
	}

	/**
	 * Writes the lines, each ended by a line break.
	 */
	public static File write(File file, String... lines) throws IOException {
		// Files.write ends every line with the platform line separator, the last line too.
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	/**
	 * A VCF of one sample column with the given data lines.
	 */
	public static File vcf(File file, String sampleName, String... dataLines) throws IOException {
		// The header ends with FORMAT and a tab, so the sample name becomes the tenth column.
		List<String> lines = new ArrayList<>(Arrays.asList("##fileformat=VCFv4.2", VCF_HEADER + sampleName));
		lines.addAll(Arrays.asList(dataLines));
		return write(file, lines.toArray(new String[0]));
	}

	/**
	 * A job of the given samples, each its own data entry, in the job folder.
	 */
	public static SureCallJobArguements job(String jobId, File jobFolder, String... sampleIds) {
		AbstractSureCallDataFile dataFile = new AbstractSureCallDataFile() {
			{
				// The initializer fills the protected fields, and the only entry is the data file
				// itself.
				sampleIDs.addAll(Arrays.asList(sampleIds));
				// Needs at least one sample id; with none this throws
				// ArrayIndexOutOfBoundsException.
				sampleInfo = new SampleInfo(sampleIds[0]);
				dataList.add(this);
			}
		};
		return new SureCallJobArguements(new JobArguements(jobId, jobFolder.getPath(), dataFile));
	}

	/**
	 * Runs a query; its rows as the text of their first column.
	 */
	public static List<String> query(String sql, Object... params) throws SQLException {
		List<String> values = new ArrayList<>();
		try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				values.add(resultSet.getString(1));
			}
		}
		return values;
	}

	public static void execute(String sql, Object... params) throws SQLException {
		try (PreparedStatement statement = prepare(sql, params)) {
			statement.execute();
		}
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		// Opened on the first query and then reused by every later test.
		if (connection == null) {
			connection = DriverManager.getConnection(PipelineUtil.getProperty("DB_URL"),
					PipelineUtil.getProperty("DB_USER"), PipelineUtil.getProperty("DB_PASSWORD"));
		}
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			// JDBC parameters count from 1.
			statement.setObject(i + 1, params[i]);
		}
		return statement;
	}
}
