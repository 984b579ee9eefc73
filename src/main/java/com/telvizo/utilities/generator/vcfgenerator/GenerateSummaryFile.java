/*
 * Supplies the job folder's Summary.txt as the single input file, creating it empty when it is
 * missing. The per-sample methods return null because the list comes only from getInputFileList.
 * setSureCallJobArguments must be called first, since getInputFileList reads the job folder from
 * the arguments.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.genepanel.utility.IGenerateFile;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * GenerateSummaryFile
 *
 *****************************************************************************************************************
 *
 */
public class GenerateSummaryFile implements IGenerateFile, ISureCallJobArgumentsSetter {

    private SureCallJobArguements sureCallJobArguements;

    /**
     * @see com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter#setSureCallJobArguments(com.telvizo.mutation.application.SureCallJobArguements)
     */
    @Override
    public void setSureCallJobArguments(SureCallJobArguements sureCallJobArguements) {
        this.sureCallJobArguements = sureCallJobArguements;
    }

    @Override
    public File generateFile(String sampleId, boolean isSearchResult) {
        //Generating the file list in getInputFileList() in this class
        return null;
    }

    @Override
    public List<String> generateInputFileList(List<String> sampleId, boolean updateRecordStatus, boolean isSelectedFilter, boolean isSearchResult) {
        //Generating the file list in getInputFileList() in this class
        return null;
    }

    /**
     * Returns a one-element list holding the path, whether or not a file was created just now. An
     * IOException from file creation reaches the caller.
     */
    @Override
    public List<String> getInputFileList() throws IOException {
        List<String> inputList = new ArrayList<>();
        String filePath = sureCallJobArguements.getJobArguements().getJobFolder() + File.separator + "Summary.txt";
        File file = new File(filePath);
        if (!file.exists()) {
            // createNewFile returns false if the file appeared after the exists check. The result
            // is only printed, and the path is listed either way.
            boolean result = file.createNewFile();
            System.out.println("Generate Summary File createNewFile " + result);
        }
        inputList.add(filePath);
        return inputList;
    }
}
