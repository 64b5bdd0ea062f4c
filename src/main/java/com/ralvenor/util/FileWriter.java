/*
 * Wraps one BufferedWriter on a file whose path, encoding and append mode are fixed at
 * construction. open must be called first: it creates the parent directory and opens the file,
 * truncating it unless append is true. Each write method then writes and flushes at once, and
 * close releases the writer. append(File) copies another file's text through the same write path.
 */
package com.ralvenor.util;

import com.ralvenor.tools.log.LogFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileWriter {
    
    private final String filePathName;
    
    private final String fileEncoding;
    
    /**
     * Chooses the FileOutputStream mode in open and also decides whether append(File) is allowed.
     */
    private final boolean append;
    
    /**
     * Stays null until open runs, so a write before open dereferences null.
     */
    private BufferedWriter writer = null;
    
    public FileWriter(String filePathName, String fileEncoding, boolean append){
        
        this.filePathName = filePathName;
        this.fileEncoding = fileEncoding;
        this.append = append;
    }
    
    public void open() throws IOException{
        
        File file = new File(filePathName);


        //确保父目录存在
        String parent = file.getParent();
        if(parent!=null){
            FileUtil.makeDirs(parent);
        }
        
        // An unknown encoding or a file that cannot be opened makes open throw IOException.
        this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), fileEncoding));
    }
    
    public void write(byte[] content) throws IOException{
        
        // The bytes are decoded with fileEncoding and encoded again with the same encoding by the
        // writer.
        writer.write(new String(content, fileEncoding));
        // Flushing after every write puts each piece in the file at once.
        writer.flush();
    }
    
    public void write(char[] content) throws IOException{
        
        writer.write(new String(content));
        writer.flush();
    }
    
    
    public void write(String content) throws IOException{
        
        writer.write(content);
        writer.flush();
    }
    
    /**
     * Allowed only in append mode; a missing file throws, a file that cannot be opened is logged,
     * not thrown, and a read or write error is logged and thrown, the part already copied staying
     * written.
     */
    public void append(File file) throws IOException{
        
        if(!append){
            throw new IOException("append not allow here!");
        }
        
        if((file==null) || (!file.exists())){
            throw new IOException("file not found!sourceFile=["+file+"]");
        }
        
        BufferedReader fr = null;
        try{
            // The source is decoded with this writer's own encoding, so it must be stored in that
            // encoding.
            fr = new BufferedReader(new InputStreamReader(new FileInputStream(file),fileEncoding), FileUtil.AVERAGE_TXT_FILE_SIZE);

            char[] buffer = new char[FileUtil.AVERAGE_TXT_FILE_SIZE];
            int len;

            while((len=fr.read(buffer))!=-1){
                // Only the first len chars of a short read are passed on, so stale chars from an
                // earlier read are never written.
                if(len<FileUtil.AVERAGE_TXT_FILE_SIZE){
                    char[] part = new char[len];
                    System.arraycopy(buffer, 0, part, 0, len);
                    write(part);
                }else{
                    write(buffer);
                }
            }
            // Closed here on success; the finally block covers the error paths.
            fr.close();
            
        }catch(FileNotFoundException e){
            LogFactory.getLog().fatal(e);
        }catch(IOException e){
            LogFactory.getLog().fatal(e);
            throw e;
        }finally{
            StreamUtil.close(fr);
        }
    }
    
    public void close(){
        
        StreamUtil.close(writer);
    }

    @Override
    public String toString() {
        
        // Shows only the path, not the encoding or mode.
        return "FileWriter["+filePathName+"]";
    }

    
}
