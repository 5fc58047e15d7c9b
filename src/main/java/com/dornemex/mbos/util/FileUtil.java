/*
 * Static file-system helpers built on java.io: existence checks, creating folders and files along
 * a path, recursive deletion, reading, writing and copying bytes, extension lookup, temporary
 * files, and zipping a folder with Ant's Zip task. Paths are split and joined with the platform
 * file separator. createFile relies on createFolder to build missing parent directories, and
 * safeCopyFile relies on createFile before copyFile streams the bytes. Failures are mostly
 * reported as a null return plus a log entry rather than an exception, so callers must check for
 * null.
 */
package com.dornemex.mbos.util;

import com.dornemex.mbos.util.stream.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.FileSet;

public class FileUtil {

    /**
     * logger
     */
    private static final Logger log = Logger.getLogger(FileUtil.class);

    /**
     * Read from the JVM's file.separator property, for example / on Unix or \ on Windows.
     * FILE_SEPARATOR_CHAR is its first character.
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final char FILE_SEPARATOR_CHAR = FILE_SEPARATOR.charAt(0);

    /**
     * A 32 KB buffer, passed to StreamUtil.copy in copyFile.
     */
    private static final int BUFFER_SIZE = 32768;

    private FileUtil() {
    }

    /**
     * 判断文件是否在文件系统中存在<br>
     * 
     * @param filePath
     *            文件路径
     * @return 存在返回<code>true</code>;否则返回<code>false</code>
     */
    public static final boolean isExist(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    /**
     * 创建路径filePath指定的目录，如果路径中途遇到同名文件则返回null<br>
     * 
     * @param filePath
     *            文件路径
     * @return 存在或创建成功，返回目录File;路径中途遇到文件或创建失败返回null
     */
    public static final File createFolder(String filePath) {
        File f = new File(filePath);
        if (f.exists()) {
            return f;
        }

        // The separator is escaped for the regex split. For example, /a/b splits into "", "a" and
        // "b", and the array overload then rebuilds the absolute path from those parts.
        return createFolder(filePath.split("\\"+FILE_SEPARATOR));
    }

    /**
     * 创建文件目录
     * 
     * @param names
     *            文件目录名数组
     * @return 如果存在是文件目录则返回null<br>
     */
    public static final File createFolder(String[] names) {
        String filePath = null;
        File f = null;
        for (int i = 0; i < names.length; i++) {
            // Builds the path one segment at a time, so each ancestor is checked or created before
            // its child.
            filePath = (i == 0) ? names[0] : filePath + FILE_SEPARATOR + names[i];
            // An empty first segment, as from an absolute Unix path, is skipped but still joined.
            // For example, "" and "a" give /a on the next step.
            if (filePath.length() == 0) {
                continue;
            }
            f = new File(filePath);
            if (f.exists()) {
                // A plain file standing where a directory is needed stops the walk with null.
                if (f.isFile()) {
                    log.info(":( The diretory may contains files!!! " + filePath);
                    return null;
                }
            }
            else {
                // mkdir creates only this one level, which is why the earlier segments are handled
                // first.
                if (!f.mkdir()) {
                    log.error(":( Create directory failed!!! " + filePath);
                    return null;
                }
            }
        }
        // Returns the deepest directory. For an empty array, or one whose segments are all empty,
        // this is null.
        return f;
    }

    /**
     * 创建文件，如果文件已存在直接返回<code>File</code>对象
     * 
     * @param filePath
     *            文件路径（包含文件名）
     * @throws IOException
     * @return 文件<code>File</code>对象
     */
    public static final File createFile(String filePath) throws IOException {
        File f = new File(filePath);
        if (f.exists()) {
            return f;
        }

        // Without a separator there is no parent folder to create, so a bare name like a.txt
        // returns null.
        int i = filePath.lastIndexOf(FILE_SEPARATOR);
        if (i == -1) {
            log.error(":( Invalid file path!!! " + filePath);
            return null;
        }

        // Creates all missing parent directories. A file in the way gives null.
        if (createFolder(filePath.substring(0, i)) == null) {
            return null;
        }

        f = new File(filePath);
        // createNewFile returns false if the file already exists by now, and that case is logged
        // and returned as null.
        if (!f.createNewFile()) {
            log.error(":( Create file failed!!! " + filePath);
            return null;
        }

        return f;
    }

    /**
     * 删除文件
     * 
     * @param file
     * @return 删除成功，返回null;否则返回参数file
     */
    public static File deleteFile(File file) {
        // Deletes depth-first: children go before the directory itself, because File.delete
        // removes only empty directories.
        if (file.isDirectory()) {
            String[] files = file.list();
            for (int i = 0; i < files.length; i++) {
                File f = deleteFile(new File(file.getPath() + FILE_SEPARATOR + files[i]));
                // The first child that cannot be deleted is returned at once and the walk stops,
                // leaving the remaining entries in place.
                if (f != null) {
                    return f;
                }
            }
        }

        // Returns null on success and the file itself on failure, which includes a file that does
        // not exist.
        if (file.delete()) {
            return null;
        }

        return file;
    }

    /**
     * 删除filePath指定的文件<br>
     * 
     * @param filePath
     *            文件路径
     * @return 删除成功，返回null;否则返回File对象
     */
    public static File deleteFile(String filePath) {
        return deleteFile(new File(filePath));
    }
    
    /**
     * 删除文件夹中的内容，但是保留文件夹本身
     * @param dir 文件夹
     * @return 是否成功删除。如果dir不真的是一个文件夹也返回true
     */
    public static boolean deleteContent(String dir){
        return deleteContent(dir,null);
    }

    /**
     * 删除目录中以前缀prefix开始的子文件或子目录.
     * 
     * @param dir
     *            目录路径.
     * @param prefix
     *            文件名前缀
     * @return 操作成功返回<code>true</code>;否则返回<code>false</code>.
     */
    public static final boolean deleteContent(String dir, final String prefix) {
        try {
            File file = new File(dir);
            if (file.isDirectory()) {
                String[] files = null;
                // Without a prefix every entry is removed. Otherwise only names starting with
                // prefix are removed: prefix tmp matches tmp1.log but not a_tmp.
                if (StringUtil.isEmpty(prefix)) {
                    files = file.list();
                }
                else {
                    files = file.list(new FilenameFilter() {
                        
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.startsWith(prefix);
                        }
                    });
                }
                for (int i = 0; i < files.length; i++) {
                    // A failed deleteFile here does not change the result. Only an exception gives
                    // false.
                    deleteFile(dir + FILE_SEPARATOR + files[i]);
                }
                return true;
            }
        }
        catch (Exception ex) {
            
            return false;
        }
        // A path that is not a directory also counts as success.
        return true;
    }

