/*
 * Builds VCF files for a job's samples. Each file starts as a copy of an empty VCF template and
 * gets a column header line naming its samples. It is then passed to the VcfVariantDao in a map
 * along with the sample id and sample names. getInputFileList runs the job flow: it checks whether
 * the job's results are stored in the database and stores or replaces them through the converter
 * or SaveResult. It then rebuilds the files through getVCFFromDB and generateInputFileList, and
 * falls back to the job's output VCF paths when that yields nothing. Header building and the DAO
 * call share sampleNamesList, sampleIDList and actualJobId through fields, and generated paths
 * collect in a static list that all instances share. getInputFileList dereferences the job
 * arguments at once and hands the converter on for storing results, so setSureCallJobArguments and
 * setConverter must be called before it.
 */
package com.telvizo.utilities.generator.vcfgenerator;

import com.telvizo.auth.utility.AuthUtility;
import com.telvizo.framework.converter.IVcfConverter;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.entities.factory.IGPRFactory;
import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.SaveResult;
import com.telvizo.genepanel.ui.paramPanels.IParameters;
import com.telvizo.genepanel.utility.AbstractSureCallDataFile;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.IGenerateFile;
import com.telvizo.genepanel.utility.ISureCallDataFile;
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
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instances keep per-run state in fields that each generateInputFileList or getVCFFileList call
 * overwrites, while the path list below is static and so common to every instance.
 */
public class GenerateWFVCFFile implements IGenerateFile, ISureCallJobArgumentsSetter {

    /**
     * List containing all the VCF file paths generated.
     */
    protected static List<String> vcfFilePaths = new ArrayList<String>();
    /**
     * sample id.
     */
    protected String sample_id;
    //DO NOT REMOVE THIS
    protected String jobID;
    /**
     * list of sample id's.
     */
    protected List<String> sampleIDList = new ArrayList<String>();
    /**
     * In case of annotation only job the actual job id will be different from
     * the job ID generated and stored in memory.
     */
    private String actualJobId;
    /**
     * Varient Parameter object.
     */
    private SureCallJobArguements sureCallJobArguements;
    /**
     * Set from the job's output VCF paths in getVCFFileList; getVCFFromDB installs it as
     * outputFileList before regenerating.
     */
    private List<String> actualVCFList;
    /**
     * Read by position in generateInputFileList: index 0 when one output file covers the job,
     * otherwise the sample's index in sampleIDList.
     */
    private List<String> outputFileList = new ArrayList<String>();
    /**
     * Used by getVCFFileList to re-import the first output VCF and passed on to SaveResult, so it
     * must be set before getInputFileList.
     */
    private IVcfConverter converter;
    /**
     * Samples that the generation loop actually processes; sampleIDList entries missing from it
     * are skipped.
     */
    private List<String> iterationList;

    /**
     * List of sample names.
     */
    protected List<String> sampleNamesList = new ArrayList<String>();
    /**
     * Set only by the five-argument overload and kept for later calls; forwarded to the DAO only
     * for per-sample search VCFs.
     */
    private Map<String, List<String>> searchVarientListForSampleId;

    /**
     * Optional override used by generateFile; when null, the factory's VcfVariantDao is used.
     */
    private IGPREntityDao customVCFDAO;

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

    /**
     * @return the actualJobId
     */
    public String getActualJobId() {
        return actualJobId;
    }

    /**
     * @param actualJobId the actualJobId to set
     */
    public void setActualJobId(String actualJobId) {
        this.actualJobId = actualJobId;
    }

    /**
     * @return the outputFileList
     */
    public List<String> getOutputFileList() {
        return outputFileList;
    }

    /**
     * @param outputFileList the outputFileList to set
     */
    public void setOutputFileList(List<String> outputFileList) {
        this.outputFileList = outputFileList;
    }

