package com.ralvenor.connection.client;

import com.ralvenor.connection.Connection;
import com.ralvenor.exception.RemoteException;
import com.ralvenor.tools.log.LogFactory;
import com.ralvenor.util.StreamUtil;
import com.ralvenor.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Wraps a commons-net FTPClient. The session exists only between connect and disconnect, and every
 * transfer and directory call uses it directly.
 */
public class FtpClient implements Connection{

    /** The default FTP data connection port. */
    public static final int DEFAULT_DATA_PORT = 20;

    /** The default FTP control connection port. */
    public static final int DEFAULT_PORT = 21;
    
    /**
     * These codes, 0 to 12, match the commons-net FTP constants, because fileType is passed
     * unchanged to FTPClient.setFileType. Renumbering them changes what is sent to the server.
     * IMAGE and BINARY share 2.
     */
    public static final int ASCII_FILE_TYPE    = 0;

    /**
     * EBCDIC文件类型. <p>
     * 此常量指示传输文件为EBCDIC类型, 不会自动进行主机本地文件样式转换
     * (与ASCII方式相同)
     * @see #setFileType setFileType(int)
     */
    public static final int EBCDIC_FILE_TYPE   = 1;

    /**
     * image文件类型. <p>
     *      类型指示传送的文件是图像文件类型, 这种文件就是以位流方式传输
     * (与BINARY方式相同)
     * @see #setFileType setFileType(int)
     */
    public static final int IMAGE_FILE_TYPE    = 2;

    /**
     * Binary文件类型. <p>
     * 此常量表示传送的文件是二进制类型,
     * 不会自动进行本地主机样式转换(与IMAGE方式相同)
     * @see #setFileType setFileType(int)
     */
    public static final int BINARY_FILE_TYPE   = 2;

    /**
     * Local文件类型. <p>
     * 此常量表示本地文件的传送是文件是本地主机上以字节为单位接收的存储样式的文件。
     * 文件样式将在使用前根据数据每字节比特数和数据的每字节的逻辑单位数来决定如何正确传送到
     * 远程主机上。此常量主要提供给在32位和36位长字类型的计算机上面使用。
     * <p>
     * 注意,通过NetAscii方式传送本地文件类型的文件可能导致数据的损坏。
     * @see #setFileType setFileType(int)
     */
    public static final int LOCAL_FILE_TYPE    = 3;


    /**
     * 非打印文本格式类型. <p>
     * 此常量表示传送的文件是不包含垂直格式信息的为打印文本
     */
    public static final int NON_PRINT_TEXT_FORMAT             = 4;

    /**
     * Telnet文本格式类型. <p>
     * 此常量表示传送的文件包含表示两个字节字符给打印机(如<NL>，<CR>或<LF>),
     * 这些字符将以字节字符发送给目标主机,接收主机应该对这些字节字符进行负责转换
     */
    public static final int TELNET_TEXT_FORMAT                = 5;

    /**
     * Carriage控制文本格式类型. <p>
     * 此常量表示传送的文件包含诸如标准的ASA回车字符，将被适当的传送给打印机
     */
    public static final int CARRIAGE_CONTROL_TEXT_FORMAT      = 6;



    /**
     * File文件结构. <p>
     * 此结构中的文件将没有内在结构，文件就是单一的字节序列
     * @see org.apache.commons.net.ftp.FTPClient#setFileStructure org.apache.commons.net.ftp.FTPClient#setFileStructure(int)
     */
    public static final int FILE_STRUCTURE = 7;

    /**
     * Record文件结构. <p>
     * 此结构中的文件将这个文件结构分为多个记录,也就是所谓的记录结构
     * @see org.apache.commons.net.ftp.FTPClient#setFileStructure org.apache.commons.net.ftp.FTPClient#setFileStructure(int)
     */
    public static final int RECORD_STRUCTURE = 8;

