/*
 * Adapts a Sender to the OutputStream contract. Every write form ends in one sender.send call with
 * a newly built array, and flush calls sender.getRcvData and drops its result. close disconnects
 * the Sender only when the stream was built as closeable. A RemoteException from the Sender
 * surfaces as the cause of an IOException.
 */
package com.ralvenor.connection.io;

import com.ralvenor.connection.Sender;
import com.ralvenor.exception.RemoteException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 客户端发送远程OutputStream接口
 */
public class RemoteOutputStream extends OutputStream {
    /** 连接发送对象 */
    private final Sender sender;

    /** 关闭Sender的标识 */
    private final boolean closeable;

    /**
     * 构造方法
     * 
     * @param sender Sender
     * @param closeable boolean
     */
    public RemoteOutputStream(Sender sender, boolean closeable) {
        this.sender = sender;
        this.closeable = closeable;
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] b) throws IOException {
        try {
            sender.send(b);
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The slice is copied so send gets exactly len bytes. For a 10-byte b with off 2 and len
        // 3, bytes 2, 3 and 4 are sent. A negative len or a range past the end throws before
        // anything is sent.
        byte[] bytes = new byte[len];
        System.arraycopy(b, off, bytes, 0, len);
        write(bytes);
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits are kept, so 0x1FF is sent as the single byte 0xFF.
        write(new byte[] { (byte) b });
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        try {
            sender.getRcvData();
        } catch (RemoteException e) {
            throw new IOException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        if (closeable) {
            sender.disconnect();
        }
    }
}
