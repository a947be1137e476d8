package com.tellelio.hdyh.fastdfs.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 文件服务配置
 */
public class Config {

	/** The charset that text file contents are encoded with. */
	public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
}
