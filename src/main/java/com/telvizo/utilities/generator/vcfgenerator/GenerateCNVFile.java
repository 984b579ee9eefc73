/*
 * Builds the CNV input file list for a pipeline job. getInputFileList reads the job arguments and
 * asks the JobDao whether the job's CNV results are in the database. If they are not, it saves
 * them through SaveResult; when they were already there, it regenerates per-sample files from the
 * database through generateInputListFromElasticSearch. Fields are shared between the steps:
 * actualJobId, sampleIDs and outputFileList are set by one method and read by the next.
 * setSureCallJobArguments must therefore be called before getInputFileList or the non-search path,
 * since both read the arguments without a check.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.framework.converter.ICNVResultConvertor;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.SaveResult;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.IGenerateFile;
import com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * GenerateCNVFile
 *
 *****************************************************************************************************************
 *
 */
public class GenerateCNVFile implements IGenerateFile, ISureCallJobArgumentsSetter {

    /**
     * Job-folder CNV output paths. generateInputListFromElasticSearch picks one by sample
     * position, and getCNVFromDB replaces the list with the job's output CNV list before that
     * happens.
     */
    private List<String> outputFileList = new ArrayList<>();
    private String actualJobId;
    private SureCallJobArguements sureCallJobArguements;
    private ICNVResultConvertor cnvConverter;
    private ArrayList<String> sampleIDs;
    /**
     * Set only by the five-argument generateInputFileList overload, and passed to the DAO only
     * when building search results.
     */
    private Map<String, List<String>> searchCNVVarientListForSampleId;
    private IGPREntityDao cnvDao;

    /**
     * @return the cnvDao, or the factory's VcfCnvDao where none was set
     */
    public IGPREntityDao getCnvDao() {
        // The fallback is looked up again on each call and is not stored in the field.
        return cnvDao != null ? cnvDao : MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfCnvDao");
    }

    /**
     * @param cnvDao the cnvDao to set
     */
    public void setCnvDao(IGPREntityDao cnvDao) {
        this.cnvDao = cnvDao;
    }

    /**
     * @return the sureCallJobArguements
     */
    public SureCallJobArguements getSureCallJobArguements() {
        return sureCallJobArguements;
    }

    /**
     * @return the cnvConverter
     */
    public ICNVResultConvertor getCnvConverter() {
        return cnvConverter;
    }

    /**
     * @param cnvConverter the cnvConverter to set
     */
    public void setCnvConverter(ICNVResultConvertor cnvConverter) {
        this.cnvConverter = cnvConverter;
    }

    /**
     *
     * @return the jobId
     */
    public String getActualJobId() {
        return actualJobId;
    }

    /**
     *
     * @param actualJobId the jobId to set
     */
    public void setActualJobId(final String actualJobId) {
        this.actualJobId = actualJobId;
    }

    /**
     * gets the outputFileList.
     *
     * @return the outputFileList
     */
    @Override
    public List<String> getOutputFileList() {
        return outputFileList;
    }

    /**
     * sets the outputFileList.
     *
     * @param outputFileList the outputFileList to set
     */
    public void setOutputFileList(final List<String> outputFileList) {
        this.outputFileList = outputFileList;
    }