    /**
     * Page文件结构. <p>
     * 此结构中的文件将这个文件结构分为多个独立称作页的索引块
     * @see org.apache.commons.net.ftp.FTPClient#setFileStructure org.apache.commons.net.ftp.FTPClient#setFileStructure(int)
     */
    public static final int PAGE_STRUCTURE = 9;



    /**
     * Stream传输模式. <p>
     * 文件以Stream 字节流数据传输,为默认的传输模式
     * @see org.apache.commons.net.ftp.FTPClient#setFileTransferMode org.apache.commons.net.ftp.FTPClient#setFileTransferMode(int)
     */
    public static final int STREAM_TRANSFER_MODE = 10;

    /**
     * Block传输模式. <p>
     * 文件以块为一个单位传输
     * @see org.apache.commons.net.ftp.FTPClient#setFileTransferMode org.apache.commons.net.ftp.FTPClient#setFileTransferMode(int)
     */
    public static final int BLOCK_TRANSFER_MODE = 11;

    /**
     * Compressed传输模式. <p>
     * 
     * @see org.apache.commons.net.ftp.FTPClient#setFileTransferMode org.apache.commons.net.ftp.FTPClient#setFileTransferMode(int)
     */
    public static final int COMPRESSED_TRANSFER_MODE = 12;
    
    /**
     * Used for command text and file names on the control connection. ISO-8859-1 maps each byte to
     * one char, so names pass through byte for byte.
     */
    public static final String DEFAULT_CONTROL_ENCODING = "ISO-8859-1";
    
    /**
     * 主动模式(数据本地连接). <p>
     *      建立主动连接,从本地系统和随机保留的端口上发送连接请求,并将此连接发送给服务器.
     *      因为受防火墙或NAT设备的限制,这种方式不常使用.可以实现大量的并发连接.<p>
     * @see org.apache.commons.net.ftp.FTPClient#enterLocalActiveMode org.apache.commons.net.ftp.FTPClient#enterLocalActiveMode()
     */
    public static final int ACTIVE_LOCAL_DATA_CONNECTION_MODE = 0;

    /**
     * 主动模式(数据Server端连接). <p>
     *      建立主动连接,从本地系统和随机保留的端口上发送服务器的连接请求.
     *      与ACTIVE_MODE的区别在于,FTP连接是支持虚拟主机的系统和支持同时创建连接的其它机器上建立的.大多数FTP服务器
     * 不允许第三方重定向数据到另外的端口或主机上,也就是不允许与其数据交换的FTP业务在远程端口或主机上.<p>
     * @see org.apache.commons.net.ftp.FTPClient#enterRemoteActiveMode org.apache.commons.net.ftp.FTPClient#enterRemoteActiveMode(java.net.InetAddress, int)
     */
    public static final int ACTIVE_REMOTE_DATA_CONNECTION_MODE = 1;

    /**
     * 被动模式(数据本地连接)
     * <p>To use the passive modes of data transfer, you call {@link
     * org.apache.commons.net.ftp.FTPClient#enterLocalPassiveMode  enterLocalPassiveMode()}
     * before sending any commands that require data connections.
     * 建议使用PASV模式.它只需要服务器上有一个监听端口等待连接,这样便于使用FTP直截了当.<p>
     * @see org.apache.commons.net.ftp.FTPClient#enterLocalPassiveMode org.apache.commons.net.ftp.FTPClient#enterLocalPassiveMode()
     */
    public static final int PASSIVE_LOCAL_DATA_CONNECTION_MODE = 2;

    /**
     * 被动模式(数据Server端连接). <p>
     *      与ACTIVE_REMOTE_DATA_CONNECTION_MODE的区别在于,FTP服务器可以允许另一台计算机上的客户端发送主动模式的数据建立
     * 连接命令,而不是像NASA的服务器调用数据连接.<p>
     * @see org.apache.commons.net.ftp.FTPClient#enterRemotePassiveMode org.apache.commons.net.ftp.FTPClient#enterRemotePassiveMode()
     */
    public static final int PASSIVE_REMOTE_DATA_CONNECTION_MODE = 3;

