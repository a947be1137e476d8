/*
 * Holds shared string keys for reading and writing fields such as response code and message,
 * serial numbers, channel and merchant numbers, file entries and error details in data maps, plus
 * fragments for building SQL update statements.
 */
package com.fm.common.base;

/**
 * SQL_SET and SQL_WHERE carry spaces on both sides so they can be concatenated between table,
 * column and condition text, while SQL_UPDATE has none and needs a space added after it.
 */
public class Constants {

	// 响应信息字段
	public static final String RSP_MSG = "rsp_msg";
	// 响应码字段
	public static final String RSP_CODE = "rsp_code";
	// 服务响应流水
	public static final String SERVER_SERIAL_NO = "server_serial_no";
	// 服务响应日期
	public static final String SERVER_TRANS_DATE = "server_trans_date";
	// 服务响应时间
	public static final String SERVER_TRANS_TIME = "server_trans_time";
	// 渠道编号
	public static final String CHANNEL_NO = "channel_no";
	// 商户编号
	public static final String MERCHANT_NO = "merchant_no";
	// 客户流水号
	public static final String CLIENT_SERIAL_NO = "client_serial_no";
	// 报文头
	public static final String HEAD = "head";
	// 异常信息
	public static final String ERROR_MSG = "errorMsg";
	// 异常码
	public static final String ERROR_CODE = "errorCode";
	// update sql
	public static final String SQL_UPDATE = "update";
	// update set sql
	public static final String SQL_SET = " set ";
	// update where sql
	public static final String SQL_WHERE = " where ";
	
	// 文件名字段
	public static final String FILE_NAME = "fileName";
	//文件内容字段
	public static final String FILE_VALUE ="fileValue";
	// 文件列表名字段
	public static final String FILE_LIST_NAME = "fileList";
	// 文件路径
	public static final String FILE_PATH = "filePath";
	// 文件url
	public static final String FILE_URL = "fileUrl";
	
	// BLOGIC编号
	public static final String BLOGIC_ID = "blogicId";
	// 交易码
	public static final String TRANS_CODE = "transCode";
	

	// 工作单扩展字段存放对象名称
	public static final String COMMON_FLOW_EXTEND_FIELD = "common_flow_extend_field_map";
}
