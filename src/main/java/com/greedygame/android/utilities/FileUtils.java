/*
 * Groups static file helpers for downloaded assets and logs: recursive deletion, MD5 checksums,
 * saving a byte array to disk with length checks, building paths under the app's internal or
 * external files directory, and small path and text readers. download calls delete to clear a
 * stale file before rewriting it. isVideoDownloaded asks CampaignManager where a URL's file is
 * stored and checks that it exists. Besides the static logger no state is shared, and most
 * failures are logged and reported as null or false, except where a method declares IOException.
 */
package com.greedygame.android.utilities;

import android.content.Context;
import android.util.Log;

import com.greedygame.android.logger.Logger;
import com.greedygame.android.managers.CampaignManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /**
     * Fetched once when the class loads; several methods still call Logger.getLogger() directly
     * instead.
     */
    public static final Logger logger = Logger.getLogger();

    /**
     * Depth-first: a directory's children are deleted before the directory itself, because
     * File.delete does not remove a non-empty directory. The outcome is only logged, so callers
     * get no result.
     */
    public static void delete(File f) {
        if (f.isDirectory()) {
            Logger.getLogger().i("[12.2.0] Removing Directory" + f.getName());
            for (File c : f.listFiles())
                delete(c);
        }
        if (f.delete()) {
            logger.d("[12.2.1] Removed file : " + f.getName());
        }else {
            logger.e("[12.2.1] Failed to delete file : " + f.getName());
        }
    }

    /**
     * Generates an MD5 checksum for a given file.
     */
    public static String getChecksum(String datafile) {
        // Stays null when the file is missing or any exception is caught, so callers must treat
        // null as no checksum.
        String checksum = null;
        try {

            File f = new File(datafile);
            if (f.exists()) {
                //Use MD5 algorithm
                MessageDigest md = MessageDigest.getInstance("MD5");

                //Get the checksum
                FileInputStream fis = new FileInputStream(datafile);

                // The file is hashed in 1024-byte blocks, and only nread bytes of each block go
                // into the digest, because the last read is usually partial.
                byte[] dataBytes = new byte[1024];

                int nread = 0;

                try {
                    while ((nread = fis.read(dataBytes)) != -1) {
                        md.update(dataBytes, 0, nread);
                    }
                } finally {
                    fis.close();
                }

                byte[] mdbytes = md.digest();

                //convert the byte to hex format
                StringBuffer sb = new StringBuffer("");

                for (byte mdByte : mdbytes) {
                    // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded
                    // pair: byte 0x0A gives 266, "10a", then "0a"; byte -1 masks to 255, gives
                    // 511, "1ff", then "ff". The sixteen MD5 bytes yield 32 lowercase hex
                    // characters.
                    sb.append(Integer.toString((mdByte & 0xff) + 0x100, 16).substring(1));
                }

                //return complete hash
                checksum = sb.toString();
            }
        } catch (IOException ioe) {
            Logger.getLogger().e( "[12.2.2] Checksum IOException", ioe);
        } catch (NoSuchAlgorithmException nsae) {
            Logger.getLogger().e("[12.2.2] Checksum No AlgoException", nsae);
        } catch (Exception ex) {
            Logger.getLogger().e("[12.2.2] Checksum Exception", ex);
        }

        return checksum;
    }

    /**
     * REturns the file name from it's URL
     */
    public static String getFileName(String url) {
        // Keeps the text after the last '/': "videos/clip.mp4" gives "clip.mp4". With no slash,
        // lastIndexOf returns -1 and the whole string comes back.
        return url.substring(url.lastIndexOf('/') + 1, url.length());
    }

    /**
     * Writes a byte array to the file
     */
    public static boolean download(byte[] response, String outFilename) throws IOException {
        Logger.getLogger().i("[12.2.3] AcceptedFileLength is : " + response.length);

        // An empty body counts as success, and no file is created or touched.
        if (response.length == 0) {
            return true;
        }

        File outFile = new File(outFilename); // Out file

        if (outFile.exists()) {
            // Only the length is compared, so an existing file of the same size is kept without
            // checking its contents.
            if (response.length == outFile.length()) {
                //File exists and the length matches with that of the content
                Logger.getLogger().d( "[12.2.4] File " + outFilename + " already exists of length " + response.length);
                return true;
            }

            Logger.getLogger().e("[12.2.4] File " + outFilename + " exists but failed length check. Deleting");
            FileUtils.delete(outFile);
        }


        long acceptedFileLength = response.length;

        // Write to file
        OutputStream outStream = new FileOutputStream(outFile);

        // Reading data
        InputStream inStream = new ByteArrayInputStream(response);
        byte[] data = new byte[4096];

        int byteCount;
        long totalDownloaded = 0;

        Logger.getLogger().i( "[12.2.5] Saving file " + outFilename + " with length " + response.length);

        // Copying through a stream in 4096-byte chunks; totalDownloaded counts bytes actually
        // written.
        try {
            while ((byteCount = inStream.read(data)) != -1) {
                totalDownloaded += byteCount;
                outStream.write(data, 0, byteCount);
            }
        } catch (IOException ioe) {
            // The exception still goes to the caller, with the file closed.
            outStream.close();
            throw ioe;
        }

        // Check for length
        if (acceptedFileLength != totalDownloaded) {
            Logger.getLogger().e("[12.2.6] File write length does not match response byte length. Possible corruption. Deleting");
            outStream.flush();
            FileUtils.delete(outFile);

            outStream.close();
            inStream.close();

            return false;
        }

        outStream.close();
        inStream.close();

        return true;
    }


    /**
     * Checks whether the file is downloaded or not
     */
    public static boolean isVideoDownloaded(String url) {

        // The local path is looked up by file name alone, so two URLs ending in the same name give
        // the same lookup.
        String fileName = FileUtils.getFileName(url);

        CampaignManager campaignManager = CampaignManager.getInstance();
        String fileLocation = campaignManager.getUnitLocalPath(fileName);

        Logger.getLogger().d("[4.12.1] New VideoView created for url " + url);

        //Checking weather video is downloaded already
        if (!StringUtils.isNullOrEmpty(fileLocation)) {
            File videoFile = new File(fileLocation);
            if (videoFile.exists()) {
                Logger.getLogger().d("[4.12.2] Video cached for " + url);
                return true;
            }
        }

        Logger.getLogger().d( "[4.12.3] Video not cached for " + url);
        return false;
    }



    /**
     * Returns a file path in the app directory, creating the directory if needed.
     */
    public static String createFile(Context context, String dir, String filename, boolean isExternal) {
        try {
            String ret = null;

            // External storage: the directory comes from getExternalFilesDir, and a null result
            // leaves ret null, which is returned as is.
            if (isExternal) {
                File extDir = context.getExternalFilesDir(dir);

                if (extDir != null) {
                    ret = extDir.getAbsolutePath();
                    if (filename != null) {
                        ret = ret + File.separator + filename;
                    }
                }

            } else {
                File appDir = context.getFilesDir();
                File inDir = new File(appDir, dir);

                // Internal storage: the folder under getFilesDir is created along with any missing
                // parents. If mkdirs fails, the thrown exception is caught below and null is
                // returned.
                if (!inDir.exists()) {
                    boolean isCreateSuccess = inDir.mkdirs();

                    if (!isCreateSuccess) {
                        throw new Exception("[12.2.7] Folder not created");
                    }
                }

                ret = inDir.getAbsolutePath();
                // A null filename returns just the directory path, with no separator appended.
                if (filename != null) {
                    ret = ret + File.separator + filename;
                }
            }

            return ret;

        } catch (Exception ex) {
            Log.e("GreedyGameAgent", "[12.2.8] Exception while creating file : " + ex.toString());
            return null;
        }
    }


    /**
     * Returns a new log FileName
     */
    public static String getNewLogFile() {
        // Built from the StringUtils date and epoch values in the form Log_<date>_<epoch>.log.
        return "Log_" + StringUtils.getSimpleDate() + "_" + StringUtils.getEpoch() + ".log";
    }

    /**
     * Creates a directory in the app directory.
     */
    public static String createDirectory(Context context, String dir, boolean isExternal) {
        // Same path logic as createFile without a file name: the external branch may return null,
        // and the internal branch creates the folder and returns null if that fails.
        try {
            String ret = null;

            if (isExternal) {

                File extDir = context.getExternalFilesDir(dir);

                if (extDir != null) {
                    ret = extDir.getAbsolutePath();
                }
            } else {
                File appDir = context.getFilesDir();
                File inDir = new File(appDir, dir);

                if (!inDir.exists()) {
                    boolean isCreateSuccess = inDir.mkdirs();

                    if (!isCreateSuccess) {
                        throw new Exception("[12.2.9] Folder not created");
                    }
                }

                ret = inDir.getAbsolutePath();
            }

            return ret;

        } catch (Exception ex) {
            logger.e("[12.2.10] Exception while creating directory", ex);
            return null;
        }
    }


    /**
     * Returns the extension of the path passed.
     */
    public static String getExtension(String filePath) {
        String result = "";
        if (!StringUtils.isNullOrEmpty(filePath)) {
            String filename = filePath;

            // Only the last path segment is searched for a dot, so a dot in a folder name is
            // ignored: "dir.v2/file" gives "" and "a/b.tar.gz" gives "gz". Null or empty input
            // also gives "".
            int separatorIndex = filePath.lastIndexOf(File.separator);

            if (separatorIndex != -1) {
                filename = filePath.substring(separatorIndex + 1);
            }

            int extIndex = filename.lastIndexOf('.');

            if (extIndex != -1) {
                result = filename.substring(extIndex + 1);
            }
        }

        return result;
    }

    /**
     * Reads the data from the file passed.
     */
    public static String readTextFile(String file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");

        try {
            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, gets the platform line separator appended.
                // The result therefore ends with a separator, and an empty file returns "".
                stringBuilder.append(line).append(lineSeparator);
            }

            return stringBuilder.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * Checks whether file exists.
     */
    public static boolean checkFileExists(String path) {
        File f = new File(path);

        // Returns false for a directory at the path as well as for a missing path.
        if (f.exists() && !f.isDirectory()) {
            return true;
        }

        return false;
    }

}