	/**
	 * Null until connect and again after disconnect.
	 */
	private FTPClient ftpClient;
	
	/** FTP服务器地址 */
	private final String hostname;
	
	/** 端口号 */
	private final int hostPort;
	
	/** 默认设置为ASCII文件 */
	private int fileType = ASCII_FILE_TYPE;
	
	/**
	 * A null or empty encoding leaves the library default in place; see connect.
	 */
	private String controlEncoding = DEFAULT_CONTROL_ENCODING;
	
	// 登录用户名
	private String loginId;
	// 登录密码
    private String password;
    
    /** FTP模式(默认为主动模式,数据本地连接) */
    private int ftpMode;
    
    
    /**
     * 默认构造函数
     * @param hostname
     * @param port
     */
    public FtpClient(String hostname, int port){
        // Only stores the address; nothing connects until connect is called. ftpMode stays 0,
        // active local, unless setFtpMode changes it.
        this.hostname = hostname;
        this.hostPort = port;
    }
	

	public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 设置文件格式类型
     * @param fileType the fileType to set
     */
    public void setFileType(int fileType) {
        // Like the other setters, this only stores the value. It takes effect at the next connect,
        // and an open session keeps what it was given.
        this.fileType = fileType;
    }

    /**
     * 设置操作模式
     * @param ftpMode the ftpMode to set
     */
    public void setFtpMode(int ftpMode) {
        this.ftpMode = ftpMode;
    }
    
