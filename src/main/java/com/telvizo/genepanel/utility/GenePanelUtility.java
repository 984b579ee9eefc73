package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.entities.dao.IGPREntityDao;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;

/**
 * Helpers for the files of a job folder.
 */
public class GenePanelUtility {

	/**
	 * Finds the job-folder output file of each sample: the file at the sample's index in
	 * outputFileList, or the only one for every sample where the list holds one file.
	 *
	 * @param genFileList gets the path of each file found, once
	 * @return sample id to the name of its output file, for the files that exist; empty for a
	 *         search result
	 */
	public static HashMap<String, String> getChangedFileNameFromJobFolder(List<String> sampleIds, String jobId,
			boolean isSearchResult, IGPREntityDao jobDao, List<String> outputFileList, List<String> genFileList) {
		HashMap<String, String> changedFileNames = new HashMap<>();
		if (isSearchResult) {
			return changedFileNames;
		}
		for (int i = 0; i < sampleIds.size(); i++) {
			// One output file serves every sample. E.g. three samples and one file use index 0
			// each time; three files use 0, 1, 2.
			int index = outputFileList.size() == 1 ? 0 : i;
			// Where there are fewer files than samples, the samples past the end get no entry.
			File outputFile = index < outputFileList.size() ? new File(outputFileList.get(index)) : null;
			if (outputFile != null && outputFile.exists()) {
				changedFileNames.put(sampleIds.get(i), outputFile.getName());
				// Keeps genFileList free of repeats when one file serves several samples.
				if (!genFileList.contains(outputFile.getAbsolutePath())) {
					genFileList.add(outputFile.getAbsolutePath());
				}
			}
		}
		return changedFileNames;
	}

	/**
	 * Copies the generated file over the job-folder file, or over the file of the changed name in
	 * that folder where one is given.
	 *
	 * @return the job-folder file written
	 */
	public static File updateJobFolderFile(File generatedFile, File jobFolderFile, IGPREntityDao jobDao,
			String changedFileName, String jobId) throws IOException {
		// A changed name keeps the file in the same folder as jobFolderFile.
		File target = changedFileName == null ? jobFolderFile : new File(jobFolderFile.getParentFile(), changedFileName);
		// An existing target is overwritten; a missing generated file throws.
		Files.copy(generatedFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}
}
