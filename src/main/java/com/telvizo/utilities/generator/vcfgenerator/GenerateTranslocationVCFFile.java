/*
 * Produces the job's translocation VCF input list, but only when PipelineUtil.runtransLocation
 * allows it. getInputFileList checks the job's database flag and saves translocation results
 * through SaveResult when they are not yet saved. Otherwise it regenerates the job-folder file
 * from the database via getTransFromDB and generateInputFileList, falling back to the file on
 * disk. Temp VCFs are made in the job folder from EMPTY_VCF plus a #CHROM header and merged into
 * the job-folder file. Resulting paths collect in the static GenerateWFVCFFile.vcfFilePaths, and
 * setSureCallJobArguments must be called before any list method.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.framework.converter.IVcfConverter;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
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
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class GenerateTranslocationVCFFile.
 */
public class GenerateTranslocationVCFFile implements IGenerateFile, ISureCallJobArgumentsSetter {

    /**
     * The surecall job arguments.
     */
    private SureCallJobArguements sureCallJobArguements;

    /**
     * The actual job id.
     */
    private String actualJobId;

    /**
     * Passed to SaveResult.saveTransResultsInDB, and stays null unless setConverter is called.
     */
    private IVcfConverter converter;

    /**
     * sets the surecall job arguments to arguments. this method set the instance of SureCallJobArguments.
     *
     * @param arguments the sureCallJobArguments to set
     */
    @Override
    public void setSureCallJobArguments(final SureCallJobArguements arguments) {
        this.sureCallJobArguements = arguments;
    }

    /**
     * Not used for translocation; always returns null.
     *
     * @param sampleId the sample id
     * @param isSearchResultVCF whether the VCF is a search result
     * @return null
     */
    @Override
    public File generateFile(final String sampleId, final boolean isSearchResultVCF) {
        return null;
    }