    /*
     * @param controlEncoding the controlEncoding to set
     */
    public void setControlEncoding(String controlEncoding) {
        this.controlEncoding = controlEncoding;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.ralvenor.connection.Connection#connect()
     */
    @Override
	public void connect() throws RemoteException {
		LogFactory.getLog().debug("FTPClient=["+hostname + ":" + hostPort + "]");
		try {
			// A new FTPClient is created on every connect; a session still open is closed first.
			disconnect();
			ftpClient = new FTPClient();
			// The encoding is fixed when the control connection opens, so it is set before
			// connect and covers every command, the login included.
			if(StringUtils.isNotEmpty(this.controlEncoding)){
	            ftpClient.setControlEncoding(this.controlEncoding);
			}
			ftpClient.connect(hostname, hostPort);
			// The reply code checked below is the one left by login, so a rejected login closes
			// the connection and makes connect throw.
			ftpClient.login(loginId, password);
			LogFactory.getLog().debug(ftpClient.getReplyString());
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				disconnect();
				throw new RemoteException("S05", "connect to [" + hostname + ":"
						+ hostPort + "] fail!");
			}
			LogFactory.getLog().debug("connect to [" + hostname + ":" + hostPort + "] success!");
			
			// Sent only after the reply check, so a failed login never reaches it.
			ftpClient.setFileType(fileType);
			
			// Any ftpMode outside 0 to 3 keeps the library's own default data-connection mode.
			if( ftpMode == ACTIVE_LOCAL_DATA_CONNECTION_MODE ){
                ftpClient.enterLocalActiveMode();
            } else if(ftpMode == ACTIVE_REMOTE_DATA_CONNECTION_MODE) {
                ftpClient.enterRemoteActiveMode(InetAddress.getByName(hostname), hostPort);
            } else if(ftpMode == PASSIVE_LOCAL_DATA_CONNECTION_MODE) {
                ftpClient.enterLocalPassiveMode();
            } else if(ftpMode == PASSIVE_REMOTE_DATA_CONNECTION_MODE) {
                ftpClient.enterRemotePassiveMode();
            }
			
		}catch (SocketException e) {
			//服务器连接不上
			throw new RemoteException("S05", "connect to [" + hostname + ":"
                    + hostPort + "] fail!user/password error!", e);
		}catch (IOException e) {
			// 连接不到
			throw new RemoteException("S05", "can't connect to [" + hostname + ":"
                    + hostPort + "]!", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralvenor.connection.Connection#disconnect()
	 */
    @Override
	public void disconnect() {
	    
		// Logout and socket close sit in separate try blocks, so a failed logout still closes the
		// connection.
		try {
	       if(ftpClient!=null){
	            ftpClient.logout();
	       }
        }catch (IOException e) {
            LogFactory.getLog().fatal(e);
        }
	    
		try {
		    if(ftpClient!=null){
		        if( ftpClient.isConnected() ){
                    ftpClient.disconnect();
                }
		        LogFactory.getLog().debug("DISCONNECT ["+hostname+"] SUCCESS!");
		        // Clearing the field makes a second disconnect, such as the one from finalize, do
		        // nothing.
		        ftpClient = null;
		    }
        }catch (IOException e) {
            LogFactory.getLog().fatal(e);
        }
		
	}

	/**
	 * 下载文件.<p>
	 * 保存下载的文件到地址filepathname中.
	 * 
	 * @param remoteFileName reomte file name
	 * @param filepathname local file path and name
     * @throws RemoteException any io error
	 */
	public void download(String remoteFileName,String filepathname)
		throws RemoteException {
		LogFactory.getLog().debug("DOWNLOAD [" + filepathname + "] STARTING....");
		// 下载文件流
		BufferedOutputStream buffOut = null;
		try {
			// The local file is created or truncated before the transfer starts, so a failed
			// download can leave an empty or partial file.
			buffOut = new BufferedOutputStream(new FileOutputStream(filepathname));
			// A false result means the server refused the transfer, e.g. for a missing file.
			if(!ftpClient.retrieveFile(remoteFileName, buffOut)){
				throw new IOException(ftpClient.getReplyString());
			}
			LogFactory.getLog().info("DOWNLOAD [" + filepathname + "] SUCCESS!");	
		}catch (Exception e) {
			// Catching Exception also turns a call made without a session, where ftpClient is
			// null, into a RemoteException.
			throw new RemoteException("S05", "DOWNLOAD [" + filepathname
					+ "] FAIL!", e);
		}finally {
			StreamUtil.close(buffOut);
		}
	}
	
	/**
     * 下载文件.<p>
     * 保存down文件到地址file中.
     * 
     * @param remoteFileName reomte file name
     * @param file local file
     * @throws RemoteException any io error
     */
    public void download(String remoteFileName, File file)
        throws RemoteException {
        LogFactory.getLog().debug("DOWNLOAD [" + file.getName() + "] STARTING....");
        // 下载文件流
        BufferedOutputStream buffOut = null;
        try {
            buffOut = new BufferedOutputStream(new FileOutputStream(file));
            if(!ftpClient.retrieveFile(remoteFileName, buffOut)){
                throw new IOException(ftpClient.getReplyString());
            }
            LogFactory.getLog().info("DOWNLOAD [" + file.getName() + "] SUCCESS!");    
        }catch (Exception e) {
            throw new RemoteException("S05", "DOWNLOAD [" + file.getName()
                    + "] FAIL!", e);
        }finally {
            StreamUtil.close(buffOut);
        }
    }

	/**
	 * 上传文件
	 * @param remoteFileName 远程文件名
	 * @param filepathname 本地文件路径
	 * @param append true追加, false覆盖
	 * @throws RemoteException FTP Server错误
	 */
	public void upload(String remoteFileName,String filepathname, boolean append)
		throws RemoteException {
	    LogFactory.getLog().debug("UPLOAD [" + filepathname + "] STARTING....");
		// 上传文件流
	    BufferedInputStream buffInput = null;
		try {
		    buffInput = new BufferedInputStream(new FileInputStream(filepathname));
		    // With append, APPE adds to the remote file; otherwise STOR replaces it. A false
		    // result means the server refused the transfer.
		    boolean succ = append ? ftpClient.appendFile(remoteFileName, buffInput):ftpClient.storeFile(remoteFileName, buffInput);
			if(!succ){
			    throw new RemoteException("S05", "UPLOAD [" + filepathname+ "] FAIL!");	
			}
			LogFactory.getLog().info("UPLOAD [" + filepathname+ "] SUCCESS!");	
		}catch (IOException e) {
			// Only IOException is wrapped here, so a call without a session surfaces as a
			// NullPointerException, unlike in download.
			throw new RemoteException("S05", "UPLOAD [" + filepathname
					+ "] FAIL!", e);
		}finally {
			StreamUtil.close(buffInput);
		}
	}
	
	/**
     * 上传文件
     * @param remoteFileName 远程文件名
     * @param file 本地文件
     * @param append true追加, false覆盖
     * @throws RemoteException FTP Server错误
     */
    public void upload(String remoteFileName, File file, boolean append)
        throws RemoteException {
        LogFactory.getLog().debug("UPLOAD [" + file.getName() + "] STARTING...");
        // 上传文件流
        BufferedInputStream buffInput = null;
        try {
            buffInput = new BufferedInputStream(new FileInputStream(file));
            boolean succ = append ? ftpClient.appendFile(remoteFileName, buffInput):ftpClient.storeFile(remoteFileName, buffInput);
            if(!succ){
                throw new RemoteException("S05", "UPLOAD [" + file.getName()+ "] FAIL!");    
            }
            LogFactory.getLog().info("UPLOAD [" + file.getName()+ "] SUCCESS!");    
        }catch (IOException e) {
            throw new RemoteException("S05", "UPLOAD [" + file.getName()
                    + "] FAIL!", e);
        }finally {
            StreamUtil.close(buffInput);
        }
    }
	
	/**
	 * 切换FTP目录.
	 * @param remoteDirectory
	 * @return true为成功，false为失败
	 */
	public boolean changeDir(String remoteDirectory) {
		try {
			// A refused change and an I/O error both return false; only the I/O error is logged.
			boolean changeDirFlag = ftpClient.changeWorkingDirectory(remoteDirectory);
			if (!changeDirFlag) {
				return false;
			}
			LogFactory.getLog().debug("CHANGE DIR ["	+ remoteDirectory + "] SUCCESS!");
			return true;
		} catch (IOException e) {
			LogFactory.getLog().fatal("CHANGE DIR ["	+ remoteDirectory + "] FAIL!", e);
			return false;
		}
	}

	
	/**
	 * ftp切换到上一级别的目录
	 * @return
	 */
	public boolean changeToParentDirectory(){
	    try {
            boolean changeDirFlag = ftpClient.changeToParentDirectory();
            if( !changeDirFlag ){
                return (false);
            }
            LogFactory.getLog().debug("CHANGE TO PARENT DIR SUCCESS!");
            return (true);
        }catch (IOException e) {
            LogFactory.getLog().fatal("CHANGE TO PARENT DIR FAIL!",e);
            return (false);
        }
	}
	
	
	
	/**
     * 创建一个目录
     * @param pathName 目录名
     * @return true 创建成功
     */
    public boolean createDirectory(String pathName) {
        try {
            // False means the server refused. An I/O error also returns false, after logging.
            return ftpClient.makeDirectory(pathName);
        }catch (IOException e) {
            LogFactory.getLog().fatal("CREATE DIR[" + pathName + "] FAIL!", e);
            return false;
        }
    }

	/**
	 * 删除目录(目录须为空)
	 * @param path
	 * @return
	 */
	public boolean removeDirectory(String path) {
		try {
			return ftpClient.removeDirectory(path);
		}catch (IOException e) {
			LogFactory.getLog().fatal("REMOVE Path ["	+ path + "] FAIL!", e);
			return false;
		}
	}

	/**
	 * 如果已经删目录也是非空，则采用递归退归删除之
	 *
	 * @param path
	 * @param isAll
	 * @return
	 */
	public boolean removeDirectory(String path, boolean isAll) {
		// Without isAll, only an empty directory can be removed.
		if (!isAll) {
			return removeDirectory(path);
		}
		try {
			FTPFile[] ftpFileArr = ftpClient.listFiles(path);
			// A null or empty listing means there is nothing to clear, so the directory is removed
			// directly.
			if (ftpFileArr == null || ftpFileArr.length == 0) {
				return removeDirectory(path);
			}
			// Depth first: subdirectories are emptied recursively and files are deleted before the
			// parent is removed. The results of the child deletions are not checked.
			for (FTPFile ftpFile : ftpFileArr) {
				String name = ftpFile.getName();

				if (ftpFile.isDirectory()) {
					LogFactory.getLog().debug(
							"Delete subPath [" + path + "/"
									+ name + "]");
					// Paths are joined with "/"; for example, path "out" and entry "a" give
					// "out/a".
					removeDirectory(path + "/" + name, true);
				} else if (ftpFile.isFile()) {
					LogFactory.getLog().debug(
							"Delete file [" + path + "/" + name + "]");
					deleteFile(path + "/" + name);
				} else if (ftpFile.isSymbolicLink()) {
					// do nothing
				} else if (ftpFile.isUnknown()) {
					// do nothing
				}
			} //end of for
			// Reports whether path itself was removed. Symbolic links and unknown entries are left
			// in place, which can make the server refuse.
			return ftpClient.removeDirectory(path);
		}catch (IOException e) {
			LogFactory.getLog().fatal("REMOVE Path ["	+ path + "] FAIL!", e);
			return false;
		}
	}

	/**
	 * 判断目录是否存在
	 * @param path 目录
	 * @return
	 */
	public boolean existDirectory(String path) {
		boolean found = false;
		// path is a name in the current directory, which is listed. I/O errors are logged and
		// reported as false.
		try {
			FTPFile[] ftpFileArr = ftpClient.listFiles();
			for (FTPFile ftpFile : ftpFileArr) {
				if (ftpFile.isDirectory() && ftpFile.getName().equalsIgnoreCase(path)) {
					found = true;
					return found;
				}
			}
		}catch (IOException e) {
			LogFactory.getLog().fatal("List file for path ["+ path + "] FAIL!", e);
		}
		return found;
	}

	/**
	 * 删除文件
	 * @param pathName 文件名(File or Path)
	 * @return true删除成功
	 */
	public boolean deleteFile(String pathName) {
		try {
			// Returns false both for a refusal and for an I/O error.
			return ftpClient.deleteFile(pathName);
		}catch (IOException e) {
			LogFactory.getLog().fatal("REMOVE FILE [" + pathName + "] FAIL!", e);
			return false;
		}
	}
	
	/**
	 * ftp客户端查询文件名列表
	 * @param pathname 文件或路径
	 * @return
	 */
	public String[] listNames(String pathname){
	    try {
	        // commons-net gives null when the listing cannot be obtained, while an I/O error gives
	        // an empty array here, so callers handle both.
	        return ftpClient.listNames(pathname);
        }catch (IOException e) {
            LogFactory.getLog().fatal(e);
            return (new String[0]);
        }
	}
	
	/**
	 * ftp客户端查询文件列表
	 * @param pathname 路径
	 * @return FTP文件集
	 */
	public FTPFile[] listFiles(String pathname){
	    try {
          // An I/O error yields an empty array, which looks the same as an empty directory.
          return ftpClient.listFiles(pathname);
      } catch (IOException e) {
          LogFactory.getLog().fatal(e);
          return (new FTPFile[0]);
      }
	}
	
	
	@Override
    public String toString() {
        // Shows only host and port, so the login id and password never reach logs through
        // toString.
        return "FtpClient["+hostname+":"+hostPort+"]";
    }
	
	
	/**
     * Called when there are no more references to the object on the heap.
     * 执行finally关闭,回收资源，自动disconnect
     */
	@Override
	protected void finalize() throws Throwable {
		// disconnect tolerates a null session, so this does nothing further after an explicit
		// disconnect.
		disconnect();
		super.finalize();
	}


}
