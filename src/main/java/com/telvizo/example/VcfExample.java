package com.telvizo.example;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.utilities.converter.vcfconverter.CustomVCFEntriesConverter;
import com.telvizo.utilities.generator.vcfgenerator.GenerateWFVCFFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Example of the library in use: saves a VCF into the database under a sample id, writes the
 * sample's VCF back out of the database, and prints that file's path and lines.
 * <p>
 * Arguments: the VCF file, the sample id.
 */
public class VcfExample {

	public static void main(String[] args) throws IOException {
		String vcfFile = args[0];
		String sampleId = args[1];
		// The name must be one that GPRFactory registers; any other name gives null here, and the
		// next line then throws NullPointerException.
		IGPREntityDao vcfVariantDao = MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("VcfVariantDao");
		// a second run saves the file anew
		vcfVariantDao.deleteEntityByID(sampleId);

		CustomVCFEntriesConverter converter = new CustomVCFEntriesConverter();
		converter.setDao(vcfVariantDao);
		// The entries are saved under sampleId, the same id the file is written back from below.
		converter.convertAndSaveCustomVcfEntries(sampleId, vcfFile);

		File sampleVcf = new GenerateWFVCFFile().generateFile(sampleId, true);
		System.out.println(sampleVcf.getPath());
		for (String line : Files.readAllLines(sampleVcf.toPath())) {
			System.out.println(line);
		}
	}
}