    /**
     * This Method returns the translocation VCF file list of the job, saving the results in DB first if needed.
     *
     * @return the file list, or null if translocation is not run.
     */
    @Override
    public List<String> getInputFileList() throws IOException {
        // When translocation isn't run, the result is null rather than an empty list.
        if (PipelineUtil.runtransLocation(sureCallJobArguements)) {

            List<String> list = null;
            final IGPRFactory igprFactory = MostUsedBeans.getIgprFactoryInstance();
            final IGPREntityDao jobDao = igprFactory.getGPREntityDao("JobDao");
            actualJobId = sureCallJobArguements.getJobArguements().getJobID();
            // The flag has three states: null leads to the insert query, false to the update
            // query, and true skips the save.
            Object object = jobDao.getEntityData(actualJobId, "IS_JOB_TRANSLOCATION_SAVED_IN_DB", null);
            Boolean isJobVCFSavedInDB = null;
            boolean translocationJustSavedInDB = false;
            if (object != null) {
                isJobVCFSavedInDB = (Boolean) object;
                translocationJustSavedInDB = false;
            }
            list = new ArrayList<>();
            // The path is the job folder plus the SAMPLE_ID job property plus
            // "_translocation.vcf", for example S1 gives <jobFolder>/S1_translocation.vcf. It is
            // listed only if the file exists, so the save can receive an empty list.
            final String transFPath = sureCallJobArguements.getJobArguements().getJobFolder() + File.separator
                    + sureCallJobArguements.getJobArguements().getJobProperties().get("SAMPLE_ID") + "_translocation.vcf";
            File transvcf = new File(transFPath);
            if (transvcf.exists()) {
                list.add(transFPath);
            }

            if (isJobVCFSavedInDB == null || !isJobVCFSavedInDB) {
                String updateQuery = "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
                final IGPREntityDao vcfVariantDao = igprFactory.getGPREntityDao("VcfVariantDao");
                if (isJobVCFSavedInDB == null) {
                    updateQuery = "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
                }
                // Unlike the CNV save, this call passes the job id rather than a sample id.
                SaveResult.saveTransResultsInDB(list, jobDao, vcfVariantDao, actualJobId, sureCallJobArguements.getJobArguements(), getConverter(), updateQuery);
                translocationJustSavedInDB = true;
            }
            // The flag is read again so that database regeneration happens only once the save is
            // recorded.
            isJobVCFSavedInDB = (Boolean) jobDao.getEntityData(actualJobId, "IS_JOB_TRANSLOCATION_SAVED_IN_DB", null);
            if (isJobVCFSavedInDB != null && isJobVCFSavedInDB) {
                list = getTransFromDB(list, translocationJustSavedInDB);
            }
            // Falls back to the on-disk job-folder file when the database path returns null or
            // nothing.
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
                final String transFilePath = sureCallJobArguements.getJobArguements().getJobFolder() + File.separator
                        + sureCallJobArguements.getJobArguements().getJobProperties().get("SAMPLE_ID") + "_translocation.vcf";
                File trnVcf = new File(transFilePath);
                if (trnVcf.exists()) {
                    list.add(transFilePath);
                }
            }

            return list;
        }
        return null;
    }

    /**
     * Get translocation from DB. -
     *
     * @param list - List.
     * @param translocationJustSavedInDB - whether this call has just saved the translocations.
     * @return list of string.
     */
    private List<String> getTransFromDB(List<String> list, boolean translocationJustSavedInDB) {

        // The database id is the first data entry's sample ID with "_TRANSLOCATION" appended, so
        // S1 becomes S1_TRANSLOCATION.
        String sampleId = ((AbstractSureCallDataFile) sureCallJobArguements.getJobArguements().getSureCallDataFile().getDataList().get(0)).getSampleInfo().getSampleID() + "_TRANSLOCATION";
        List<String> sampleIds = new ArrayList<>();
        sampleIds.add(sampleId);
        // All flags are false, so this takes the non-search path that merges into the job-folder
        // file.
        List<String> transLocationList = generateInputFileList(sampleIds, false, false, false);
        return transLocationList;
    }

    @Override
    public List<String> generateInputFileList(List<String> sampleId, boolean isSelectedFilter, boolean updateRecordStatus, boolean isSearchResult) {
        // The shared static vcfFilePaths list of GenerateWFVCFFile is cleared and filled; the caller
        // gets a copy of it, which a later call leaves as it is.
        GenerateWFVCFFile.vcfFilePaths.clear();
        final IGPRFactory igprFactory = MostUsedBeans.getIgprFactoryInstance();
        final IGPREntityDao vcfVariantDao = igprFactory.getGPREntityDao("VcfVariantDao");
        final IGPREntityDao jobDao = igprFactory.getGPREntityDao("JobDao");
        List<String> genFileList = new ArrayList<>();
        // Holds only the job-folder translocation path, given to the helper as the list of output
        // files.
        genFileList.add(sureCallJobArguements.getJobArguements().getJobFolder() + File.separator
                + sureCallJobArguements.getJobArguements().getJobProperties().get("SAMPLE_ID") + "_translocation.vcf");
        Map<String, String> changedFileNames = GenePanelUtility.getChangedFileNameFromJobFolder(sampleId, actualJobId, false, jobDao, genFileList, GenerateWFVCFFile.vcfFilePaths);
        // The caller's ids only seed the lookup; the ones processed are the keys of the
        // changed-name map.
        sampleId = new ArrayList<>(changedFileNames.keySet());
        for (String sId : sampleId) {
            File vcfFile = createTempFile(sId, false, false);
            try {
                Map<Object, Object> rows = new HashMap<>();
                rows.put("FILE_PATH", vcfFile);
                rows.put("sampleName", new ArrayList<>());
                rows.put("SAMPLE_ID", sId);
                rows.put("IsSearchResultVCF", isSearchResult);
                // The DAO fills the temp VCF; a null result means it found no data for this id.
                Object object = vcfVariantDao.getEntityData(sId, "GET_ENTITY_BY_ID", rows);
                File jobFolderVcfFile = new File(sureCallJobArguements.getJobArguements().getJobFolder() + File.separator
                        + sureCallJobArguements.getJobArguements().getJobProperties().get("SAMPLE_ID") + "_translocation.vcf");
                if (object != null) {
                    // The temp file is merged into the job-folder file with no changed name. The
                    // helper's return value is ignored, so the listed path stays the job-folder
                    // one.
                    GenePanelUtility.updateJobFolderFile(vcfFile, jobFolderVcfFile, jobDao, null, actualJobId);
                }
                // The job-folder path is added once. For a repeat id, the now redundant temp file
                // is deleted.
                if (jobFolderVcfFile == null || GenerateWFVCFFile.vcfFilePaths.contains(jobFolderVcfFile.getAbsolutePath())) {
                    vcfFile.delete();
                } else {
                    GenerateWFVCFFile.vcfFilePaths.add(jobFolderVcfFile.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returns null on the first failure, leaving vcfFilePaths partly filled.
                return null;
            }

        }

        return new ArrayList<>(GenerateWFVCFFile.vcfFilePaths);
    }

    /**
     * Creates the temp file.
     *
     * @param sampleId sample id
     * @return temp file
     */
    private File createTempFile(final String sampleId, boolean isSearchResult, boolean isFilteredData) {
        File emptyVcfFile = null;
        // The temp file is placed in the job folder, not the temp directory, as SAMPLE_ID +
        // "_translocation" + millis + ".vcf", and deleteOnExit removes it when the JVM ends.
        // sampleId only reaches getVCFHeader, which does not use it. Returns null on I/O failure.
        try (InputStream is = PropertyFileReaderWriter.getStream("EMPTY_VCF")) {
            final long currentTimeInMillis = System.currentTimeMillis();
            String filePath = sureCallJobArguements.getJobArguements().getJobFolder() + File.separator
                    + sureCallJobArguements.getJobArguements().getJobProperties().get("SAMPLE_ID") + "_translocation" + currentTimeInMillis;
            // Like the CNV temp file, the path is cut to 250 characters on Windows before ".vcf"
            // is added.
            if (filePath.length() > 250 && AuthUtility.isWin32) {
                filePath = filePath.substring(0, 250);
            }
            emptyVcfFile = new File(filePath + ".vcf");
            emptyVcfFile.deleteOnExit();
            final Path targetPath = Paths.get(emptyVcfFile.getAbsolutePath());
            Files.copy(is, targetPath, StandardCopyOption.REPLACE_EXISTING);
            //append the #CHROM header line
            String headerInfo = getVCFHeader(sampleId);
            // The header returned is fixed and non-empty, so it is always appended.
            if (!headerInfo.trim().isEmpty()) {
                addHeader(emptyVcfFile, headerInfo);
            }
            return emptyVcfFile;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Get Translocation Header.
    private String getVCFHeader(String sampleID) {
        // The eight fixed VCF column names, tab-separated, with no sample column.
        String toAppend = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO";
        return toAppend;
    }

    // Add header.
    private void addHeader(File emptyVcfFile, String toAppend) {

        // Append mode keeps the copied EMPTY_VCF content. The leading println starts the header on
        // its own line even if the resource does not end with a newline.
        try (FileWriter writer = new FileWriter(emptyVcfFile, true);
             PrintWriter printWriter = new PrintWriter(writer)) {
            printWriter.println();
            printWriter.println(toAppend);
            writer.close();
            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the converter
     */
    public IVcfConverter getConverter() {
        return converter;
    }

    /**
     * @param converter the converter to set
     */
    public void setConverter(IVcfConverter converter) {
        this.converter = converter;
    }

}
