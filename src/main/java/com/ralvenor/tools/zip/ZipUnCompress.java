/*
 * Reads a zip archive in order through one ZipInputStream. It either extracts every entry to disk,
 * or hands out the next file entry as bytes or as a parsed XmlNode. All methods advance the same
 * stream, so entries consumed by one call are gone for the next. unzip(String) keeps output inside
 * a base directory through isInside, while unzip(Map) writes to paths the caller chooses. The
 * stream is released by close() or finalize().
 */
package com.ralvenor.tools.zip;

import com.ralvenor.common.XmlNode;
import com.ralvenor.exception.XmlException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.FileUtil;
import com.ralvenor.util.StreamUtil;
import com.ralvenor.util.XmlUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUnCompress extends ZipTool
{
    /**
     * Shared read position for all methods. Its read returns -1 at the end of the current entry,
     * not at the end of the archive.
     */
    private ZipInputStream mZipIn;

    public ZipUnCompress(String zipName)
    {
        // A missing file is logged and a null stream is wrapped, so the failure only shows once
        // reading starts.
        initZipStream(getInputStream(zipName));
    }

    public ZipUnCompress(InputStream in)
    {
        initZipStream(in);
    }

    private InputStream getInputStream(String zipName)
    {
        FileInputStream fin = null;
        try
        {
            fin = new FileInputStream(zipName);
        }
        catch (FileNotFoundException e)
        {
            LogFactory.getLog().fatal(e);
        }
        return fin;
    }
    private void initZipStream(InputStream in)
    {
        mZipIn = new ZipInputStream(new BufferedInputStream(in));
    }

    private static boolean isInside(String savePath, File f) throws IOException
    {
        // The base is savePath itself when it ends with a separator, otherwise its parent, because
        // unzip joins savePath and the entry name directly. For example, savePath "out" with entry
        // "a.txt" writes "outa.txt" next to "out".
        File base = new File(savePath.isEmpty() ? "." : savePath);
        if (!savePath.isEmpty() && !savePath.endsWith("/") && !savePath.endsWith("\\"))
        {
            base = base.getAbsoluteFile().getParentFile();
        }
        // Paths are compared in canonical form. So "out/" with entry "../x" resolves to a sibling
        // of out and is rejected.
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            // The trailing separator stops base /tmp/out from accepting /tmp/output/x through a
            // plain prefix match.
            basePath = basePath + File.separator;
        }
        return f.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 解压缩到指定路径之下
     * 
     * @param savePath 解压路径
     */
    public void unzip(String savePath)
    {
        ZipInputStream zin = this.mZipIn;
        byte[] buffer = new byte[getByfferSize()];
        int readedBytes;
        ZipEntry entry;
        try
        {
            while ((entry = zin.getNextEntry()) != null)
            {
                String name = entry.getName();
                // Plain string joining, so savePath needs a trailing separator to act as a
                // directory. An empty savePath extracts relative to the working directory.
                String file = savePath + name;

                // The check runs before any directory is made, so a rejected entry leaves nothing
                // on disk.
                if (!isInside(savePath, new File(file)))
                {
                    LogFactory.getLog().warn("skip entry outside of save path:" + name);
                    continue;
                }
                if (entry.isDirectory())
                {
                    FileUtil.makeDirs(file);
                    continue;
                }
                File f = new File(file);
                // Parent directories are created because an archive need not list directory
                // entries before the files inside them.
                if (f.getParentFile() != null && !f.getParentFile().exists())
                {
                    FileUtil.makeDirs(f.getParentFile());
                }
                FileOutputStream fout = new FileOutputStream(f);
                // Reads only the current entry's bytes. The loop stops at the entry boundary, and
                // getNextEntry then moves on.
                while ((readedBytes = zin.read(buffer)) != -1)
                {
                    fout.write(buffer, 0, readedBytes);
                }
                fout.flush();
                fout.close();
                LogFactory.getLog().debug("Unzipped " + file + " success!");
            }
        }
        catch (IOException e)
        {
            // Any IOException, even one from a single entry, stops the whole extraction. Files
            // already written stay on disk.
            LogFactory.getLog().fatal(e);
        }
    }

    /**
     * 解压缩到指定路径之下
     * 
     * @param m 指定的ZipEntry和要解压到的文件对应
     */
    public void unzip(Map<String, String> m)
    {
        ZipInputStream zin = this.mZipIn;
        byte[] buffer = new byte[getByfferSize()];
        int readedBytes;
        ZipEntry entry;
        try
        {
            while ((entry = zin.getNextEntry()) != null)
            {
                String name = entry.getName();
                // Mapped paths are used exactly as given. Only the fallback to the raw entry name
                // is limited to the working directory.
                String path = m.get(name);
                if (path == null)
                {
                    LogFactory.getLog().warn("can't find path for:" + name);
                    path = name;
                    if (!isInside("", new File(path)))
                    {
                        LogFactory.getLog().warn("skip entry outside of working path:" + name);
                        continue;
                    }
                }

                if (entry.isDirectory())
                {
                    FileUtil.makeDirs(path);
                    continue;
                }
                // Unlike unzip(String), no parent directories are created here. A missing parent
                // makes FileOutputStream throw, which ends the loop through the catch below.
                FileOutputStream fout = new FileOutputStream(path);
                while ((readedBytes = zin.read(buffer)) != -1)
                {
                    fout.write(buffer, 0, readedBytes);
                }
                fout.flush();
                fout.close();
            }
        }
        catch (IOException e)
        {
            LogFactory.getLog().fatal(e);
        }
    }

    /**
     * 返回下一个节点的字节流
     * 
     * @return 节点的字节流
     * @throws IOException
     */
    public byte[] nextElement() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[getByfferSize()];
            int readedBytes;
            ZipEntry entry;
            while (true)
            {
                // Directory entries are skipped. Reaching the end of the archive while looking for
                // a file is reported as an IOException rather than as null.
                if ((entry = this.mZipIn.getNextEntry()) == null)
                {
                    throw new IOException("zip file error!");
                }
                if (!entry.isDirectory())
                {
                    break;
                }
            }

            while ((readedBytes = mZipIn.read(buffer)) != -1)
            {
                out.write(buffer, 0, readedBytes);
                out.flush();
            }
            out.flush();
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
            // whole entry.
            out.close();
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Other exceptions are rewrapped with only their message, so callers deal with a
            // single IOException type.
            throw new IOException(e.getMessage());
        }
        finally
        {
            StreamUtil.close(out);
        }

    }

    /**
     * 返回下一个节点的XML实体
     * 
     * @param typeClass Class
     * @param encoding 编码方式
     * @return 解析成功的节点
     * @throws IOException IO异常
     * @throws XmlException XML转换异常
     */
    public <T extends XmlNode> T nextXmlElement(Class<T> typeClass, String encoding)
        throws IOException,XmlException
    {
        try
        {
            ZipEntry entry;
            while (true)
            {
                // Uses the same skip-directories rule as nextElement, so the parsed entry is the
                // first file entry after the current position.
                if ((entry = this.mZipIn.getNextEntry()) == null)
                {
                    throw new IOException("zip file error!");
                }
                if (!entry.isDirectory())
                {
                    break;
                }
            }
            // XmlUtil.toXml closes what it reads; the zip stream stays open for the next entry
            return XmlUtil.toXml(new FilterInputStream(this.mZipIn) { public void close() {} }, typeClass, encoding);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (XmlException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException(e.getMessage());
        }
    }

    public void close()
    {
        StreamUtil.close(mZipIn);
    }

    protected void finalize() throws Throwable
    {
        StreamUtil.close(mZipIn);
        super.finalize();
    }
}