    /**
     * Stores the extra argument as the search-variant map and delegates; the argument must be a
     * Map or null, otherwise the cast throws ClassCastException.
     */
    @Override
    public List<String> generateInputFileList(List<String> sampleIds, boolean updateRecord, boolean isVarient, boolean isVCFPerSampleId, Object object) {

        searchVarientListForSampleId = (Map<String, List<String>>) object;

        return this.generateInputFileList(sampleIds, updateRecord, isVarient, isVCFPerSampleId);

    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so the AIO trimming below also
     * shortens the caller's list.
     */
    @Override
    public List<String> generateInputFileList(List<String> sampleIDs, boolean updateRecord, boolean isVarient, boolean isVCFPerSampleId) {
        sampleIDList = sampleIDs;
        // The first id is treated as the job id; an empty list throws IndexOutOfBoundsException
        // here.
        jobID = sampleIDList.get(0);
        // The actual job id decides which sample's file is named "result"; it comes from the job
        // arguments when they are set, else it is the first sample id.
        if(null != sureCallJobArguements)
            this.setActualJobId(sureCallJobArguements.getJobArguements().getJobID());
        else
            this.setActualJobId(jobID);
        // The list is static and shared by every instance, so each call clears it; the caller gets
        // a copy, which a later call leaves as it is.
        vcfFilePaths.clear();

        File sourceFile;
        File destinationFile = null;
        List<String> reRunJobOuputList = null;
        List<String> reRunSampleIDList = null;
        HashMap<String, String> jobIDFileNameMap = null;

        IGPRFactory factoryInstance = MostUsedBeans.getIgprFactoryInstance();
        IGPREntityDao iVcfVariantEntityDao = factoryInstance.getGPREntityDao("VcfVariantDao");
        IGPREntityDao iJobEntityDao = factoryInstance.getGPREntityDao("JobDao");
        boolean isWorkFlowAnnotationJob = false;
        if (sureCallJobArguements != null) {
            // The AIO analysis type marks a workflow annotation job, which changes which samples
            // are processed further down.
            isWorkFlowAnnotationJob = AnalysisType.AIO.getValue() == sureCallJobArguements.getAnalysisType();
        }
        // rerun cases
        boolean singleOutputFileNeedUpdate = true;
        // The rerun path is taken only when the call is neither a per-sample search VCF nor a
        // variant file; it yields a map from sample id to changed file name.
        if (!isVCFPerSampleId && !isVarient) {
            jobIDFileNameMap = GenePanelUtility.getChangedFileNameFromJobFolder(sampleIDs, actualJobId, isVCFPerSampleId, iJobEntityDao, outputFileList, vcfFilePaths);
            reRunJobOuputList=outputFileList;
            reRunSampleIDList=sampleIDs;
            // True only for exactly one output file and two sample ids, e.g. outputs [a.vcf] with
            // ids [job, s1]; with outputs [a.vcf, b.vcf] it is false. Outside the rerun path it
            // stays true.
            singleOutputFileNeedUpdate = reRunJobOuputList.size() == 1 && reRunSampleIDList.size() == 2;
            // With one output and no changed file names, a single "result"-named file is created
            // for the job and placed first in the path list.
            if (singleOutputFileNeedUpdate && jobIDFileNameMap.size() == 0) {
                destinationFile = createTempFile(reRunSampleIDList.get(0), isVarient, true);
                vcfFilePaths.add(0, destinationFile.getAbsolutePath());                
            }
            // With one output file and exactly one changed name, every sample is iterated;
            // otherwise only the map's keys are. When the map is empty this list is empty, so the
            // loop below processes nothing and the list holds only the file added above.
            iterationList = singleOutputFileNeedUpdate && jobIDFileNameMap.size() == 1 ? reRunSampleIDList
                    : new ArrayList<String>(jobIDFileNameMap.keySet());
        } else {
            // Non-rerun calls process every sample.
            iterationList = sampleIDList;
        }

        // rerun cases ends

        if (isWorkFlowAnnotationJob && sampleIDList.size() == 3) {
            sampleIDList.remove(2);
            sampleIDList.remove(0);
        }

        for (String sample : sampleIDList) {
            if (!iterationList.contains(sample)) {
                continue;
            }
            sample_id = sample;
            // The job's own id gets the "result" file name and, on the single-output path, skips
            // the job-folder copy step.
            boolean isActualJob = (actualJobId.equals(sample));
            // Creating the file also fills sampleNamesList through the header step, which the map
            // below passes to the DAO; it returns null if the template copy fails.
            destinationFile = createTempFile(sample, isVarient, isActualJob);

            try {
                Map map = new HashMap();
                map.put("FILE_PATH", destinationFile);
                map.put("sampleName", sampleNamesList);
                map.put("SAMPLE_ID", sample);
                map.put("IsSearchResultVCF", isVCFPerSampleId);
                if (isVCFPerSampleId) {
                    map.put("searchVarientListForSampleId", searchVarientListForSampleId);
                }
                // Here the DAO's return value is only tested for null, to decide whether the job
                // folder file is updated.
                Object vcfEntity = iVcfVariantEntityDao.getEntityData(sample, "GET_ENTITY_BY_ID", map);

                //If its annotation only job/varient result we save the VCF ouputfile in jobresultfilepath and varient mapping file
                // in tempfolder
                //Otherwise for normal runs we save the file in jobresultfilepath and make a copy in tempfolder
                if (singleOutputFileNeedUpdate && (isActualJob || isVCFPerSampleId || isVarient)) {
                    //do nothing
                } else {
                    // This branch is reached only on the rerun path, since otherwise
                    // singleOutputFileNeedUpdate stays true and isVCFPerSampleId or isVarient
                    // holds. Example: with ids [job, s1, s2] and two outputs, s2 reads
                    // outputFileList at index 2.
                    int index = singleOutputFileNeedUpdate ? 0 : sampleIDList.indexOf(sample);
                    sourceFile = new File(outputFileList.get(index));
                    // The first sample id names the job whose folder is updated, except when one
                    // output and one sample are present, where the actual job id is used.
                    String orignalJobId = sampleIDList.get(0);
                    if(outputFileList.size()==1 && sampleIDList.size()==1){
                    	orignalJobId = this.getActualJobId();}
                    // The map is non-null on this path; an empty map or no DAO result leaves the
                    // job folder file untouched.
                    if (vcfEntity != null && jobIDFileNameMap.size() > 0) {
                        GenePanelUtility.updateJobFolderFile(destinationFile, sourceFile, iJobEntityDao, jobIDFileNameMap.get(sample),orignalJobId);
                    }
                    // sourceFile was just built with new, so this branch always moves to the next
                    // sample and never adds its temp file to the path list.
                    if (sourceFile != null) {
                        continue;
                    }
                }

                if (destinationFile != null) {
                    // Only per-sample and variant files are listed; a per-sample run stops after
                    // the first processed sample.
                    if (isVCFPerSampleId || isVarient) {
                        vcfFilePaths.add(destinationFile.getAbsolutePath());
                        if (isVCFPerSampleId) {
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure aborts the whole call with null, leaving whatever paths were already
                // added in the static list.
                e.printStackTrace();
                return null;
            }

        }
        //necessary steps after successfully generating the input files
        if (updateRecord) {
            // The status update is keyed on the first remaining id, which after AIO trimming is
            // the former middle id.
            iVcfVariantEntityDao.updateEntityData(sampleIDList.get(0), "UPDATE_RECORD_STATUS", Boolean.TRUE, null);
        }
        // A copy is returned so the next call's clear does not empty the caller's result.
        return new ArrayList<String>(vcfFilePaths);
    }

    /**
     * This method is used for generating the VCF mapping file
     */
    @Override
    public File generateFile(String sampleId, boolean isVarient) {
        File desFile = null;
        // A configured custom DAO takes precedence over the factory lookup.
        IGPREntityDao vcfVariantDAO = getCustomVCFDAO();
        if (vcfVariantDAO == null) {
            IGPRFactory igprFactoryInstance = MostUsedBeans.getIgprFactoryInstance();
            vcfVariantDAO = igprFactoryInstance.getGPREntityDao("VcfVariantDao");
        }
        // Passing false names the file after sampleId, never "result".
        desFile = createTempFile(sampleId, isVarient, false);

        try {
            Map map = new HashMap();
            map.put("FILE_PATH", desFile);
            map.put("sampleName", sampleNamesList);
            map.put("SAMPLE_ID", sampleId);
            // The DAO's result replaces the temp file; a non-File result throws
            // ClassCastException, which is caught and turned into null.
            desFile = (File) vcfVariantDAO.getEntityData(sampleId,
                    "GET_ENTITY_BY_ID", map);

            return desFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @param sampleId
     * @param isVarient
     * @param isActualJob
     * @return
     */
    private File createTempFile(String sampleId, boolean isVarient, boolean isActualJob) {
        File desFile = null;
        // The try-with-resources statement closes the template stream on every exit.
        try (InputStream inputStream = PropertyFileReaderWriter.getStream("EMPTY_VCF")) {
            // The name is temp dir + suffix + "_" + millis + ".vcf", e.g. "result_" plus the
            // millis for the job; two calls in the same millisecond with the same suffix resolve
            // to one path, and REPLACE_EXISTING lets the second copy overwrite the first.
            long lcurrent = System.currentTimeMillis();
            String filenameSuffix = sampleId;
            if (isActualJob) {
                filenameSuffix = "result";
            }
            String str = PipelineUtil.getProperty("APPLICATION_TEMP_DIR")
                    + filenameSuffix + "_" + lcurrent;
            // On Windows the base is cut to 250 characters before ".vcf" is appended, giving at
            // most 254.
            if (str.length() > 250 && AuthUtility.isWin32) {

                str = str.substring(0, 250);
            }
            desFile = new File(str + ".vcf");
            // The file is only scheduled for deletion when the JVM exits; it stays available for
            // the rest of the run.
            desFile.deleteOnExit();
            Files.copy(inputStream, Paths.get(desFile.getAbsolutePath()), StandardCopyOption.REPLACE_EXISTING);
            // copy empty vcf file from resource and using same file for varient or sample id

            //getting vcf header
            String vcfHeader = "";
            // Variant headers come stored in the database; other headers are built from the sample
            // ids. Both also refill sampleNamesList.
            if (isVarient) {
                vcfHeader = getVCFHeaderfromDB(sampleId);
            } else {
                vcfHeader = getVCFHeader(sampleId);
            }

            // A whitespace-only header leaves the template content unchanged.
            if (!vcfHeader.trim().isEmpty()) {
                addHeader(desFile, vcfHeader);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only I/O failures yield null; a database header without the column line throws from
            // setSampleNames and propagates.
            return null;
        }
        return desFile;
    }

    /**
     * Return the vcf header from db for the vcf mapping file.
     *
     * @return
     */
    private String getVCFHeaderfromDB(String sampleId) {
        String vcfHeader = "";
        IGPRFactory factoryInstance = MostUsedBeans.getIgprFactoryInstance();
        IGPREntityDao iJobEntityDao = factoryInstance.getGPREntityDao("JobDao");
        IGPREntityDao jobAttributeDao = factoryInstance.getGPREntityDao("AttrDao");

        Integer attributeid;
        HashMap map = new HashMap();
        Map jobContract = new HashMap();
        map.put("COLUMN_NAME", "VCF_HEADER");
        // Two lookups: first the attribute id of the VCF_HEADER column, then that attribute's
        // value for this sample.
        attributeid = (Integer) jobAttributeDao.getEntityData(null,
                "GET_ATTR_ID", map);

        jobContract.clear();
        jobContract.put("SAMPLEIDS", sampleId);
        jobContract.put("ATTR_ID", attributeid);
        vcfHeader = (String) iJobEntityDao.getEntityData(null, "GET_ATTR_VALUE", jobContract);
        // The stored header also defines the sample names handed to the DAO later.
        setSampleNames(vcfHeader);
        return vcfHeader;
    }

    private void setSampleNames(String str) {
        sampleNamesList.clear();
        // The text after the fixed column line holds the tab-separated sample names:
        // "...FORMAT\tS1\tS2" gives "\tS1\tS2", which is trimmed and split into [S1, S2]. A header
        // without that line makes array[1] throw ArrayIndexOutOfBoundsException.
        String array[] = str.split("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT");
        String namedata = array[1].trim();
        List<String> namesList = Arrays.asList(namedata.split("\t"));
        for (String string : namesList) {
            sampleNamesList.add(string.toUpperCase());
        }

    }

    /**
     * @param sampleId
     */
    private static String getSampleName(String sampleId) {
        // Ids without "_" are returned unchanged; with "_" and no timestamp pattern the text from
        // the last "_" on is dropped, so "A_B_run" becomes "A_B"; ids with a timestamp go to
        // PipelineUtil.
        String sampleName = sampleId;
        if (sampleId.contains("_")) {
            // get time stamp part of string

            Pattern timeStamppattern = Pattern.compile("[0-9]{1,2}[a-zA-Z]{3}[0-9]{4}");//24Feb2012
            Matcher timeStampmatcher = timeStamppattern.matcher(sampleId);
            if (!timeStampmatcher.find()) {
                int endIndex = sampleId.lastIndexOf("_");
                if (endIndex != -1) {
                    sampleName = sampleId.substring(0, endIndex);
                }
            } else {// this is for double underscore sampleId cases like 1_QC______17Jul2012
                sampleName = PipelineUtil.getsampleIdWithoutTimeStamp(sampleId);
            }
        } else {
            sampleName = sampleId;
        }
        return sampleName;
    }

    /**
     * Returns the live static list, which the next generateInputFileList call clears.
     */
    public static List<String> getVCFList() {
        return vcfFilePaths;
    }

    /**
     * Sets the vcf header.
     *
     * @param sample
     * @return
     */
    private String getVCFHeader(String sample) {
        // The result file, i.e. the actual job id when more than one sample exists, gets one
        // column per other sample, e.g. [J, A_x, B_y] for J gives "...FORMAT\tA\tB"; any other id
        // gets a single column.
        String vcfHeader = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT";
        String sampleNames;
        sampleNamesList.clear();
        if (sample.equals(actualJobId) && sampleIDList.size() > 1) {
            sampleNames = getResultHeader();
            vcfHeader += sampleNames;
        } else {
            sampleNames = getHeader(sample);
            vcfHeader += sampleNames;
        }

        return vcfHeader;
    }

    /**
     * Add vcf header to the file.
     *
     * @param desFile
     * @param vcfHeader
     */
    private void addHeader(File desFile, String vcfHeader) {
        FileWriter fstream = null;
        PrintWriter vcfFileWriter = null;

        try {
            // Appends after the template content, with a line break first so the header starts on
            // its own line.
            fstream = new FileWriter(desFile, true);
            vcfFileWriter = new PrintWriter(fstream);

            vcfFileWriter.println();
            vcfFileWriter.println(vcfHeader);
            // PrintWriter writes straight into fstream, so closing fstream flushes the header; an
            // I/O error is printed and the file keeps no header.
            fstream.close();
            vcfFileWriter.close();
        } catch (IOException e1) {

            e1.printStackTrace();
        }
    }

    /**
     * Gets the vcf header.
     *
     * @param sample
     * @return the header
     */
    private String getHeader(String sample) {
        // Produces one tab-prefixed column with the name from getSampleName and records its
        // upper-case form, e.g. "S1_run" gives "\tS1" and [S1].
        String data = "", colData = "";

        sampleNamesList.clear();
        // get only sample name without time stamp
        String userPrefSampleName = getSampleName(sample);
        if (sample.contains("_")) {
            colData += "\t" + userPrefSampleName;
            sampleNamesList.add(userPrefSampleName.toUpperCase());
        } else {
            colData += "\t" + userPrefSampleName;
            sampleNamesList.add(userPrefSampleName.toUpperCase());
        }

        data += colData;

        return data;
    }

    /**
     * GEt the vcf header for the result file.
     *
     * @return the result file heade
     *
     */
    private String getResultHeader() {
        String data = "", colData = "";
        sampleNamesList.clear();

        // Columns follow sampleIDList order and skip the actual job id.
        for (String sample : sampleIDList) {
            if (sample.equals(actualJobId)) {
                continue;
            }
            // get only sample name without time stamp
            String userPrefSampleName = getSampleName(sample);
            if (sample.contains("_")) {
                colData += "\t" + userPrefSampleName;
                sampleNamesList.add(userPrefSampleName.toUpperCase());
            } else {
                colData += "\t" + userPrefSampleName;
                sampleNamesList.add(userPrefSampleName.toUpperCase());
            }
        }
        data += colData;

        return data;
    }

    /**
     * Needs the job arguments to be set, since it reads them at once.
     */
    private List<String> getVCFFileList() throws IOException {
        List<String> vcfFileList = null;
        boolean resultUpdated = false;
        IGPRFactory factoryInstance = MostUsedBeans.getIgprFactoryInstance();
        IGPREntityDao iJobEntityDao = factoryInstance.getGPREntityDao("JobDao");
        String jobID = sureCallJobArguements.getJobArguements().getJobID();
        // A three-valued flag: true means saved, false means a row exists but is not saved
        // (update), null means no row yet (insert).
        Boolean isJobSaved = (Boolean) iJobEntityDao.getEntityData(jobID, "IS_JOB_SAVED_IN_DB", null);
        ISureCallDataFile dataFile = sureCallJobArguements.getJobArguements().getSureCallDataFile();

        HashMap map = dataFile.getAnalysisMethod().getParamHashMap();
        // Missing or non-"true" flags parse as false, so isSNV holds unless the tumor/normal flag
        // is "true".
        boolean isCNVEnabled = Boolean.parseBoolean((String) map.get(IParameters.CNV_CALLER_FLAG));

        boolean isSNV = !Boolean.parseBoolean((String) map.get(IParameters.TUMOR_NORMAL_SAMPLES_FLAG));

        // paired analysis with CNV enabled and without the tumor/normal flag
        HashMap jobProperties = (HashMap) sureCallJobArguements.getJobArguements().getJobProperties();
        // A PAIR analysis that is SNV and CNV-enabled stores its result under the second sample id
        // instead of the first.
        boolean isPairCNV = (null != jobProperties.get("ANALYSIS_TYPE")) ? ("PAIR".equalsIgnoreCase(jobProperties.get("ANALYSIS_TYPE").toString()) && isSNV && isCNVEnabled) : false;

        actualVCFList = sureCallJobArguements.getOutputVCFList();
        // Replaces sampleIDList with the data file's ids; a data file that is not an
        // AbstractSureCallDataFile throws ClassCastException.
        sampleIDList = ((AbstractSureCallDataFile) dataFile).getSampleIDs();
        if (isJobSaved != null && isJobSaved) {// job Saved
            // For a request by another user, stored variants are replaced with the first output
            // VCF before regenerating.
            Boolean requestByOtherUser = (Boolean) iJobEntityDao.getEntityData(jobID, "GET_ENTRY_FROM_JOB_PROPERTIES", null);
            if (requestByOtherUser != null && requestByOtherUser) {
                String updateSampleID = sampleIDList.get(0);
                if(isPairCNV)
                	updateSampleID = sampleIDList.get(1);
                
                // delete old entry
                IGPREntityDao iVcfVariantEntityDao = factoryInstance.getGPREntityDao("VcfVariantDao");
                iVcfVariantEntityDao.deleteEntityByID(updateSampleID);

                //insert UPDATE Result in DB

                converter.convertAndSaveCustomVcfEntries(updateSampleID,actualVCFList.get(0));
                resultUpdated = true;
                // Records that the latest result now comes from the file just imported.
                iJobEntityDao.updateEntityData(null, "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE", new Object[]{jobID, "LATEST_RESULT_IN_FILE", Boolean.TRUE}, null);

                try {
                    // Waits one second after the database writes before reading back through
                    // getVCFFromDB.
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // If regeneration yields null, which happens when generateInputFileList fails, or an
            // empty list, the raw output VCF paths are used.
            vcfFileList = getVCFFromDB(vcfFileList, resultUpdated);
            if (vcfFileList == null || vcfFileList.isEmpty()) {
                vcfFileList = sureCallJobArguements.getOutputVCFList();
            }

        } else {// new job|| default 
            vcfFileList = sureCallJobArguements.getOutputVCFList();
            String updateSaveInDB = "UPDATE_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
            if (isJobSaved == null) {
                updateSaveInDB = "INSERT_SAMPLE_INFO_INTO_JOB_PROPERTIES_TABLE";
            }
            //save List in DB, update job Save in DB
            SaveResult.saveResultInDB(sureCallJobArguements.getJobArguements().getSureCallDataFile(), iJobEntityDao, factoryInstance.getGPREntityDao("VcfVariantDao"), vcfFileList, sureCallJobArguements.getJobArguements(), converter, updateSaveInDB,sureCallJobArguements);
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //get function for returning listoffile
            isJobSaved = (Boolean) iJobEntityDao.getEntityData(jobID, "IS_JOB_SAVED_IN_DB", null);
            if (isJobSaved != null && isJobSaved) {// job Saved
                vcfFileList = getVCFFromDB(vcfFileList, true);
            }
        }
        // Ensures that a null or empty list is never returned while output VCF paths exist.
        if (vcfFileList == null || vcfFileList.isEmpty()) {
            vcfFileList = sureCallJobArguements.getOutputVCFList();
        }

        return vcfFileList;
    }

    /**
     * @param vcfFileList
     * @param resultUpdated
     */
    private List<String> getVCFFromDB(List<String> vcfFileList, boolean resultUpdated) {
        // Regenerates on the rerun path (not variant, not per-sample); generateInputFileList then
        // sets actualJobId again from the job arguments.
        setOutputFileList(actualVCFList);
        setActualJobId(jobID);
        if (resultUpdated) {
            vcfFileList = generateInputFileList(sampleIDList, false, false, false);
        } else {
            vcfFileList = generateInputFileList(sampleIDList, false, false, false);
        }

        return vcfFileList;
    }

    /**
     * Public entry point; it may write to the database, pause, and rebuild the static path list.
     */
    public List<String> getInputFileList() throws IOException {

        return getVCFFileList();
    }

    @Override
    public void setSureCallJobArguments(SureCallJobArguements sureCallJobArguments) {
        this.sureCallJobArguements = sureCallJobArguments;

    }

    public IGPREntityDao getCustomVCFDAO() {
        return customVCFDAO;
    }

    public void setCustomVCFDAO(IGPREntityDao customVCFDAO) {
        this.customVCFDAO = customVCFDAO;
    }
}
