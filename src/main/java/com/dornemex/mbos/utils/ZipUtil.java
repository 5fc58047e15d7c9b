/*
 * Writes a file or directory tree into a zip archive. The String and File overloads open the
 * destination, set the charset for entry names and hand over to the recursive zip(out, file,
 * path). That method adds a directory entry and recurses into the children, or adds a file entry
 * and copies the file's bytes. Every IOException reaches the caller wrapped in a RuntimeException.
 */
package com.dornemex.mbos.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
*<p>文件压缩<p>
 */
public class ZipUtil{
      // 绝对路径：如：f:/test/
      // 压缩包： f:/test.zip
      public static void zip(String src,String dest){
          File srcFile = new File(src);
          File destFile = new File(dest);
          zip(srcFile,destFile);
      }
      
      /**
       * code is the charset passed to setEncoding for entry names.
       */
      public static void zip(String src,String dest,String code ){
    	  File srcFile = new File(src);
          File destFile = new File(dest);
          zip(srcFile,destFile,code);
      }
      
      /**
       * Entry names are always encoded as gb2312. IOExceptions are rethrown wrapped in a
       * RuntimeException, so the caller sees the failure.
       */
      public static void zip( File src, File dest ){
           try {
                FileOutputStream fout = new FileOutputStream(dest);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fout));
                out.setEncoding("gb2312");
                zip(out, src, "");
                out.close();
           } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
           } catch (IOException e) {
                throw new RuntimeException(e);
           }
           
      }
      
      public static void zip( File src, File dest,String code){
          try {
               // Unlike the two-argument form, this one first creates any missing parent
               // directories of dest.
               if(dest.getParentFile()!=null && !dest.getParentFile().exists()){
                    dest.getParentFile().mkdirs();
               }
               FileOutputStream fout = new FileOutputStream(dest);
               ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fout));
               out.setEncoding(code);
               zip(out, src, "");
               out.close();
          } catch (FileNotFoundException e) {
               throw new RuntimeException(e);
          } catch (IOException e) {
               throw new RuntimeException(e);
          }
          
     }
      /**
       * path is the entry name within the archive. The top call passes an empty string, so the
       * source directory itself becomes an entry named /, and its children are named a.txt and
       * sub/b.txt without the source's own name.
       */
      public static void zip(ZipOutputStream out, File srcFile, String path){
          InputStream in = null;
          try {
               if( srcFile.isDirectory()){
                    File[] f = srcFile.listFiles();
                    
                    out.putNextEntry(new ZipEntry(path + "/"));
                    // An empty path stays empty so that top-level children get no leading slash.
                    path = path.equals("")?"":path+"/";
                    for(int i=0; i<f.length;i++){
                         zip(out, f[i], path+f[i].getName());
                    }
                    return ;
               }
               
               // When a plain file is zipped directly, path is still empty and so is its entry
               // name.
               out.putNextEntry( new ZipEntry(path));
               in = new FileInputStream(srcFile);
               // 所有文件原样复制
               IOUtils.copy(in,out);
               in.close();
               
          } catch (IOException e) {
               throw new RuntimeException(e);
          } finally {
               // Also closes the stream when the copy fails; closeQuietly ignores errors,
               // including on the already closed success path.
               IOUtils.closeQuietly(in);
          }
          
      }
      
    /**
     * Manual run: prints the default locale, then zips the directory in path into path2.
     */
    public static void main(String[] args) throws IOException{
         System.out.println(Locale.getDefault().toString());
          String path  = "f:/\ufffd\ufffd\u01b2\ufffd\ufffd\ufffd\ufffd\ufffd/";
          String path2 = "f:/aa.zip";
          String path3 = "f:/aa";
          
          zip(path,path2);
          
          System.out.println("\u0479\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd");
          System.out.println("\ufffd\ufffd\u0479\ufffd\u0279\ufffd\ufffd\ufffd");
    }
}
