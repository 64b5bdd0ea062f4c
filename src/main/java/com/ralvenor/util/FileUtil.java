/*
 * Static helpers that read whole files as bytes or decoded text, write or append strings and
 * bytes, copy files and create directories. Before opening a target, the writers and copiers
 * create its parent directory through makeDirs, and write and copy delete an existing target. Most
 * I/O errors are logged through LogFactory and come back as null or false rather than being
 * thrown, while the write overloads throw NullPointerException for a null file or content. Streams
 * are closed in finally blocks through StreamUtil.
 */
package com.ralvenor.util;

import com.ralvenor.tools.log.LogFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public abstract class FileUtil {

    /**
     * Raw value of the file.encoding system property; System.getProperty gives null if it is
     * unset.
     */
    public static final String SYSTEM_DEFAULT_ENCODING = System.getProperty("file.encoding");

    /**
     * Falls back to "\n" when the line.separator property is unset.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator","\n");

    /**
     * 4096, used as the chunk size for reads, the buffer size of the streams and the initial
     * capacity of the text builder.
     */
    public static final int AVERAGE_TXT_FILE_SIZE = 4*1024;

    public static boolean delete(String file){

        // The name is wrapped in a File, and the File overload does the work.
        return delete(new File(file));
    }

    /**
     * 删除指定文件
     */
    public static boolean delete(File f){

        // File.delete reports failure, including a missing file, as false rather than throwing.
        return f.delete();
    }

    /**
     * 读取字节数组
     */
    public static byte[] read(String file){

        // Both streams start as null so the finally block can close whichever one was actually
        // opened.
        InputStream is = null;
        ByteArrayOutputStream os = null;
        try{
            is = new FileInputStream(file);
            os = new ByteArrayOutputStream();

            byte[] buffer = new byte[AVERAGE_TXT_FILE_SIZE];
            int len;

            // Each read may return fewer than 4096 bytes, so only the first len bytes of the
            // buffer are written.
            while((len=is.read(buffer))!=-1){
                os.write(buffer, 0, len);
                os.flush();
            }

            // An empty file gives an empty array; null is returned only on an error.
            return os.toByteArray();

        }catch(FileNotFoundException e){
            // A missing or unopenable file is logged and reported as null.
            LogFactory.getLog().fatal(e);
            return null;
        }catch(IOException e){
            LogFactory.getLog().fatal(e);
            return null;
        }finally{
            StreamUtil.close(os);
            StreamUtil.close(is);
        }
    }
    
    public static byte[] read(File file){
        
        // Same loop as the String overload, starting from a File.
        InputStream is = null;
        ByteArrayOutputStream os = null;
        try{
            is = new FileInputStream(file);
            os = new ByteArrayOutputStream();

            byte[] buffer = new byte[AVERAGE_TXT_FILE_SIZE];
            int len;

            while((len=is.read(buffer))!=-1){
                os.write(buffer, 0, len);
                os.flush();
            }

            return os.toByteArray();

        }catch(FileNotFoundException e){
            LogFactory.getLog().fatal(e);
            return null;
        }catch(IOException e){
            LogFactory.getLog().fatal(e);
            return null;
        }finally{
            StreamUtil.close(os);
            StreamUtil.close(is);
        }
    }


    /**
     * 读取字符串
     *
     * @return String
     */
    public static String read(String file,String encoding){
        File f = new File(file);
        // Delegates to read(File, String), which holds the null check and the decoding.
        return read(f,encoding);
    }


    /**
     * 读取字符串
     *
     * @return String
     */
    public static String read(String path, String fileName, String encoding){
        // The path and name are joined by plain concatenation, so path needs its trailing
        // separator: "dir/" + "a.txt" gives "dir/a.txt", but "dir" gives "dira.txt".
        File f = new File(path+fileName);
        return read(f,encoding);
    }

    public static String read(File f,String encoding){

        // A null File is logged at info level and gives null instead of an exception.
        if(f==null){
            LogFactory.getLog().info("file is null!");
            return null;
        }

        BufferedReader fr = null;
        try{
            // An unknown encoding raises UnsupportedEncodingException, an IOException, so the
            // method logs it and returns null.
            fr = new BufferedReader(new InputStreamReader(new FileInputStream(f),encoding),AVERAGE_TXT_FILE_SIZE);
            StringBuffer out = new StringBuffer(AVERAGE_TXT_FILE_SIZE);

            char[] buffer = new char[AVERAGE_TXT_FILE_SIZE];
            int len;

            while((len=fr.read(buffer))!=-1){
                // A short read leaves old characters in the tail of the buffer, so only the first
                // len are copied out; a read of 100 chars appends just those 100.
                if(len<AVERAGE_TXT_FILE_SIZE){
                    char[] part = new char[len];
                    System.arraycopy(buffer, 0, part, 0, len);
                    out.append(part);
                }else{
                    out.append(buffer);
                }
            }
            // The reader is closed here on success and again in finally, which covers the error
            // paths.
            fr.close();

            return out.toString();

        }catch(FileNotFoundException e){
            LogFactory.getLog().fatal(e);
            return null;
        }catch(IOException e){
            LogFactory.getLog().fatal(e);
            return null;
        }finally{
            StreamUtil.close(fr);
        }
    }




        /**
         * 写字符串,追加到file
         * @param path  目录
         * @param fileName  文件名
         * @param content  文字
         * @return boolean  是否写入成功
         */
        public static boolean append(String path,String fileName,String content,String encoding){

            // Same concatenation rule as the read overload: path must end with a separator.
            File f = new File(path+fileName);
            return append(f,content,encoding);
        }


        /**
         * 写字符串,追加到file
         * @param file  文件
         * @param content  文字
         * @return boolean  是否写入成功
         */
        public static boolean append(String file,String content,String encoding){

            // Wraps the name in a File and delegates.
            File f = new File(file);
            return append(f,content,encoding);
        }

        public static boolean append(File f,String content,String encoding){

            // Every exception, including a null File or content or an unknown encoding, is caught,
            // logged and turned into false.
            BufferedWriter writer=null;
            try {

                //确保父目录存在
                String parent = f.getParent();
                if(parent!=null){
                    makeDirs(parent);
                }

                // The true flag opens the file in append mode, so existing content stays and the
                // new text follows it.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f,true),encoding));
                writer.write(content);
                writer.close();

            } catch (Exception e) {

                LogFactory.getLog().fatal(e);
                return false;
            }finally{

                StreamUtil.close(writer);
            }

            return true;
        }

        /**
         * Copies the bytes of source as they are, one at a time through buffers, adding them to
         * the end of target.
         */
        public static boolean append(File sourceFile,File targetFile){

            BufferedOutputStream bw = null;
            BufferedInputStream br = null;
            // A null or missing source gives false before the target or its directory is touched.
            if((sourceFile==null) || (!sourceFile.exists())){
                LogFactory.getLog().info("file not found!sourceFile=["+sourceFile+"]");
                return false;
            }
            if(targetFile==null){
                LogFactory.getLog().info("file not found!targetFile=["+targetFile+"]");
                return false;
            }
            //确保父目录存在
            String parent = targetFile.getParent();
            if(parent!=null){
                makeDirs(parent);
            }

            try{
                br = new BufferedInputStream(new FileInputStream(sourceFile));
                // Opened in append mode, so the source bytes land after the target's existing
                // content.
                bw = new BufferedOutputStream(new FileOutputStream(targetFile, true),AVERAGE_TXT_FILE_SIZE);
                int c;
                // One byte per call, but both ends are buffered, so the disk is accessed in
                // chunks.
                while((c=br.read())!=-1){
                    bw.write(c);
                }
                bw.flush();

                return true;

            }catch(FileNotFoundException e){
                LogFactory.getLog().fatal(e);
                return false;
            }catch(IOException e){
                LogFactory.getLog().fatal(e);
                return false;
            }finally{
                StreamUtil.close(bw);
                StreamUtil.close(br);
            }
        }



    /**
     * 复制文件
     * @param sourceFile
     * @param targetFile
     */
    public static boolean copy(File sourceFile,File targetFile){

        BufferedOutputStream  bw  = null;
        BufferedInputStream  br  = null;
        // Same checks as append(File, File): a null or missing source or a null target gives
        // false.
        if((sourceFile==null) || (!sourceFile.exists())){
            LogFactory.getLog().info(" file not found!sourceFile=["+sourceFile+"]");
            return false;
        }
        if(targetFile==null){
            LogFactory.getLog().info("file not found!targetFile=["+targetFile+"]");
            return false;
        }
        //确保父目录存在
        String parent = targetFile.getParent();
        if(parent!=null){
            makeDirs(parent);
        }
        // An existing target is removed first; the stream below is then opened with append set to
        // false.
        if(targetFile.exists()){
            targetFile.delete();
        }

        try {
            br = new BufferedInputStream(new FileInputStream(sourceFile));
            bw = new BufferedOutputStream(new FileOutputStream(targetFile,false),AVERAGE_TXT_FILE_SIZE);
            int c;
            while ((c=br.read()) != -1) {
                bw.write(c);
            }
            bw.flush();

            return true;

        } catch (IOException e) {
            // FileNotFoundException is a subclass of IOException, so an unopenable file also ends
            // here.
            LogFactory.getLog().fatal(e);
            return false;
        }finally{
            StreamUtil.close(bw);
            StreamUtil.close(br);
        }
    }


    /**
     * 复制文件
     * @param sourceFileName
     * @param targetFileName
     */
    public static boolean copy(String sourceFileName,String targetFileName){

        // A null name makes the File constructor throw NullPointerException before copy's own
        // checks run.
        File sourceFile = new File(sourceFileName);
        File targetFile = new File(targetFileName);
        return copy(sourceFile,targetFile);
    }



        /**
         * 写字符串,输出到file
         * @param file  文件
         * @param content  文字
         * @return boolean  是否写入成功
         */
        public static  boolean write(String file,String content,String encoding){
            // Wraps the name in a File and delegates.
            File f = new File(file);
            return write(f, content, encoding);
        }

        /**
         * 写字符串,输出到file
         * @param path  目录
         * @param fileName  文件名
         * @param content  文字
         * @return boolean  是否写入成功
         */
        public static  boolean write(String path,String fileName,String content,String encoding){
            // The path and name are concatenated, so path must end with a separator.
            File f = new File(path+fileName);
            return write(f, content, encoding);
        }

        /**
         * 写字符串,输出到file
         * @param f  文件
         * @param content  文字
         * @return boolean  是否写入成功
         */
        public static  boolean write(File f,String content,String encoding){
            // Unlike the other helpers, nulls throw here instead of returning false.
            if(f==null)throw new NullPointerException("FileUtil: param File is null in write method!");
            if(content==null)throw new NullPointerException("FileUtil: param content is null in write method!");


            Writer fw=null;
            // File.length is 0 for a missing file, so a new file gets the 1024 minimum.
            int bufferSize=(int)f.length();
            // The mask clears the low ten bits, rounding the length down to a multiple of 1024,
            // and one more 1024 is added: a length of 5000 gives 4096 + 1024 = 5120.
            bufferSize=(bufferSize & 0xffffc00)+1024;

            try {
                //确保父目录存在

                String parent=f.getParent();
                if(parent!=null){
                    makeDirs(parent);
                }

                if(f.exists()) {
                    f.delete();
                }
                // An unknown encoding fails here and is logged and reported as false.
                fw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), encoding),bufferSize);

                fw.write(content);
                fw.flush();
            } catch (IOException e) {
                LogFactory.getLog().fatal(e);
                return false;
            } catch(Exception e) {
                LogFactory.getLog().fatal(e);
                return false;
            } finally {
                StreamUtil.close(fw);
            }

            return true;
        }

        /**
         * 写字节,输出到file
         * @param f  文件
         * @param content  文字
         * @return boolean  是否写入成功
         */
        public static  boolean write(File f,byte[] content){
            // Same null rules as the String version: a null file or content throws.
            if(f==null)throw new NullPointerException("FileUtil: param File is null in write method!");
            if(content==null)throw new NullPointerException("FileUtil: param content is null in write method!");

            OutputStream os=null;

            try {
                //确保父目录存在
                String parent=f.getParent();
                if(parent!=null){
                    makeDirs(parent);
                }

                if(f.exists()) {
                    f.delete();
                }
                // The whole array is written in one call, so no buffer is needed.
                os=new FileOutputStream(f);
                os.write(content);

                os.flush();
            } catch (IOException e) {
                LogFactory.getLog().fatal(e);
                return false;
            } catch(Exception e) {
                LogFactory.getLog().fatal(e);
                return false;
            } finally {
                StreamUtil.close(os);
            }

            return true;
        }


        /**
         * 写字节,输出到file
         * @param f  文件
         * @param content  文字
         * @return boolean  是否写入成功
         */
        public static boolean write(String f,byte[] content){
            // A null name is rejected with the same message before it is wrapped in a File.
            if(f==null)throw new NullPointerException("FileUtil: param File is null in write method!");
            return write(new File(f),content);
        }


        public boolean moveFile(String fromFile, String toFile){
            //创建文件
            File srcFile = new File(fromFile);
            File dtnFile = new File(toFile);
            //改名
            return srcFile.renameTo(dtnFile);
        }


        /**
         * 创建目录
         * @param f
         * @return boolean
         */
        public static boolean makeDirs(File f){

            // Each call is logged at debug level.
            LogFactory.getLog().debug("makeDirs[ "+f.getPath()+" ]");
            // An existing path counts as success; otherwise mkdirs also creates missing ancestors,
            // and its false is returned when creation fails.
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * 创建目录
         * @param f
         * @return boolean
         */
        public static boolean makeDirs(String f){

            // Wraps the string in a File and delegates.
            File file = new File(f);
            return makeDirs(file);
        }

}
