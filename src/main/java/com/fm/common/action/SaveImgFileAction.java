/*
 * Decodes Base64 file contents from data fields and writes each to disk under a configured base
 * directory. Files are stored at a path derived from the MD5 of the encoded text. Field names and
 * output names are parallel lists split on the inherited separator. Each output field receives the
 * file's path relative to the base directory. A shared MD5 digest, guarded by a lock, turns the
 * content into nested two-character directories.
 */
package com.fm.common.action;

import com.tellelio.cache.action.AbstractCacheAction;
import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * @Description: 保存文件
 * 
 */
@Component
public class SaveImgFileAction extends AbstractCacheAction {

	/**
	 * Base directory for stored files. It falls back to the given default when the property is
	 * unset, and getPath adds a trailing "/" if needed.
	 */
	@Value("${SENSITIVE_PATH:/data/documents/sensitive/}")
	private String path;
	//base64编码器
	private final Base64 base64 = new Base64();
	/**
	 * Shared by every call, which takes its lock; if lookup fails it stays null and later hashing
	 * throws.
	 */
	private static MessageDigest md5;
	static{
		try
        {
            // MD5 is a standard JDK algorithm name, so the lookup is expected to succeed. The
            // catch only logs.
            md5 = MessageDigest.getInstance("MD5");
        }catch(Exception exception)
        {
        	Trace.log("ACTION", 3, "初始化md5失败！", exception);
        }
	}

	/**
	 * <p>输入字段:fieldName,fileType,outputField
	 * 
	 */
	@Override
	public int execute(BlogicContext blogicContext, DataMap confMap)
			throws BaseException {
		
		DataMap dataMap = (DataMap) blogicContext.getDataMap();
		
		String fieldName = confMap.getElementValue("fieldName");
		String fileType = confMap.getElementValue("fileType");
		String outputField = confMap.getElementValue("outputField");

		if (StringUtils.isEmpty(fieldName) || 
				StringUtils.isEmpty(outputField)) {
			throw new ActionException("000001", "输入或输出字段为空");
		}
		
		// With no configured extension every file gets ".jpg". The value is appended verbatim, so
		// it should include the dot.
		if(StringUtils.isEmpty(fileType))
			fileType = ".jpg"; //默认jpg文件
		
		try {
			String[] fieldNames = fieldName.split(getFieldSeperatorRegex());
			String[] outputFields = outputField.split(getFieldSeperatorRegex());
			// Inputs and outputs are paired by index, so the two lists must have the same length.
			if(fieldNames.length != outputFields.length) {
				throw new ActionException("文件字段与输出字段数量不匹配!");
			}
			for (int i = 0; i < fieldNames.length; i++) {
			    // Blank names and empty field values are skipped. Their output field is not
			    // written.
			    if (!StringUtil.hasText(fieldNames[i])) {
			        continue;
			    }
				String fileValue = dataMap.getElementValue(fieldNames[i]); 
				if(StringUtils.isEmpty(fileValue))
					continue;
				//对文件内容做md5，并分割
				String md5path = Md5StrToPath(fileValue);
				// Example: a hash path "d4/1d/…/7e" with ".jpg" gives fileUrl "d4/1d/…/7e.jpg".
				// This relative path is what lands in the output field.
				String fileUrl = getPathWithoutSeparator(md5path) + fileType;
				
				String filePath = getPath(path) + fileUrl;
				// The directory is everything before the last platform separator, so the hash
				// segments become nested folders under the base path.
				String dirPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
				//判断文件及目录是否存在
				File file = new File(filePath);
				File dir = new File(dirPath);
				
				if(dir.exists())
				{
					Trace.log("CONNECT", 2, "{}目录已存在，覆盖目录", new Object[]{filePath+md5path});
				}
				else
				{
					if(!dir.mkdirs())
					{
						Trace.log("CONNECT", 3, "创建目录{}失败，请检查路径和权限", new Object[]{filePath+md5path});
						// Returns 1 at the first directory that cannot be created. Files and
						// output fields already written for earlier indexes stay in place.
						return 1; //创建目录失败
					}
				}
				
				//保存文件
				saveFile(file,fileValue);
				dataMap.put(outputFields[i], fileUrl);
			}

			return 0;

		} catch (IOException e) {
			Trace.log("CONNECT", 3, "保存文件失败", e);
			// Only I/O failures are translated to code "999996". The count-mismatch
			// ActionException above is thrown as is.
			throw new ActionException("999996", "保存文件失败");
		}
	}
	
	/**
	 * Builds a 32-character lowercase hex MD5 of the string's bytes in the platform charset. It
	 * then inserts File.separator after every two characters except the last pair, giving 16
	 * segments and 15 separators.
	 */
	private String Md5StrToPath(String str)
	{
		byte[] digest;
		// MessageDigest is not thread-safe, and md5 is static, so the digest call is serialized
		// across all instances.
		synchronized (md5) {
			digest = md5.digest(str.getBytes());
		}
        StringBuilder sb = new StringBuilder(40);  
        for(byte b : digest)  
        {  
        	// Bytes below 0x10 would give a single hex digit, so a "0" is prepended. For example,
        	// 0x0a becomes "0a", which keeps every byte at two characters.
        	if (((b & 0xff)>>4) == 0){
        		sb.append("0").append(Integer.toHexString(b & 0xff));
        	}else{
        		sb.append(Integer.toHexString(b & 0xff));
        	}
        }
        String Md5Str = sb.toString();
        sb = new StringBuilder();
        for (int i=0; i<Md5Str.length(); i+=2)
        {
        	if (i == Md5Str.length()-1){
        		sb.append(Md5Str.substring(i, i+1));
        	}else{
        		sb.append(Md5Str.substring(i, i+2));
        	}
	       	// A separator is added only while more than two characters remain. At i=30 of 32
	       	// nothing is appended, so the path never ends in a separator.
	       	if (Md5Str.length() - i > 2)
	       	{
	       		sb.append(File.separator);
	       	}
        }
        return sb.toString();
	}
	
	/**
	 * Creates the file if absent, then writes the Base64-decoded bytes from the start of the file.
	 */
	private void saveFile(File file,String fileValue) throws IOException
    {	
		if(file.exists())
		{
			Trace.log("CONNECT", 2, "{}文件已存在，覆盖文件", new Object[]{file.getAbsolutePath()});
		}
		else
		{
			if(!file.createNewFile())
			{
				Trace.log("CONNECT", 3, "创建文件{}失败，请检查路径和权限", new Object[]{file.getAbsolutePath()});
				throw new IOException("创建[" + file.getAbsolutePath() +"]文件失败，请检查路径和权限");
			}
		}
		
		// Mode "rws" makes each write reach the storage device, content and metadata, before
		// returning. Try-with-resources closes the file even if the write fails.
		try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rws")) {
			randomAccessFile.write(base64.decode(fileValue));
		}
		Trace.log("CONNECT", 1,"保存文件成功");
    }

	//保证路径以/结尾
	public static String getPath(String path)
	{
		// Either "\\" or "/" counts as a trailing separator. When neither is present, "/" is
		// added.
		if (!path.endsWith("\\") && !path.endsWith("/"))
		{
			return path + "/";
		}
		else
		{
			return path;
		}
	}
	
	//保证路径不以/结尾
	public static String getPathWithoutSeparator(String path)
	{
		if (!path.endsWith("\\") && !path.endsWith("/"))
		{
			return path;
		}
		else
		{
			// Exactly one trailing separator character is removed.
			return path.substring(0, path.length()-1);
		}
	}
	
}