    /**
     * 1. Create Temp File 2. Get Sample CNV data from DB 3. return the file.
     *
     * @param sampleId
     * @param isSearchResult
     * @return
     */
    @Override
    public File generateFile(String sampleId, boolean isSearchResult) {
        // The DAO is expected to fill the temp file and return it. The IsSearchResultVCF and AIO
        // flags are always false here, whatever isSearchResult says.
        File file = createTempFile(sampleId);
        try {
            Map<Object, Object> paramRows = new HashMap<>();
            paramRows.put("FILE_PATH", file);
            paramRows.put("SAMPLE_ID", sampleId);
            paramRows.put("IsSearchResultVCF", false);
            paramRows.put("AIO", false);
            Object object = getCnvDao().getEntityData(sampleId, "GET_ENTITY_BY_ID", paramRows);
            // A non-File result throws ClassCastException, which the catch turns into a null
            // return.
            return (File) object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public List<String> generateInputFileList(List<String> sampleIds, boolean updateRecordStatus, boolean isSelectedFilter, boolean isSearchResult, Object o) {
        // The cast is unchecked. A non-Map argument throws ClassCastException, and null clears the
        // stored map.
        this.searchCNVVarientListForSampleId = (Map<String, List<String>>) o;
        return generateInputFileList(sampleIds, updateRecordStatus, isSelectedFilter, isSearchResult);
    }

    /**
     * This method generate input file list
     *
     * @param sampleId
     * @param updateRecordStatus
     * @param isSelectedFilter
     * @param isSearchResult
     */
    @Override
    public List<String> generateInputFileList(List<String> sampleId, boolean updateRecordStatus, boolean isSelectedFilter, boolean isSearchResult) {
        //Check is Batch job or Search Result
        if (isSearchResult) {
            // Any other case runs the whole job flow of getInputFileList, which ignores the ids
            // and flags passed in.
            return generateInputListFromElasticSearch(sampleId, updateRecordStatus, isSelectedFilter, isSearchResult);
        } else {
            return getInputFileList();
        }
    }

    /**
     *
     * @param sampleId
     * @param updateRecordStatus
     * @param isSelectedFilter
     * @param isSearchResult
     * @return
     */
    private List<String> generateInputListFromElasticSearch(List<String> sampleId, boolean updateRecordStatus, boolean isSelectedFilter, boolean isSearchResult) {
        // sampleList aliases the caller's list, so the AIO trimming below also changes the
        // caller's list.
        List<String> sampleList = sampleId;
        List<String> genFileList = new ArrayList<>();
        final IGPRFactory igprFactory = MostUsedBeans.getIgprFactoryInstance();
        final IGPREntityDao vcfCnvDao = igprFactory.getGPREntityDao("VcfCnvDao");
        final IGPREntityDao jobDao = igprFactory.getGPREntityDao("JobDao");
        Map<String, String> changedFileNames = new HashMap<>();

        boolean isAio = (AnalysisType.AIO.getValue() == sureCallJobArguements.getAnalysisType());

        if (isAio) {
            // For AIO jobs only the first two of exactly three ids are kept, so [a, b, c] becomes
            // [a, b].
            if (sampleList.size() == 3) {
                sampleList.remove(2);
            }
        }
        if (!isSearchResult) {
            // For job runs, the samples to process become the keys of the changed-file-name map
            // worked out from the job folder; genFileList is handed to the helper as well.
            changedFileNames = GenePanelUtility.getChangedFileNameFromJobFolder(sampleId, actualJobId, isSearchResult, jobDao, outputFileList, genFileList);
            sampleList = new ArrayList<>(changedFileNames.keySet());
        }

        for (String sId : sampleList) {
            File file = createTempFile(sId);
            try {
                Map<Object, Object> paramRows = new HashMap<>();
                paramRows.put("FILE_PATH", file);
                paramRows.put("SAMPLE_ID", sId);
                paramRows.put("IsSearchResultVCF", isSearchResult);
                paramRows.put("AIO", isAio);
                if (isSearchResult) {
                    paramRows.put("searchCNVVarientListForSampleId", searchCNVVarientListForSampleId);
                }
                Object object = vcfCnvDao.getEntityData(sId, "GET_ENTITY_BY_ID", paramRows);
                // With one output file and two sample ids, both samples share file 0. Otherwise
                // the file is chosen by the sample's position in sampleId. An id missing from
                // sampleId gives index -1, and the get then throws and makes the method return
                // null.
                int index = ((outputFileList.size() == 1) && (sampleId.size() == 2)) ? 0 : sampleId.indexOf(sId);
                File jobFolderVcfFile = new File(outputFileList.get(index));
                // For a job run with database data, the temp file is merged into the job-folder
                // file under this sample's changed name. With no data, the job-folder file is used
                // as it stands. Search results with data keep the temp file.
                if (!isSearchResult && object != null) {
                    file = GenePanelUtility.updateJobFolderFile(file, jobFolderVcfFile, jobDao, changedFileNames.get(sId), actualJobId);
                } else if (object == null) {
                    file = jobFolderVcfFile;
                }
                // Prevents a duplicate entry when two samples resolve to the same file, as in the
                // shared index 0 case above.
                if (file != null && !genFileList.contains(file.getAbsolutePath())) {
                    genFileList.add(file.getAbsolutePath());
                }
            } catch (Exception e) {
                // A failure on any one sample abandons the whole list, so callers must handle
                // null.
                e.printStackTrace();
                return null;
            }
        }
        if (updateRecordStatus) {
            // The record status is updated only against the first sample id of the original list.
            vcfCnvDao.updateEntityData(sampleId.get(0), "UPDATE_RECORD_STATUS", Boolean.TRUE, null);
        }
        return genFileList;
    }

    /**
     * Create Temp File.
     *
     * @param sampleId
     * @return
     */
    private File createTempFile(String sampleId) {
        // Copies the EMPTY_VCF resource to APPLICATION_TEMP_DIR + id + "_" + millis + ".txt" and
        // then rewrites it as empty, so the caller gets an existing, zero-length file. The method
        // returns null if any I/O fails.
        try (InputStream is = PropertyFileReaderWriter.getStream("EMPTY_VCF")) {
            long currentTimeInMillis = System.currentTimeMillis();
            String filePath = PipelineUtil.getProperty("APPLICATION_TEMP_DIR")
                    + sampleId + "_" + currentTimeInMillis;
            // Truncation to 250 characters is done before ".txt" is added, so on Windows the final
            // path can reach 254 characters.
            if (filePath.length() > 250 && AuthUtility.isWin32) {
                filePath = filePath.substring(0, 250);
            }
            final File file = new File(filePath + ".txt");
            final Path targetPath = Paths.get(file.getAbsolutePath());
            Files.copy(is, targetPath, StandardCopyOption.REPLACE_EXISTING);
            // A FileWriter opened without append truncates the file, which discards the copied
            // resource content.
            try (FileWriter fw = new FileWriter(targetPath.toFile())) {
                fw.write("");
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method generate the input file list
     *
     * @return List<String>
     */
    @Override
    public List<String> getInputFileList() {
        List<String> list = null;
        final IGPRFactory igprFactory = MostUsedBeans.getIgprFactoryInstance();
        final IGPREntityDao jobDao = igprFactory.getGPREntityDao("JobDao");
        if (sureCallJobArguements != null) {
            actualJobId = sureCallJobArguements.getJobArguements().getJobID();
        }
        sampleIDs = ((AbstractSureCallDataFile) sureCallJobArguements.getJobArguements().getSureCallDataFile()).getSampleIDs();
        // The flag has three states. Null means the job has no such property, so the insert query
        // is used. False means it exists but is unsaved, so the update query is used. True skips
        // saving.
        Object object = jobDao.getEntityData(actualJobId, "IS_JOB_CNV_SAVED_IN_DB", null);
        Boolean isJobCNVSavedInDB = null;
        boolean cnvJustSavedInDB = false;
        if (object != null) {
            isJobCNVSavedInDB = (Boolean) object;
            cnvJustSavedInDB = false;
        }
        list = sureCallJobArguements.getOutputCNVList();
        if (isJobCNVSavedInDB == null || !isJobCNVSavedInDB) {
            String updateQuery = "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
            final IGPREntityDao vcfCnvDao = igprFactory.getGPREntityDao("VcfCnvDao");
            if (isJobCNVSavedInDB == null) {
                updateQuery = "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
            }
            // Results are saved under the first sample id read from the data file.
            SaveResult.saveCNVVariantsResultsInDB(list, jobDao, vcfCnvDao, sampleIDs.get(0), sureCallJobArguements.getJobArguements(), getCnvConverter(), updateQuery);
            cnvJustSavedInDB = true;
        }
        // The flag is read again after the save, so the database path is taken only if the save
        // actually set it.
        isJobCNVSavedInDB = (Boolean) jobDao.getEntityData(actualJobId, "IS_JOB_CNV_SAVED_IN_DB", null);
        if (isJobCNVSavedInDB != null && isJobCNVSavedInDB) {
            // If the results were just saved, getCNVFromDB returns the output list unchanged;
            // otherwise it regenerates the files from the database.
            list = getCNVFromDB(list, cnvJustSavedInDB);
        }
        // Falls back to the raw output CNV list when the database path gives null or an empty
        // list.
        if (list == null || list.isEmpty()) {
            list = sureCallJobArguements.getOutputCNVList();
        }
        return list;
    }

    /**
     * This method get cnv from db
     *
     * @param list
     * @param cnvJustSavedInDB
     * @return List<String>
     */
    private List<String> getCNVFromDB(List<String> list, boolean cnvJustSavedInDB) {
        // This must come first, because generateInputListFromElasticSearch picks job-folder files
        // from outputFileList by index.
        setOutputFileList(sureCallJobArguements.getOutputCNVList());
        if (cnvJustSavedInDB) {
            return list;
        }
        // Passing isSearchResult false takes the job-folder renaming path, and passing false for
        // updateRecordStatus leaves record status as it is.
        return generateInputListFromElasticSearch(sampleIDs, false, false, false);
    }

    /**
     * @see com.telvizo.genepanel.utility.ISureCallJobArgumentsSetter#setSureCallJobArguments(com.telvizo.mutation.application.SureCallJobArguements)
     */
    @Override
    public void setSureCallJobArguments(SureCallJobArguements sureCallJobArguements) {
        this.sureCallJobArguements = sureCallJobArguements;

    }
}
