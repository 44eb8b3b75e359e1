/*
 * Reads the translation configuration from the file named by the first argument, builds a flat
 * record from the remaining KEY=VALUE arguments and prints the translated JSON record indented by
 * two spaces.
 */
package com.dradevo.rtws.ext.parser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Example: translates one record, given as KEY=VALUE arguments, with the translation configuration
 * file, and prints the JSON record.
 */
public class TranslateRecord {

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java com.dradevo.rtws.ext.parser.TranslateRecord [config.json] [KEY=VALUE]...");
			System.exit(1);
		}
		SimpleConfigurableTranslator translator = new SimpleConfigurableTranslator();
		translator.setConfiguration(FileUtils.readFileToString(new File(args[0]), "UTF-8"));
		Map<String, String> recordMap = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			// The split limit of 2 keeps any later '=' in the value, so "NOTE=a=b" maps NOTE to
			// "a=b"; a repeated key keeps its last value.
			String[] field = args[i].split("=", 2);
			recordMap.put(field[0], field[1]);
		}
		System.out.println(translator.translate(recordMap).toString(2));
	}
}