    /**
     * 写文件
     * 
     * @param filePath
     *            文件路径
     * @param content
     *            文件内容
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static final void writeFileString(String filePath, String content) throws FileNotFoundException, IOException {
        RandomAccessFile rfile = null;
        try {
            rfile = new RandomAccessFile(filePath, "rw");
            // Truncating first stops old trailing bytes from surviving when the new content is
            // shorter.
            rfile.setLength(0);
            // Encodes the text with the platform default charset.
            rfile.write(content.getBytes());
        }
        finally {
            if (rfile != null) {
                rfile.close();
            }
        }
    }

    /**
     * 根据路径生成文件，并写入文件内容
     * 
     * @param filePath
     *            文件路径
     * @param data
     *            要写入的文件信息
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static final void writeFile(String filePath, byte[] data) throws FileNotFoundException, IOException {
        FileOutputStream fos = null;
        try {
            // FileOutputStream replaces any existing content, and it throws FileNotFoundException
            // if the parent folder is missing.
            fos = new FileOutputStream(filePath);
            fos.write(data);
        }
        finally {
            StreamUtil.closeStream(fos);
        }

    }

    /**
     * 从文件系统中拷贝文件.
     * 
     * @param from
     * @param to
     * @throws IOException
     */
    public static void safeCopyFile(String from, String to) throws IOException {
        safeCopyFile(new File(from), new File(to));
    }

    /**
     * 从文件系统中拷贝文件.
     * 
     * @param from
     * @param to
     * @throws IOException
     */
    public static void safeCopyFile(File from, File to) throws IOException {
        // Directories are rejected on both sides with UnsupportedOperationException.
        if (from.isDirectory()) {
            throw new UnsupportedOperationException(":( Unsupport copy directory!!!");
        }
        if (to.isDirectory()) {
            throw new UnsupportedOperationException(":( Unsupport copy file to directory!!!");
        }
        // A missing target is created together with its parent folders, so a copy to a new path
        // works.
        if (!to.exists()) {
            String path = to.getAbsolutePath();
            to = createFile(path);
            if (to == null) {
                throw new IOException(":( Couldn't create file!!!" + path);
            }
        }
        copyFile(from, to);
    }

    /**
     * 从文件系统中拷贝文件
     * 
     * @param from
     * @param to
     * @throws IOException
     */
    public static void copyFile(File from, File to) throws IOException {
        InputStream fis = null;
        OutputStream fos = null;
        try {
            fis = new FileInputStream(from);
            fos = new FileOutputStream(to);
            StreamUtil.copy(fis, fos, BUFFER_SIZE);
        }
        finally {
            // Output is closed before input, and both are closed even when the copy throws.
            StreamUtil.closeStream(fos);
            StreamUtil.closeStream(fis);
        }
    }

