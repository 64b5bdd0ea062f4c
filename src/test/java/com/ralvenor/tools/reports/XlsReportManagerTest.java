/*
 * Builds a small .xls template with POI, fills it with XlsReportManager through file paths, and
 * reads the saved workbook back. Item is shared with the Doc and Pdf tests, and its getters supply
 * the ${items.name} and ${items.qty} values.
 */
package com.ralvenor.tools.reports;

import static org.junit.Assert.assertEquals;

import com.ralvenor.tools.reports.xls.XlsReportManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XlsReportManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A plain bean whose getters give the name and qty properties that the report marks refer to.
	 */
	public static class Item {
		private final String name;
		private final int qty;

		public Item(String name, int qty) {
			this.name = name;
			this.qty = qty;
		}

		public String getName() {
			return name;
		}

		public int getQty() {
			return qty;
		}
	}

	@Test
	public void xlsGeneratedFromTemplateFile() throws Exception {
		HSSFWorkbook template = new HSSFWorkbook();
		Sheet sheet = template.createSheet("stock");
		sheet.createRow(0).createCell(0).setCellValue("${title}");
		// Row 1 holds the marks of the list, so it is the row repeated for each item.
		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue("${items.name}");
		row.createCell(1).setCellValue("${items.qty}");
		sheet.createRow(2).createCell(0).setCellValue("end");
		File templateFile = tmp.newFile("template.xls");
		OutputStream out = new FileOutputStream(templateFile);
		template.write(out);
		out.close();

		ReportManager report = new XlsReportManager();
		report.addHeader("title", "Stock list");
		List<Object> items = new ArrayList<Object>();
		items.add(new Item("pen", 12));
		items.add(new Item("ink", 3));
		report.addData("items", items);
		File target = new File(tmp.getRoot(), "stock.xls");
		report.transform(templateFile.getPath(), target.getPath());

		InputStream in = new FileInputStream(target);
		Sheet result = new HSSFWorkbook(in).getSheetAt(0);
		in.close();
		assertEquals("Stock list", result.getRow(0).getCell(0).getStringCellValue());
		assertEquals("pen", result.getRow(1).getCell(0).getStringCellValue());
		// The quantity must be written as a numeric cell, not as text.
		assertEquals(12, (int) result.getRow(1).getCell(1).getNumericCellValue());
		assertEquals("ink", result.getRow(2).getCell(0).getStringCellValue());
		assertEquals(3, (int) result.getRow(2).getCell(1).getNumericCellValue());
		// Two items take rows 1 and 2, so the end row moves from row 2 to row 3.
		assertEquals("end", result.getRow(3).getCell(0).getStringCellValue());
	}
}
