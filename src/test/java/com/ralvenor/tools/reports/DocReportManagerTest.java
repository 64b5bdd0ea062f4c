/*
 * Builds a small Word template in memory, writes it to a file, fills it with DocReportManager and
 * reads the result back with POI. Header values fill ${name} marks anywhere in the document. A
 * table row holding ${items.x} marks repeats once per list item, with values taken from the Item
 * getters, and the other rows stay as they are.
 */
package com.ralvenor.tools.reports;

import static org.junit.Assert.assertEquals;

import com.ralvenor.tools.reports.XlsReportManagerTest.Item;
import com.ralvenor.tools.reports.doc.DocReportManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DocReportManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void docGeneratedFromTemplateFile() throws Exception {
		XWPFDocument template = new XWPFDocument();
		XWPFParagraph title = template.createParagraph();
		// a mark split across runs, as Word often stores it
		title.createRun().setText("${ti");
		title.createRun().setText("tle}");
		XWPFTable table = template.createTable(3, 2);
		table.getRow(0).getCell(0).setText("${owner}");
		table.getRow(1).getCell(0).setText("${items.name}");
		table.getRow(1).getCell(1).setText("${items.qty} ${owner}");
		table.getRow(2).getCell(0).setText("end");
		File templateFile = tmp.newFile("template.docx");
		OutputStream out = new FileOutputStream(templateFile);
		template.write(out);
		out.close();

		ReportManager report = new DocReportManager();
		report.addHeader("title", "Stock list");
		report.addHeader("owner", "Ann");
		List<Object> items = new ArrayList<Object>();
		items.add(new Item("pen", 12));
		items.add(new Item(null, 3));
		items.add(new Item("nib", 40));
		report.addData("items", items);
		// Closing this stream throws, so transform must leave the caller's stream open, which lets
		// toByteArray be read afterwards.
		ByteArrayOutputStream target = new ByteArrayOutputStream() {
			public void close() {
				throw new IllegalStateException("the caller's stream was closed");
			}
		};
		report.transform(templateFile.getPath(), target);

		XWPFDocument result = new XWPFDocument(new ByteArrayInputStream(target.toByteArray()));
		assertEquals("Stock list", result.getParagraphs().get(0).getText());
		XWPFTable filled = result.getTables().get(0);
		// The rows are the owner row, one row per item with the owner mark filled inside the
		// repeated row too, and then the untouched end row.
		assertEquals("Ann\t\npen\t12 Ann\n3 Ann\nnib\t40 Ann\nend\t\n", filled.getText());
		// the null name leaves its cell empty
		assertEquals("", filled.getRow(2).getCell(0).getText());
	}
}