    /**
     * 获取文件类型
     * 
     * @param f
     * @return 文件后缀名
     */
    public static String getExtension(File f) {
        if (f != null) {
            String filename = f.getName();
            return getExtension(filename);
        }
        return null;
    }

    /**
     * 读取文件
     * 
     * @param filePath
     *            文件路径(绝对路径)
     * @return open File<filePath>'s content
     */
    public static byte[] readFile(String filePath) {
        RandomAccessFile rfile = null;
        try {
            rfile = new RandomAccessFile(filePath, "r");
            // The whole file is read into one array sized from the file length.
            byte[] classBytes = new byte[(int) rfile.length()];
            rfile.read(classBytes);
            rfile.close();
            return classBytes;
        }
        catch (IOException ex) {
            // Read errors are logged, and null is returned instead of throwing.
            log.error(":( Read file failed!!! " + filePath, ex);
        }
        finally {
            if (rfile != null) {
                StreamUtil.closeStream(rfile);
            }
        }
        return null;
    }

    /**
     * 读取文件
     * 
     * @param file
     *            文件
     * @return open File<filePath>'s content
     * @throws IOException
     * @throws FileNotFoundException
     */
    public static byte[] readFile(File file) throws FileNotFoundException, IOException {
        return StreamUtil.readInputStream(new FileInputStream(file));
    }

    /**
     * 获取文件后缀名
     * 
     * @param filename
     *            文件名
     * @return 文件后缀
     */
    public static String getExtension(String filename) {
        if (StringUtil.isNotEmpty(filename)) {
            int i = filename.lastIndexOf('.');
            // Needs a dot that is neither the first nor the last character. Photo.JPG gives jpg,
            // while .bashrc and file. give null.
            if ((i > 0) && (i < (filename.length() - 1))) {
                return filename.substring(i + 1).toLowerCase();
            }
        }
        return null;
    }

    /**
     * @param isFolder
     *            是否创建文件夹
     * @param baseFolderPath
     *            临时文件的存放目录,如果为空,系统取"user.home";如何也为空,取"user.dir".
     * @return 临时文件
     * @throws IOException
     */
    public static File createTemporaryFile(boolean isFolder, String baseFolderPath) throws IOException {
        // The name is xx followed by the current time in milliseconds.
        String now = "xx" + System.currentTimeMillis();
        // Falls back to user.home, then to user.dir, when no base folder is given.
        if (baseFolderPath == null) {
            baseFolderPath = System.getProperty("user.home");
        }
        if (baseFolderPath == null) {
            baseFolderPath = System.getProperty("user.dir");
        }
        String filePath = baseFolderPath + File.separator + now;
        File file = new File(filePath);
        if (isFolder) {
            createFolder(filePath);
        } else {
            createFile(filePath);
        }
        //退出虚拟机后清除
        file.deleteOnExit();
        return file;
    }

    /**
     * 压缩文件夹到指定的zip包里，并返回这个zip包
     * @param packageFolderPath 要压缩的目标文件夹的路径
     * @param zipFileName 生成的zip包路径
     * @return 返回这个生成好的zip包
     * @throws IOException
     */
    public static File compress(String packageFolderPath,String zipFileName) throws IOException{
        File zipFile = new File(zipFileName);
        return compress(packageFolderPath,zipFile);
    }
    /**
     * 压缩文件夹到指定的zip包里，并返回这个zip包
     * @param packageFolderPath 要压缩的目标文件夹的路径
     * @param zipFile 生成的zip包
     * @return 返回这个生成好的zip包
     * @throws IOException
     */
    public static File compress(String packageFolderPath,File zipFile) throws IOException{
        File packageFolder = new File(packageFolderPath);
        // Fails early with IOException if the folder is missing, before Ant runs.
        if (!packageFolder.exists()) {
            throw new IOException(packageFolderPath + " not exist!");
        }
        // Ant tasks need a Project. The FileSet rooted at the folder supplies its contents, so zip
        // entries are relative to that folder.
        Project prj = new Project();
        Zip zip = new Zip();
        zip.setProject(prj);
        zip.setDestFile(zipFile);
        FileSet fileSet = new FileSet();
        fileSet.setProject(prj);
        fileSet.setDir(packageFolder);
        zip.addFileset(fileSet);
        // Writes the archive to zipFile. Ant reports failures as BuildException, which is a
        // runtime exception.
        zip.execute();
        return zipFile;
    }
    /**
     * 求文件的父目录
     * @param filePath 文件的绝对路径
     * @return 该文件的父目录的绝对路径
     */
    public static String getParentFolder(String filePath){
        // Returns null when the path has no parent part, as with a bare file name.
        return new File(filePath).getParent();
    }
}
