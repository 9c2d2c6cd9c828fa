package com.obvanix.sdk.channel.platform.tools.fileUploadUtils.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	private static final int BUFF_SIZE = 1024 * 1024;  //1M Byte
	/** 
     * 批量压缩文件 
     * @param resFileList  要压缩的文件（夹）列表
     * @param zipFile  生成的压缩文件
     * @throws IOException 当压缩过程出错时抛出 
     */  
    public static void zipFiles(ArrayList<File> resFileList, File zipFile) throws IOException {   
    	// Entries are stored flat at the top level, each under its file or folder name.
    	ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(  
                new FileOutputStream(zipFile), BUFF_SIZE));  
        try {
            for (File resFile : resFileList) {   
                zipFile(resFile, zipout, "");  
            }   
        } finally {
            // The stream is closed on success and on an IOException alike.
            zipout.close();  
        }
    }
    
    /** 
     * 批量压缩文件 
     * @param resFileList  要压缩的文件（夹）列表
     * @param zipFile  生成的压缩文件
     * @param comment  压缩文件的注释
     * @throws IOException 当压缩过程出错时抛出 
     */  
    public static void zipFiles(ArrayList<File> resFileList, File zipFile, String comment) throws IOException {   
    	ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(  
                new FileOutputStream(zipFile), BUFF_SIZE)); 
        try {
            for (File resFile : resFileList) {   
                zipFile(resFile, zipout, "");  
            }   
            zipout.setComment(comment);  
        } finally {
            zipout.close();  
        }
    }
    
    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath)   
            throws FileNotFoundException, IOException {   
        // Builds the entry path relative to the archive root, joining levels with File.separator.
        rootpath = rootpath + (rootpath.trim().length() == 0 ? "" : File.separator)
                                + resFile.getName();   
        // The name is kept as it is; ZipOutputStream writes entry names in UTF-8.
        if (resFile.isDirectory()) {   
            File[] fileList = resFile.listFiles();  
            // listFiles returning null here throws a NullPointerException.
            for (File file : fileList) {   
                zipFile(file, zipout, rootpath);  
            }   
        } else {   
            byte buffer[] = new byte[BUFF_SIZE];  
            BufferedInputStream in = new BufferedInputStream(  
                    new FileInputStream(resFile), BUFF_SIZE);   
            // The entry is opened only after the input file is opened, so a missing file throws
            // before any entry is written.
            try {
                zipout.putNextEntry(new ZipEntry(rootpath));   
                int realLength;   
                while ((realLength = in.read(buffer)) != -1) {   
                    zipout.write(buffer, 0, realLength);   
                }   
            } finally {
                // The input is closed whether the copy finishes or throws.
                in.close();  
            }
            zipout.flush();  
            zipout.closeEntry(); 
        }   
    }   
}
