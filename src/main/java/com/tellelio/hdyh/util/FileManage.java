package com.tellelio.hdyh.util;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.tellelio.core.log.Trace;

/**
 * 上传文件保存：按日期分目录，以新文件名保存
 */
@Component("fileManage")
public class FileManage {

	/**
	 * Upload root; each date gets its own folder beneath it.
	 */
	@Value("${UPLOAD_PATH}")
	private String uploadPath;

	/**
	 * The folder for files saved on that date, under the upload root.
	 */
	public String getSavePath(String fileName, String date) {
		// fileName is not used: root /up with date 20240105 gives /up/20240105.
		return new File(uploadPath, date).getPath();
	}

	/**
	 * A new unique name that keeps the extension of fileName.
	 */
	public String getSaveFileName(String fileName) {
		// Only the last dot counts: "a.tar.gz" keeps ".gz", and a name with no dot gets no
		// extension.
		int dot = fileName.lastIndexOf('.');
		return UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : fileName.substring(dot));
	}

	/**
	 * Writes the stream to path/fileName, making the folder; false when it could not.
	 */
	public boolean SaveFileFromInputStream(InputStream in, String path, String fileName) {
		try {
			File dir = new File(path);
			// The result is not checked; if the folder is missing, Files.copy fails and false is
			// returned.
			dir.mkdirs();
			// Files.copy fails if the target already exists.
			Files.copy(in, new File(dir, fileName).toPath());
			return true;
		} catch (Exception e) {
			Trace.log("MVC", 3, "保存文件失败", e);
			return false;
		} finally {
			try {
				// The stream is closed on every path, so the caller must not reuse it.
				in.close();
			} catch (Exception e) {
				Trace.log("MVC", 3, "关闭文件流报错:", e);
			}
		}
	}
}
