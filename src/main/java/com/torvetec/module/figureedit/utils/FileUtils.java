/*
 * Static helpers for files on disk: checking that a file or folder has content, extracting a zip
 * archive into a folder, and deleting one file or the stale files in a folder. Most methods
 * swallow exceptions and report false or do nothing, while unzip passes zip and I/O errors to its
 * caller.
 */
package com.torvetec.module.figureedit.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * @description 文件处理工具类
 */
public class FileUtils
{

    /**
     * True only for a path that exists with a length above zero, so an empty file counts as
     * invalid; any exception while building or checking the File yields false.
     */
    public static boolean isFileValid(String path)
    {
        try
        {
            File file = new File(path);
            return file.exists() && file.length() > 0;
        }
        catch (Exception ignore)
        {
        }
        return false;
    }

    public static boolean hasFiles(String folderPath)
    {
        File folder = new File(folderPath);
        return hasFiles(folder);
    }

    public static boolean hasFiles(File folder)
    {
        try
        {
            // listFiles() returns null for a folder that can't be listed; the NullPointerException
            // that follows is caught and becomes false, just as an empty folder does.
            return folder.exists() && folder.isDirectory() && folder.listFiles().length > 0;
        }
        catch (Exception ignore)
        {
        }
        return false;
    }

    public static void unzip(String zipPath, String outputDir) throws ZipException, IOException
    {
        unzip(new File(zipPath), outputDir);
    }

    public static void unzip(File file, String outputDir) throws ZipException, IOException
    {
        File output = new File(outputDir);
        if (!output.exists())
        {
            output.mkdirs();
        }
        // The archive is closed once extraction ends or fails.
        try (ZipFile zipFile = new ZipFile(file))
        {
            Enumeration<? extends ZipEntry> zipEnum = zipFile.entries();
            while (zipEnum.hasMoreElements())
            {
                ZipEntry entry = zipEnum.nextElement();
                InputStream is = zipFile.getInputStream(entry);
                // The whole joined path, output folder included, goes through the re-decoding
                // below, so an output folder name outside ISO-8859-1 turns re-decoding off for
                // every entry.
                String path = outputDir + File.separator + entry.getName();
                // 文件名按GB2312重新解码，避免中文文件名乱码. A path that ISO-8859-1 cannot hold was
                // already decoded, so it is kept as it is.
                if (StandardCharsets.ISO_8859_1.newEncoder().canEncode(path))
                {
                    path = new String(path.getBytes("8859_1"), "GB2312");
                }
                // Example for the check below: with outputDir /data/out, entry ../a.txt resolves
                // to /data/a.txt, lacks the /data/out/ prefix and is skipped.
                File f = new File(path);
                // 跳过会解压到目标目录之外的条目
                if (!f.getCanonicalPath().startsWith(output.getCanonicalPath() + File.separator))
                {
                    is.close();
                    continue;
                }
                // A directory entry is made as a folder, so the entries under it can be written.
                if (entry.isDirectory())
                {
                    is.close();
                    f.mkdirs();
                    continue;
                }
                // Parent folders are made here because an archive may list a file without, or
                // before, its directory entry.
                if (!f.exists())
                {
                    File parent = f.getParentFile();
                    if (!parent.exists())
                    {
                        parent.mkdirs();
                    }
                    f.createNewFile();
                }
                // FileOutputStream truncates an existing file, so it is overwritten; the copy runs
                // in 1 MB chunks until read returns -1 at the end of the entry.
                OutputStream os = new FileOutputStream(f);
                byte[] buffer = new byte[1024 * 1024];
                int length = 0;
                while ((length = is.read(buffer)) > 0)
                {
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String path)
    {
        try
        {
            File file = new File(path);
            file.delete();
        }
        catch (Exception ignore)
        {
        }
    }

    /**
     * 删除指定目录下超过指定时间未修改的文件
     */
    public static void deleteFilesOlderThan(String dirPath, long ageInMillis)
    {
        File dir = new File(dirPath);
        deleteFilesOlderThan(dir, ageInMillis);
    }

    /**
     * 删除指定目录下超过指定时间未修改的文件
     */
    public static void deleteFilesOlderThan(File dir, long ageInMillis)
    {
        Date now = new Date();
        if (dir.exists() && dir.isDirectory())
        {
            // 遍历目录下的文件，符合条件的删除
            File[] files = dir.listFiles();
            for (File f : files)
            {
                // Only plain files directly in dir are aged; subfolders and their contents stay.
                // Example: with ageInMillis 86400000, a file changed 25 hours ago has age 90000000
                // and is deleted.
                if (f.isFile())
                {
                    long fileAge = now.getTime() - f.lastModified();
                    if (fileAge > ageInMillis)
                    {
                        f.delete();
                    }
                }
            }
        }
    }
}
