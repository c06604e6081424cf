package com.elretia.jinan.net;

public interface UrlAction {
	String uploads_url="uploads";//上传
	
	String details_url="details";//更改
	/**
	 * 忘记密码
	 */
	String help_url="ss";
	
	String itemlist_url="itemlist";//目录

	String addagenda_url = "addagenda";//添加行程

	String editagenda_url = "editagenda";//编辑行程

	String agendadetail_url = "agendadetail";//行程详情

	String onekey_url="onekey";//一键签到

	String agendalists_url="agendalists";//行程列表

	String register_url="reg";//注册

	String getCode_url="getcode";//获取验证码

	String login_url="login";//登录

	String linfo_url="linfo";//个人信息
	
	String lingyu_url="lingyu";//领域

	String savepword_url="savepword";//重置密码

	String modify_information_url = "editinfo";//修改个人信息
	
	String getpword_url="getpword";//修改密码
	
	String getPword="getpword";//重置密码
	
	String ljifen_url="ljifen";//积分
	
	String password_Modify="savepword_url";//重置密码
	
    String feedback_url="feedback";//反馈
}
