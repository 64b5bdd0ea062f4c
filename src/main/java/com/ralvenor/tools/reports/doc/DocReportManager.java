package com.ralvenor.tools.reports.doc;

import com.ralvenor.tools.reports.ReportManager;
import com.ralvenor.util.ClassUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTRow;

/**
 * Fills a .docx template (POI XWPF): a header replaces ${key} in paragraphs and table cells; a
 * list replaces the table row holding ${key.property} with one such row per bean.
 */
public class DocReportManager implements ReportManager {

	private Map<String, String> headerMap = new HashMap<String, String>();

	private Map<String, List<Object>> dataMap = new HashMap<String, List<Object>>();

	@Override
	public void addData(String key, List<Object> beanList) {
		dataMap.put(key, beanList);
	}

	@Override
	public void addHeader(String key, String value) {
		headerMap.put("${" + key + "}", value);
	}

	@Override
	public void transform(InputStream in, OutputStream out) throws IOException {
		try{
			XWPFDocument doc = new XWPFDocument(in);
			for(XWPFParagraph p : doc.getParagraphs()){
				replace(p, headerMap);
			}
			for(XWPFTable table : doc.getTables()){
				// Headers first, so the rows copied from a template row carry them too.
				for(XWPFTableRow row : table.getRows()){
					replace(row, headerMap);
				}
				// From the last row up, so the rows put in below a template row are not visited.
				for(int i = table.getNumberOfRows() - 1; i >= 0; i--){
					XWPFTableRow row = table.getRow(i);
					StringBuilder text = new StringBuilder();
					for(XWPFTableCell cell : row.getTableCells()){
						text.append(cell.getText());
					}
					for(Map.Entry<String, List<Object>> e : dataMap.entrySet()){
						if(text.indexOf("${" + e.getKey() + ".") < 0){
							continue;
						}
						// Each bean fills a copy of the template row; the template row itself goes.
						List<Object> beans = e.getValue();
						for(int j = beans.size() - 1; j >= 0; j--){
							XWPFTableRow copy = new XWPFTableRow((CTRow) row.getCtRow().copy(), table);
							replace(copy, beanValues(e.getKey(), beans.get(j)));
							table.addRow(copy, i + 1);
						}
						table.removeRow(i);
						break;
					}
				}
			}
			// write closes the stream it is given; through a buffer, out stays open for the caller.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			doc.write(bytes);
			bytes.writeTo(out);
			out.flush();
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			throw new IOException(e);
		}
	}

	private static Map<String, String> beanValues(String key, Object bean) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		for(Map.Entry<String, Method> g : ClassUtil.fetchBeanGetter(bean.getClass()).entrySet()){
			values.put("${" + key + "." + g.getKey() + "}", Objects.toString(g.getValue().invoke(bean), ""));
		}
		return values;
	}

	private static void replace(XWPFTableRow row, Map<String, String> values){
		for(XWPFTableCell cell : row.getTableCells()){
			for(XWPFParagraph p : cell.getParagraphs()){
				replace(p, values);
			}
		}
	}

	/**
	 * The paragraph's whole text, filled, goes into its first run and the other runs are emptied,
	 * so a ${key} split across runs is found too. A paragraph without a mark is left as it is.
	 */
	private static void replace(XWPFParagraph p, Map<String, String> values){
		String text = p.getParagraphText();
		String filled = text;
		for(Map.Entry<String, String> e : values.entrySet()){
			filled = filled.replace(e.getKey(), e.getValue());
		}
		if(filled.equals(text)){
			return;
		}
		List<XWPFRun> runs = p.getRuns();
		runs.get(0).setText(filled, 0);
		for(int i = 1; i < runs.size(); i++){
			runs.get(i).setText("", 0);
		}
	}
}
