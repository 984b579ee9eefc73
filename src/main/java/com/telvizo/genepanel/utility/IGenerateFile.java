package com.telvizo.genepanel.utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the input files of a job out of the database.
 */
public interface IGenerateFile {

	File generateFile(String sampleId, boolean isSearchResult);

	List<String> generateInputFileList(List<String> sampleIds, boolean updateRecordStatus, boolean isSelectedFilter,
			boolean isSearchResult);

	/**
	 * As generateInputFileList, for a search result whose entries per sample id are given.
	 */
	default List<String> generateInputFileList(List<String> sampleIds, boolean updateRecordStatus,
			boolean isSelectedFilter, boolean isSearchResult, Object searchResult) {
		// The search result is ignored unless an implementation overrides this.
		return generateInputFileList(sampleIds, updateRecordStatus, isSelectedFilter, isSearchResult);
	}

	List<String> getInputFileList() throws IOException;

	/**
	 * An empty list makes getChangedFileNameFromJobFolder map no sample.
	 */
	default List<String> getOutputFileList() {
		return new ArrayList<>();
	}
}
