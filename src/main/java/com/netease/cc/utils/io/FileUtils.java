/*
 * File helpers for quiet closing, emptying directory trees, zipping a file or directory, and
 * checking or deleting single paths. zipFile names entries from the source's own name onward, and
 * addToZip walks the tree recursively to write file bytes and entries for empty directories.
 */
package com.netease.cc.utils.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    public static final Charset US_ASCII = Charset.forName("US-ASCII");
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    
    public static void closeQuietly(Closeable closeable) {
        try {
            // Runtime exceptions are rethrown; checked exceptions from close are ignored.
            if (closeable != null) {
                closeable.close();
            }
        } catch (RuntimeException rethrown) {
            throw rethrown;
        } catch (Exception ignored) {
        }
    }
    /**
     * Removes everything inside directory but not directory itself; subdirectories are emptied and
     * then deleted, and the first failure stops the walk with an IOException.
     */
    public static void deleteDirectory(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("not a readable directory: " + directory);
        }
        for (File file : files) {
            if (file.isDirectory()) {
              deleteDirectory(file);
            }
            if (!file.delete()) {
                throw new IOException("failed to delete file: " + file);
            }
        }
    }



    public static void zipFile(String srcFileString, String zipFileString) throws IOException {

        // 创建Zip包
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));
        try {
            // 压缩文件
            File file = new File(srcFileString);
            // Entries are named relative to the source's parent, so zipping "/a/logs" gives
            // entries such as "logs/x.txt".
            addToZip(file.getParent() + File.separator, file.getName(), outZip);

            // 完成，关闭
            outZip.finish();
        } finally {
            outZip.close();
        }
    }


    private static void addToZip(String folderString, String fileString, ZipOutputStream outZip) throws IOException {
        if (outZip == null) {
            return;
        }
        File file = new File(folderString + fileString);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileString);

            FileInputStream inputStream = new FileInputStream(file);
            try {
                outZip.putNextEntry(zipEntry);

                int len;
                // File bytes are copied in chunks of up to 100000 bytes.
                byte[] buffer = new byte[100000];

                while ((len = inputStream.read(buffer)) != -1) {
                    outZip.write(buffer, 0, len);
                }
            } finally {
                inputStream.close();
            }
            outZip.closeEntry();
        } else {

            String fileList[] = file.list();
            if (fileList == null) {
                throw new IOException("not a readable directory: " + file);
            }

            // 没有子文件和压缩
            if (fileList.length <= 0) {
                // An empty directory gets its own entry ending in a separator so it still appears
                // in the archive.
                ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
                outZip.putNextEntry(zipEntry);
                outZip.closeEntry();
            }

            // 子文件和递归
            for (int i = 0; i < fileList.length; i++) {
                // folderString stays fixed while the relative name grows, keeping every entry name
                // rooted at the source's name.
                addToZip(folderString, fileString + File.separator + fileList[i], outZip);
            }
        }
    }

    public static boolean deleteFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (file.exists()) {
            // Returns false both when the path is missing and when deletion fails.
            flag = file.delete();
        }
        return flag;
    }
    
    public static boolean fileExists(String filepath) {
    	boolean exist = true;
    	try {
    		// Any exception, such as a null path, is read as not existing.
    		File file = new File(filepath);
    		exist = file.exists();
    	} catch(Exception e) {
    		exist = false;
    	}
		if (!exist) {
			return false;
		} else {
			return true;
		}
	}
}
