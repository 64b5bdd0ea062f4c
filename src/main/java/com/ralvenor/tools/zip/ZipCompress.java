/*
 * Writes a zip archive entry by entry through one ZipOutputStream, from streams, byte arrays, XML
 * nodes or whole directory trees. With append, the existing archive is first moved into a temp
 * file, and its entries are copied into the new stream before any caller-added entries. Every zip*
 * method writes to the same stream in call order. close() must run last to finish the archive.
 */
package com.ralvenor.tools.zip;

import com.ralvenor.common.XmlNode;
import com.ralvenor.exception.XmlException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.FileUtil;
import com.ralvenor.util.StreamUtil;
import com.ralvenor.util.XmlUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipCompress extends ZipTool
{
    /**
     * The single output that every zip* method writes entries into. It is created once in
     * initZipStream and finished only by close().
     */
    private ZipOutputStream mZipOut;

    /**
     * 临时文件
     */
    private final File tempZip;

    /**
     * 创建一个Zip文件
     * 
     * @param zipName ZIP文件路径
     * @see #ZipCompress(File, boolean)
     */
    public ZipCompress(String zipName)
    {
        // Delegates with append set to true, so an existing archive at zipName keeps its entries.
        this(zipName, true);
    }

    /**
     * 创建一个Zip文件
     * 
     * @param zipFile ZIP文件路径
     * @see #ZipCompress(File, boolean)
     */
    public ZipCompress(File zipFile)
    {
        this(zipFile, true);
    }

    /**
     * 创建一个Zip文件
     * 
     * @param zipFile ZIP文件路径
     * @param append 是否在原始基础额上继续添加内容
     * @see #ZipCompress(File, boolean)
     */
    public ZipCompress(File zipFile, boolean append)
    {
        this(zipFile.getPath(), append);
    }

    /**
     * 创建一个Zip文件
     * 
     * @param zipName Zip文件名
     * @param append Zip文件如果已经存在，是否在原始基础额上继续添加内容
     */
    public ZipCompress(String zipName, boolean append)
    {
        File temp = null;
        try
        {
            // The temp file must exist before the output file is opened, because getFileOutStream
            // moves the existing archive into it. If creation fails, tempZip is left null.
            temp = File.createTempFile("temp", ".zip");
        }
        catch (IOException e)
        {
            LogFactory.getLog().fatal(e);
        }
        tempZip = temp;
        // Order matters here. The old archive is moved aside before FileOutputStream truncates
        // zipName. The new stream also exists before initZipStream copies the old entries back
        // into it.
        OutputStream out = getFileOutStream(zipName, append);
        initZipStream(out, append);
    }

    public ZipCompress(OutputStream out, boolean append)
    {
        File temp = null;
        try
        {
            temp = File.createTempFile("temp", ".zip");
        }
        catch (IOException e)
        {
            LogFactory.getLog().fatal(e);
        }
        tempZip = temp;
        initZipStream(out, append);
    }


    private OutputStream getFileOutStream(String zipName, boolean append)
    {
        File file = new File(zipName);
        if (append)
        {
            if (tempZip.exists())
            {
                // Removes the empty placeholder that createTempFile made, so renameTo has a free
                // target name.
                tempZip.delete();
            }
            // If the rename fails but the file exists, its bytes are copied instead. If zipName
            // does not exist yet, nothing is carried over and the archive starts empty.
            if (!file.renameTo(tempZip) && file.exists())
            {
                // renameTo 不能跨文件系统, 此时复制原有内容
                FileUtil.write(tempZip, FileUtil.read(file));
            }
        }
        FileOutputStream fout = null;
        try
        {
            // Opened without append, so zipName is truncated. A failure is logged and null is
            // returned.
            fout = new FileOutputStream(zipName);
        }
        catch (FileNotFoundException e)
        {
            LogFactory.getLog().fatal(e);
        }
        return fout;
    }
    private void initZipStream(OutputStream out, boolean append)
    {
        mZipOut = new ZipOutputStream(new BufferedOutputStream(out));
        if (append)
        {
            try
            {
                // A length of 0 means no archive was moved aside: the temp file is still the empty
                // one, or it was deleted and not replaced. In that case there is nothing to copy.
                if (tempZip.length() != 0)
                {
                    byte[] buffer = new byte[getByfferSize()];
                    ZipFile zFile = new ZipFile(tempZip);
                    ZipEntry entry;
                    int readBytes;
                    for (Enumeration<?> enu = zFile.entries(); enu.hasMoreElements();)
                    {
                        entry = (ZipEntry) enu.nextElement();
                        // 重新压缩后的大小可能不同, 由输出流重新计算
                        entry.setCompressedSize(-1);
                        mZipOut.putNextEntry(entry);
                        InputStream is = zFile.getInputStream(entry);
                        // Old entries are decompressed and recompressed through the shared buffer.
                        // The next putNextEntry closes the previous entry.
                        while ((readBytes = is.read(buffer)) != -1)
                        {
                            mZipOut.write(buffer, 0, readBytes);
                        }
                        is.close();
                    }
                }
            }
            catch (IOException e)
            {
                LogFactory.getLog().fatal(e);
            }
        }
    }

    public void zipFile(String rootPath, String filePath, InputStream is)
    {
        // 判断指定的文件是否包含在基础文件夹路径中
        if (!filePath.startsWith(rootPath))
        {
            throw new IllegalArgumentException("file path [" + filePath + "] is not start with base dir ["
                    + rootPath + "]");
        }
        zipInputStream(filePath.substring(rootPath.length()), is);
    }

    public void zipInputStream(String filePath, InputStream is)
    {
        ZipOutputStream zout = this.mZipOut;
        byte[] buffer = new byte[getByfferSize()];
        int readBytes;
        try
        {
            // A repeated name makes putNextEntry throw ZipException. This is an IOException, so it
            // is only logged, and the input stream is still closed in finally.
            zout.putNextEntry(new ZipEntry(filePath));
            while ((readBytes = is.read(buffer)) != -1)
            {
                zout.write(buffer, 0, readBytes);
            }
            zout.closeEntry();
        }
        catch (IOException e)
        {
            LogFactory.getLog().fatal(e);
        }
        finally
        {
            StreamUtil.close(is);
        }
    }

    public <T extends XmlNode> void zipXmlNode(String filePath, T node, String encoding)
    {
        ZipOutputStream zout = this.mZipOut;
        try
        {
            // The XML is serialised directly into the open entry, so the entry's bytes are exactly
            // what writeXML emits in the given encoding.
            zout.putNextEntry(new ZipEntry(filePath));
            XmlUtil.writeXML(node, this.mZipOut, encoding);
            zout.closeEntry();
        }
        catch (IOException e)
        {
            LogFactory.getLog().fatal(e);
        }
        catch (XmlException e)
        {
            LogFactory.getLog().fatal(e);
        }
    }

    public void zipByteArray(String filePath, byte[] byteArray)
    {
        InputStream is = null;
        try
        {
            is = new ByteArrayInputStream(byteArray);
            // zipInputStream already closes the stream. A null array fails in the
            // ByteArrayInputStream constructor, and that failure is logged here.
            zipInputStream(filePath, is);
        }
        catch (Exception e)
        {
            LogFactory.getLog().fatal(e);
        }
        finally
        {
            StreamUtil.close(is);
        }
    }


    public void zip(String rootPath, String dir)
    {
        File file = new File(dir);
        // Only regular files become entries; directories add none of their own, so empty
        // directories are absent from the archive. Every path is built from dir, so rootPath must
        // be a prefix of dir in the same relative or absolute form.
        if (file.isDirectory())
        {
            for (File f : file.listFiles())
            {
                zip(rootPath, f.getPath());
            }
        }
        else
        {
            zipFile(rootPath, file);
        }
    }

    public void zipFile(String rootPath, File file)
    {
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            // file.getPath() keeps the form in which the File was built. That form is what zipFile
            // compares against rootPath.
            zipFile(rootPath, file.getPath(), in);
        }
        catch (IOException e)
        {
            LogFactory.getLog().fatal(e);
        }
        finally
        {
            StreamUtil.close(in);
        }
    }

    public void close()
    {
        // Closing a ZipOutputStream writes the central directory. An archive whose writer is never
        // closed cannot be opened afterwards.
        StreamUtil.close(mZipOut);
    }

    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }
}
