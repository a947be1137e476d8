/*
 * Handles file uploads posted to /uploadImg. The request parameter fileId names the multipart part
 * to read; the part is rejected when its original name is empty or its size is zero. FileManage
 * supplies a save path from the original name and the current date as yyyyMMdd, plus a new file
 * name, and then writes the part's stream there. On success the response body is a single-quoted
 * object holding state 0, the escaped new and original names and the date folder; any exception
 * along the way produces state 1 instead. When fileId is absent nothing is written to the
 * response.
 */
package com.tellelio.hdyh.controller;

import com.tellelio.core.exception.ActionException;
import com.tellelio.hdyh.bean.FileBean;
import com.tellelio.hdyh.util.FileManage;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 
 * 文件控制器
 * 
 *
 */
@Controller
public class FileController {
	@Resource(name="fileManage")
	private FileManage fileManage;

	/**
	 * 文件上传
	 * @param request
	 * @param response
	 */
	@RequestMapping(value="/uploadImg")
	public void uploadImg(MultipartHttpServletRequest request,HttpServletResponse response) throws IOException{
		// The encoding is set before any parameter is read so that non-ASCII file names decode as
		// UTF-8.
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out=response.getWriter();
		String fileId=request.getParameter("fileId");
		if(fileId!=null){
			try {
				// If no part has that name, mf is null and the next line throws, which the catch
				// turns into state 1.
				MultipartFile mf = request.getFile(fileId);
				if ("".equals(mf.getOriginalFilename()) || mf.getSize() <= 0) {
					throw new ActionException("上传文件失败，文件为空");
				} else {
					String fileName=mf.getOriginalFilename();
					SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMdd");
					// The date is eight digits, year then month then day, and is later sent back
					// unescaped as datePath.
					String date = simpleFormat.format(new Date());
					String path = fileManage.getSavePath(fileName, date);
					String newFileName = fileManage.getSaveFileName(fileName);
					boolean isSuccess = fileManage.SaveFileFromInputStream(mf.getInputStream(), path, newFileName);
                    if (!isSuccess) {
                        throw new ActionException("上传文件失败，文件保存失败");
                    }
                    // The bean is built only to read the two names back for the reply.
                    FileBean fileBean=new FileBean(fileName, newFileName, path,date, isSuccess);
					// The names come from the client and pass through escapeHtml; the reply uses
					// single quotes, so it is not strict JSON and the client must parse it
					// leniently.
					out.write("{'state':'0','newFileName':'"+escapeHtml(fileBean.getNewFileName())+"','originalFileName':'"+escapeHtml(fileBean.getOriginalFileName())+"','datePath':'"+date+"'}");
				}
			} catch (Exception e) {
				// Every failure, including the two ActionExceptions above, yields the same reply
				// with no message; the cause is only printed to the server's error stream.
				out.write("{'state':'1'}");
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns null for null input; single quotes become &#39; so they cannot end a quoted value.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			// Example: "a'b<c" becomes "a&#39;b&lt;c"; any other character is copied unchanged.
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public FileManage getFileManage() {
		return fileManage;
	}

	public void setFileManage(FileManage fileManage) {
		this.fileManage = fileManage;
	}

}
