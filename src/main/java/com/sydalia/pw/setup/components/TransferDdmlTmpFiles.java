/*
 * Command-line step that reads key/value parameters from standard input, then copies product files
 * from the tmp folder to the tables_definition folder. Results go to standard output as lines
 * starting with "+": "+OK" on success, or "+FAIL" followed by a numbered message and "+PARAM"
 * values. setInputParameters must run first because it fills the static productCode that
 * transferFiles uses for its two name filters: the lowercased code plus "_", and "ps_" plus that.
 */
package com.sydalia.pw.setup.components;

import com.sydalia.shared.util.backup.BackupService;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

public class TransferDdmlTmpFiles
{
	/**
	 * Stays null until setInputParameters stores the "productCode" value read from input.
	 */
	private static String productCode = null;

	/**
	 * Both paths are relative to the working directory and end in "/", because file names are
	 * appended to them directly.
	 */
	public static final String DDMLS_FOLDER = "./products/dbms/files/tables_definition/";
	public static final String ETC_FOLDER = "./products/dbms/files/tmp/";

	/**
	 * If either step returns false, main returns without "+OK", since that step has already
	 * printed its own failure lines.
	 */
	public static void main(String[] args)
	{
		try
		{
			PrintStream out = System.out;

			if (!setInputParameters(System.in, out))
				return;

			if (!transferFiles(out, ETC_FOLDER, DDMLS_FOLDER))
				return;

			System.out.println("+OK");

		} catch (Exception e)
		{
			System.out.println("+FAIL");
			System.out
					.println("+17302:Error while  file transfer from tmp folder to table_definition folder because of  %reason%");
			System.out.println("+PARAM reason=" + e.getMessage());
			return;
		}

	}

	private static boolean transferFiles(PrintStream out, String sourcePath,
			String targetPath)
	{

		FileInputStream input = null;
		FileOutputStream output = null;
		try
		{
			File ddmlFile = new File(sourcePath);
			File[] controlListOfFiles = ddmlFile
					.listFiles(new BackupService().new FileNameFilterImplementation(
							EnhancedString.lower(productCode) + "_"));

			// Sorting copies the files in pathname order, for example "x_a.sql" before "x_b.sql".
			Arrays.sort(controlListOfFiles);

			for (int j = 0; j < controlListOfFiles.length; j++)
			{
				File source = new File(
						sourcePath + controlListOfFiles[j].getName().toString());
				input = new FileInputStream(source);

				File target = new File(
						targetPath + controlListOfFiles[j].getName().toString());
				// FileOutputStream truncates an existing target, so a rerun overwrites earlier
				// copies.
				output = new FileOutputStream(target);

				int b;
				// Copies one byte at a time until read returns -1 at end of file.
				while ((b = input.read()) != -1)
				{
					output.write(b);
				}

				output.close();
				input.close();
			}

			// The second pass repeats the copy for files matching "ps_" followed by the lowercased
			// code and "_".
			File[] ddmlListOfFiles = ddmlFile
					.listFiles(new BackupService().new FileNameFilterImplementation(
							"ps_"
									+ EnhancedString.lower(productCode) + "_"));
			Arrays.sort(ddmlListOfFiles);
			for (int j = 0; j < ddmlListOfFiles.length; j++)
			{
				File source = new File(
						sourcePath + ddmlListOfFiles[j].getName().toString());
				input = new FileInputStream(source);

				File target = new File(
						targetPath + ddmlListOfFiles[j].getName().toString());
				output = new FileOutputStream(target);

				int b;
				while ((b = input.read()) != -1)
				{
					output.write(b);
				}

				output.close();
				input.close();

			}

			return true;

		} catch (Exception e)
		{
			System.out.println("+FAIL");
			System.out
					.println("+17302:Error while transfer file because: %reason%");
			System.out.println("+PARAM reason=" + e.getMessage());
			return false;
		}
	}

	private static boolean setInputParameters(InputStream in, PrintStream out)
	{
		Map<String, String> parameters = ParametersReader.getParameterAsMap(in,
				out);
		if (parameters == null)
		{
			out.println("+FAIL");
			out.println(
					"+17300:Error getting  parameters from std input for transfer ddml tmp files");
			return false;
		}
		// "dbms" must be present, though only its presence is checked.
		if (parameters.get("dbms") == null)
		{
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println(
					"+PARAM parameter= dbms");
			out.println("+PARAM module=transfer ddml tmp file");
			return false;
		}

		productCode = parameters.get("productCode");
		if (productCode == null)
		{
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println(
					"+PARAM parameter= productCode ");
			out.println("+PARAM module=transfer ddml tmp file");
			return false;
		}

		return true;
	}
}
