/*
 * Parses a multipart/form-data request line by line from the servlet input stream, storing
 * uploaded files under objectPath and collecting ordinary form fields. Each line containing
 * filename=" starts a file part, which is recorded in the next slot of the 255-entry arrays. If
 * its suffix is allowed, transferFile streams it to disk, reading the same stream and buffer
 * through to the boundary. Lines containing name=" start a field part whose value goes into
 * fields. Errors accumulate in errorMessage, and a cleared successful flag stops parsing.
 * Construct the bean, call setSourceFile once, then read the results.
 */
package com.ralvenor.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class UploadBean
{

	private String[] sourceFile = new String[255];

	private String[] suffix = new String[255];

	private String canSuffix = ".gif.jpg.jpeg.png.csv";

	private String objectPath = "c:/";

	private String[] objectFileName = new String[255];

	private ServletInputStream sis = null;

	private long size = 100L * 1024L;

	private int count = 0;

	private byte[] buffer = new byte[4096];

	private static final byte[] CRLF = { 13, 10 };

	private boolean successful = true;

	private Hashtable<String, List<String>> fields = new Hashtable<String, List<String>>();

	private StringBuffer errorMessage = new StringBuffer();

	public UploadBean(String objectPath, String canSuffix, long size)
	{
		// Both constructors call setObjectPath, which creates the directory if needed. File names
		// are appended to this path directly, so it needs a trailing separator to place files
		// inside the directory.
		setObjectPath(objectPath);
		this.canSuffix = canSuffix;
		this.size = size;
	}

	public UploadBean(String objectPath, long size)
	{
		setObjectPath(objectPath);
		this.size = size;
	}

	public void setSourceFile(HttpServletRequest request, String charSet) throws IOException
	{
		sis = request.getInputStream();
		int len = 0;
		while ((len = sis.readLine(buffer, 0, buffer.length)) != -1)
		{
			String s = new String(buffer, 0, len, charSet);
			int index;
			if ((index = s.indexOf("filename=\"")) != -1)
			{
				// Past 255 files the parse stops and the bean is marked failed.
				if (count >= sourceFile.length)
				{
					errorMessage.append("ERROR: Too many files to transfer.Max Count:").append(sourceFile.length);
					this.successful = false;
					break;
				}
				s = s.substring(index + 10);
				index = s.indexOf("\"");
				s = s.substring(0, index);
				this.sourceFile[count] = s;
				index = s.lastIndexOf(".");
				// The suffix is the text after the last dot; a name without a dot becomes its own
				// suffix.
				this.suffix[count] = s.substring(index + 1);
				// A rejected file only adds an error message. count still advances, its body is
				// not consumed here, and the main loop continues with the next line.
				if (canTransfer(count))
				{
					transferFile(count);
				}
				count++;
			}
			else if ((index = s.indexOf("name=\"")) != -1)
			{
				// The name ends three chars before the line end, dropping the closing quote and
				// the CRLF, so name="title" followed by CRLF gives "title".
				String fieldName = s.substring(index + 6, s.length() - 3);
				// Skips the blank line between the part headers and the value.
				sis.readLine(buffer, 0, buffer.length);
				ByteArrayOutputStream fieldValue = new ByteArrayOutputStream(buffer.length);
				// the bytes are decoded once at the end; as in transferFile, a line's CRLF is kept only when more of the value follows
				int held = 0;
				while ((len = sis.readLine(buffer, 0, buffer.length)) != -1)
				{
					if (buffer[0] == 45 && buffer[1] == 45 && buffer[2] == 45 && buffer[3] == 45
							&& buffer[4] == 45)
					{
						break;
					}
					if (held == 1 && len == 1 && buffer[0] == 10)
					{
						held = 2;
						continue;
					}
					fieldValue.write(CRLF, 0, held);
					// Worked example: value lines "a\r\n" and "b\r\n" followed by the boundary
					// write "a", then CRLF and "b". The final CRLF is never written, so the value
					// is "a\r\nb".
					held = (len >= 2 && buffer[len - 2] == 13 && buffer[len - 1] == 10) ? 2 : (buffer[len - 1] == 13 ? 1 : 0);
					fieldValue.write(buffer, 0, len - held);
				}
				List<String> valueList = fields.get(fieldName);
				if (valueList == null)
				{
					valueList = new ArrayList<String>();
				}
				// Repeated fields keep every value in arrival order; getFieldValue returns the
				// first.
				valueList.add(fieldValue.toString(charSet));
				fields.put(fieldName, valueList);
			}
			if (!successful)
			{
				break;
			}
		}
	}

	public void setSourceFile(HttpServletRequest request) throws IOException
	{
		// The JVM's file.encoding property becomes the charset for header lines and field values.
		setSourceFile(request, System.getProperty("file.encoding"));
	}

	public boolean isSuccess()
	{
		return successful;
	}

	public String getErrorMessage()
	{
		return errorMessage.toString();
	}

	public String getFieldValue(String fieldName)
	{
		if (fields == null || fieldName == null)
		{
			return null;
		}
		List valueList = fields.get(fieldName);
		return (valueList == null || valueList.size() == 0) ? null : (String) valueList.get(0);
	}

	public String[] getFieldValues(String fieldName)
	{
		if (fields == null || fieldName == null)
		{
			return null;
		}
		List<String> valueList = fields.get(fieldName);
		return (valueList == null) ? null : valueList.toArray(new String[valueList.size()]);
	}

	public int getCount()
	{
		return count;
	}

	public String getObjectPath()
	{
		return objectPath;
	}

	public String[] getSourceFile()
	{
		return sourceFile;
	}

	public String[] getObjectFileName()
	{
		return objectFileName;
	}

	private boolean canTransfer(int i)
	{
		suffix[i] = suffix[i].toLowerCase();
		// An empty filename, as sent when no file was chosen, is rejected. So is a suffix whose
		// ".suffix" is not found within canSuffix by a substring search.
		if (sourceFile[i].equals("") || (canSuffix.indexOf("." + suffix[i]) < 0))
		{
			errorMessage.append("ERROR: File suffix is wrong.Only Supports:").append(canSuffix);
			return false;
		}
		return true;
	}

	private void transferFile(int i)
	{
		FileOutputStream out = null;
		try
		{
			// The stored name is the current time in milliseconds, an underscore, the slot index
			// and the suffix.
			this.objectFileName[i] = (new Date().getTime() + "_" + i + "." + this.suffix[i]);
			out = new FileOutputStream(objectPath + objectFileName[i]);
			long hastransfered = 0L;
			// Skips the remaining part headers up to Content-Type; the read after the loop skips
			// the blank line before the data.
			while (true) {
				int len = sis.readLine(buffer,0,buffer.length);
				if(len==-1){
					break;
				}
				String s = new String(buffer,0,len);
				if(s.indexOf("Content-Type:")!=-1){
					break;
				}
			}
			sis.readLine(buffer,0,buffer.length);
			int len;
			// a line's CRLF is written only when a data line follows: the last one belongs to the boundary;
			// a CR that ends a full buffer is held back too, and with an LF read alone next it is such a CRLF
			int held = 0;
			while ((len = sis.readLine(buffer, 0, buffer.length)) != -1)
			{
				if (buffer[0] == 45 && buffer[1] == 45 && buffer[2] == 45 && buffer[3] == 45
						&& buffer[4] == 45)
				{
					break;
				}
				if (held == 1 && len == 1 && buffer[0] == 10)
				{
					held = 2;
					continue;
				}
				out.write(CRLF, 0, held);
				held = (len >= 2 && buffer[len - 2] == 13 && buffer[len - 1] == 10) ? 2 : (buffer[len - 1] == 13 ? 1 : 0);
				out.write(buffer, 0, len - held);
				// The limit applies to the running count of raw line bytes, including line ends,
				// and stops the file once that count reaches size.
				hastransfered += len;
				if (hastransfered >= this.size)
				{
					errorMessage.append("ERROR: The file ").append(this.sourceFile[this.count]);
					errorMessage.append(" is too large to transfer.Max Size:").append(this.size);
					errorMessage.append("The whole processAction is interrupted.");
					this.successful = false;
					break;
				}
			}
			if (!this.successful)
			{
				this.sis.close();
				StreamUtil.close(out);
				// count still equals i here because setSourceFile increments it only after
				// transferFile returns. The partial file is deleted, and the closed input stream
				// ends the whole parse.
				File tmp = new File(objectPath + objectFileName[this.count]);
				tmp.delete();
			}
		}
		catch (IOException ioe)
		{
			errorMessage.append(ioe.toString());
			this.successful = false;
		}
		finally{
			StreamUtil.close(out);
		}
		
	}

	private void setObjectPath(String objectPath)
	{
		if (!new File(objectPath).isDirectory())
		{
			new File(objectPath).mkdirs();
		}
		this.objectPath = objectPath;
	}

}
