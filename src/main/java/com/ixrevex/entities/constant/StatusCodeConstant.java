package com.ixrevex.entities.constant;

/**
 * 操作返回code常量
 */
public interface StatusCodeConstant {
	//收藏状态－来源错误。
	int CODE_1 = 1;
	
	//收藏状态－请先登录。
	int CODE_2 = 2;
	
	//长充最低余额不足
	int CODE_3 = 3;
	
	//需提示用户订阅信息。
	int CODE_4 = 4;
	
	//订阅失败。
	int CODE_5 = 5;
	
	//余额不足。
	int CODE_6 = 6;
	
	//密码不正确。
	int CODE_7 = 7;
	
	//用户不存在。
	int CODE_8 = 8;
	
	//手机号已被注册！
	int CODE_9 = 9;
	

	//安装码错误。
	int CODE_10 = 10;
	
	
	//章节不存在。
	int CODE_11 = 11;
	
	//用户被停用。
	int CODE_12 = 12;
	
	//验证码发送失败。
	int CODE_13 = 13;
	
	//验证码错误
	int CODE_14 = 14;
	
	//该验证码已过期，请重新获取验证码。
	int CODE_15 = 15;
	
	//用户已绑定手机号，不能重复绑定
	int CODE_16 = 16;
	
	//手机号码格式错误
	int CODE_17 = 17;
	
	//您已被禁言
	int CODE_19 = 19;
	
	//您已赞过
	int CODE_20 = 20;
	
	//操作成功。
	int CODE_SUCCESS = 200;
	
	//数据库错误
	int CODE_50 = 50;
	
	//手机号码已绑定
	int CODE_27 = 27;
	
	//暂不能发表反馈
	int CODE_33 = 33;
	
	//未知错误
	int CODE_UNKNOWN = 100;
	
	//无数据
	int CODE_101 = 101;
	
	//访问网络失败
	int NETWORK_ERROR = 502;
	
	//后续无已购章节可进行下载
	int DOWN_ERROR_VIP = 501;
	
	//限时免费的vip章无法下载
	int DOWN_ERROR_FREEBOOK = 503;
	
	// 预订书籍 - 批量预订:余额不足，跳转到充值页面
	int BATCHBOOKING_NOENOUGHCHAPTER = 35;// 余额不足
	int CODE_PARAMERROR = 34;	//参数错误
	int CODE_BOOKED = 36;		//该书已预订过
	/**
	 * Login request and result codes live here next to the server status codes. The request code's
	 * value 101 is shared with CODE_101 (no data); these codes are compared by value, so a request
	 * code and a status code can be mistaken for each other.
	 */
	int LOGIN_REQUEST_CODE = 101;
	int LOGIN_RESULT_CODE = 102;
}
