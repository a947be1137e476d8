/*
 * Static helpers that stream files or strings into a zip stream, or a single file into a servlet
 * response. Disk files are opened only after resolveInBase confirms that the canonical path stays
 * under the given base directory. wirteZip walks a list of entry maps and zips each one from
 * inline text or from a file under filePath. It closes the stream itself when it finishes.
 */
package com.fm.common.util;

import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;

public class FileUtils {
	/**
	 * @Desc
	 * 写入zip文件
	 * @param filePath	文件路径
	 * @param fileList	文件路径列表
	 * @param out
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static void wirteZip(String filePath,List<Map<String,String>> fileList,ZipOutputStream out) throws IOException {
		try {
			// Each map gives an entry name in "fileName". If "fileValue" has text, that text
			// becomes the entry's content. Otherwise "fileUrl" names a file relative to filePath.
			for(Map<String,String> map :fileList){
				String fileValue = map.get("fileValue");
				String fileName = map.get("fileName");
				if(!StringUtil.hasText(fileValue)){
					// The base and the relative URL are joined with exactly one slash. For
					// example, "/data" and "/a/b.txt" become "/data/a/b.txt".
					if(!filePath.endsWith("/")){
						filePath = filePath+"/";
					}
					// A null fileUrl here throws NullPointerException, which the catch below
					// absorbs, ending the loop.
					String fileUrl = map.get("fileUrl");
					if(fileUrl.startsWith("/")){
						fileUrl = fileUrl.substring(1);
					}
					fileUrl = filePath+fileUrl;
					// A path that leaves the base, such as "../x", makes resolveInBase throw an
					// IOException, which stops the remaining entries.
					doZip(resolveInBase(filePath, fileUrl), fileName, out);
				}else{
					doZip(fileValue, fileName, out);
				}
			}
		} catch (Exception e) {
			// The exception is logged without its details and is not rethrown, so the caller
			// returns normally. The stream is still closed below.
			Trace.log("MVC", 3, "输出zip文件流异常");
		} finally {
			// The stream is closed on every path, so the caller cannot add entries after this
			// call. Closing a ZipOutputStream also finishes the archive and closes the stream it
			// wraps.
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Trace.log("MVC", 3, "关闭文件流报错:",e);
			}
		}
	}
	
	/**
	 * @Desc 压缩
	 * @param inFile	文件路径
	 * @param fileName	文件显示名
	 * @param out
	 * @throws IOException
	 */
	public static void doZip(File inFile, String fileName, ZipOutputStream out) throws IOException {
		// putNextEntry throws ZipException if the same name was already added to this stream.
		ZipEntry entry = new ZipEntry(fileName);
		out.putNextEntry(entry);
		int len = 0;
		byte[] buffer = new byte[1024];
		try (FileInputStream fis = new FileInputStream(inFile)) {
			// The loop copies in 1024-byte chunks until read returns -1, flushing after each
			// chunk.
			while ((len = fis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				out.flush();
			}
		}
		out.closeEntry();
	}
	
	/**
	 * @Desc 压缩
	 * @param strValue	文件内容
	 * @param fileName	文件显示名
	 * @param out
	 * @throws IOException
	 */
	public static void doZip(String strValue, String fileName, ZipOutputStream out) throws IOException {
		ZipEntry entry = new ZipEntry(fileName);
		out.putNextEntry(entry);
		// getBytes uses the JVM's default charset, so the bytes written for non-ASCII text depend
		// on that setting.
		out.write(strValue.getBytes());
		out.flush();
		out.closeEntry();
	}
	
	/**
	 * @Desc
	 * 返回文件流
	 * @param out
	 * @param fileName
	 * @param filePath
	 */
	public static void writeFile(ServletOutputStream out,String fileName,String filePath){
		FileInputStream inputStream = null;
		try {
			// A slash is added only when neither side has one. When both sides have one, "/base/"
			// and "/f" give "/base//f", which canonicalization collapses.
			if(!filePath.endsWith("/") && !fileName.startsWith("/")){
				fileName = "/"+fileName;
			}
			// A path outside the base throws IOException, which is caught below, so nothing is
			// written to the response.
			File file = resolveInBase(filePath, filePath + fileName);
			inputStream = new FileInputStream(file);
			byte[] readbuff = new byte[1024];
			int len;
			while ((len = inputStream.read(readbuff)) != -1){
				out.write(readbuff, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			// Failures are only logged, so the caller cannot tell a partial or empty response from
			// a full one.
			Trace.log("MVC", 3, "返回文件流报错:",e);
		}finally{
			try {
				if(inputStream != null){
					inputStream.close();
				}
			} catch (Exception e) {
				Trace.log("MVC", 3, "关闭文件流报错:",e);
			}
		}
	}
	
	/**
	 * Compares canonical paths, with ".." and symbolic links resolved. The target is accepted if
	 * it equals the base or starts with the base plus a separator, and the separator stops
	 * "/data2/x" from matching the base "/data". A blank basePath skips the check. The File is
	 * returned as given, not in canonical form.
	 */
	private static File resolveInBase(String basePath, String fullPath) throws IOException {
		File file = new File(fullPath);
		if (StringUtil.hasText(basePath)) {
			String base = new File(basePath).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (!target.equals(base) && !target.startsWith(prefix)) {
				throw new IOException("文件路径不合法:" + fullPath);
			}
		}
		return file;
	}
	
	public static void main(String[] args) throws IOException {
		List<String> fileListName = new ArrayList<String>();
		fileListName.add("D:/test/log");
		fileListName.add("D:/test/log1");
		fileListName.add("D:/test/log2");
		fileListName.add("D:/test/log3");
	}
}
