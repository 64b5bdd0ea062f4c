/*
 * Shared base that holds the copy-buffer size, 4096 bytes by default, and requires close().
 */
package com.ralvenor.tools.zip;

public abstract class ZipTool
{
    private int byfferSize = 4096;

    protected int getByfferSize()
    {
        return byfferSize;
    }

    public void setByfferSize(int byfferSize)
    {
        this.byfferSize = byfferSize;
    }

    public abstract void close();
}
