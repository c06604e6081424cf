package com.elretia.jinan.bean;

/**
 * 服务器返回的统一数据格式
 * 
 */
public class ResultMessage {
	/** 状态 */
	public String status;
	/** 信息描述 */
	public String info;
	/** 返回数据 */
	public Object data;
}
