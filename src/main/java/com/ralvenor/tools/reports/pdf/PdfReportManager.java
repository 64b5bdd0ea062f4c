package com.ralvenor.tools.reports.pdf;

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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * Fills the form fields of a PDF template (PDFBox), then flattens the form: the field named key
 * takes the header of that key; the fields key.property1, key.property2, ... take the property of
 * the list's first, second, ... bean. A value without its field is left out.
 */
public class PdfReportManager implements ReportManager {

	private Map<String, String> headerMap = new HashMap<String, String>();

	private Map<String, List<Object>> dataMap = new HashMap<String, List<Object>>();

	@Override
	public void addData(String key, List<Object> beanList) {
		dataMap.put(key, beanList);
	}

	@Override
	public void addHeader(String key, String value) {
		headerMap.put(key, value);
	}

	@Override
	public void transform(InputStream in, OutputStream out) throws IOException {
		PDDocument doc = PDDocument.load(in);
		try{
			PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
			Map<String, String> values = new HashMap<String, String>(headerMap);
			for(Map.Entry<String, List<Object>> e : dataMap.entrySet()){
				for(int i = 0; i < e.getValue().size(); i++){
					Object bean = e.getValue().get(i);
					for(Map.Entry<String, Method> g : ClassUtil.fetchBeanGetter(bean.getClass()).entrySet()){
						values.put(e.getKey() + "." + g.getKey() + (i + 1), Objects.toString(g.getValue().invoke(bean), ""));
					}
				}
			}
			for(Map.Entry<String, String> e : values.entrySet()){
				PDField field = form.getField(e.getKey());
				if(field != null){
					field.setValue(e.getValue());
				}
			}
			form.flatten();
			// save closes the stream it is given; through a buffer, out stays open for the caller.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			doc.save(bytes);
			bytes.writeTo(out);
			out.flush();
		}catch(IOException e){
			throw e;
		}catch(Exception e){
			throw new IOException(e);
		}finally{
			doc.close();
		}
	}
}
