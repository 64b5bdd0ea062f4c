/*
 * Builds a one-page AcroForm template with PDFBox, fills it with PdfReportManager and checks that
 * the output has no fields left and shows the values as page text. Header values fill the fields
 * with matching names. List data fill fields named list.propertyN, where N counts the items from
 * 1, so three items use names 1 to 3.
 */
package com.ralvenor.tools.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvenor.tools.reports.XlsReportManagerTest.Item;
import com.ralvenor.tools.reports.pdf.PdfReportManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

public class PdfReportManagerTest {

	@Test
	public void pdfFormFilledAndFlattened() throws Exception {
		PDDocument template = new PDDocument();
		PDPage page = new PDPage();
		template.addPage(page);
		PDAcroForm form = new PDAcroForm(template);
		template.getDocumentCatalog().setAcroForm(form);
		PDResources resources = new PDResources();
		// The default resources and appearance give the fields a font, which they need for their
		// values to be drawn.
		resources.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
		form.setDefaultResources(resources);
		form.setDefaultAppearance("/Helv 10 Tf 0 g");
		String[] names = { "title", "owner", "items.name1", "items.qty1", "items.name2", "items.qty2",
				"items.name3", "items.qty3" };
		for (int i = 0; i < names.length; i++) {
			PDTextField field = new PDTextField(form);
			// a full name with periods, set directly: setPartialName refuses periods
			field.getCOSObject().setString(COSName.T, names[i]);
			PDAnnotationWidget widget = field.getWidgets().get(0);
			// Fields sit in two columns chosen by i % 2 and in rows 30 points apart chosen by i /
			// 2. For example, items.name1 (i = 2) is at x 50, y 670, and items.qty1 (i = 3) is at
			// x 250, y 670.
			widget.setRectangle(new PDRectangle(50 + 200 * (i % 2), 700 - 30 * (i / 2), 150, 20));
			widget.setPage(page);
			page.getAnnotations().add(widget);
			form.getFields().add(field);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		template.save(bytes);
		template.close();

		ReportManager report = new PdfReportManager();
		report.addHeader("title", "Stock list");
		report.addHeader("owner", "Ann");
		List<Object> items = new ArrayList<Object>();
		items.add(new Item("pen", 12));
		items.add(new Item(null, 3));
		items.add(new Item("nib", 40));
		report.addData("items", items);
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			public void close() {
				throw new IllegalStateException("the caller's stream was closed");
			}
		};
		// The stream overload of transform is used here, and again the output stream must not be
		// closed.
		report.transform(new ByteArrayInputStream(bytes.toByteArray()), out);

		PDDocument result = PDDocument.load(out.toByteArray());
		// An empty field list shows that the form was flattened into plain page content.
		assertTrue(result.getDocumentCatalog().getAcroForm().getFields().isEmpty());
		PDFTextStripper stripper = new PDFTextStripper();
		// Sorting by position makes the text follow the layout, one line per row of fields, so the
		// item with a null name leaves only 3 on its line.
		stripper.setSortByPosition(true);
		String text = stripper.getText(result);
		result.close();
		assertEquals("Stock list Ann\npen 12\n3\nnib 40\n", text.replace("\r", ""));
	}
}
