/*
 * Holds the status of an operation as a numeric code, an optional remark and an object code, and
 * turns the code into text shown to the user. Known codes map to fixed messages. Any other code
 * falls back to the remark, or to a generic network-failure message when there is no remark.
 */
package com.ixrevex.entities;

import java.io.Serializable;

public class ZheStatus implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Selects the message in getErrorMessage. Not only failures: 200 maps to the success message.
	 */
	private int errStatus;
	/**
	 * Only read in getErrorMessage's default branch, for codes the switch does not list.
	 */
	private String errRemark;
	private int objCode;
	
	public int getErrStatus() {
		return errStatus;
	}

	public void setErrStatus(int errStatus) {
		this.errStatus = errStatus;
	}

	public String getErrRemark() {
		return errRemark;
	}

	public void setErrRemark(String errRemark) {
		this.errRemark = errRemark;
	}

	public int getObjCode() {
		return objCode;
	}

	public void setObjCode(int objCode) {
		this.objCode = objCode;
	}

	/**
	 * Does not read objCode. The listed codes are 1 to 33, 50, 100, 101, 200 and 501 to 503; the
	 * rest go to the default branch.
	 */
	public String getErrorMessage()
	{
		String message;
		switch (errStatus) {
		case 1: message = "来源错误。";
			break;
		case 2: message = "请先登录。";
			break;
		case 3: message = "余额不足，请充值。";
			break;
		case 4: message = "需提示用户订阅信息。";
			break;
		case 5: message = "订阅失败。";
			break;
		case 6: message = "余额不足。";
			break;
		case 7: message = "密码不正确";
			break;
		case 8: message = "用户不存在。";
			break;
		case 9: message = "手机号已被注册！";
			break;
		case 10: message = "安装码错误。";
			break;
		case 11: message = "章节不存在。";
			break;
		case 12: message = "用户被停用。";
			break;
		case 13: message = "验证码发送失败。";
			break;
		case 14: message = "验证码错误。";
			break;
		case 15: message = "该验证码已过期，请重新获取验证码。";
			break;
		case 16: message = "用户已绑定手机号，不能重复绑定。";
			break;
		case 17: message = "手机号码格式错误。";
			break;
		case 18: message = "无支付类型";
			break;
		case 19: message = "您已被禁言";
			break;
		case 20: message = "您已赞过";
			break;
		case 21: message = "邮箱重复";
			break;
		case 22: message = "邮箱格式错误";
			break;
		case 23: message = "用户名格式错误";
			break;
		case 24: message = "密码格式错误";
			break;
		case 25: message = "书签已存在";
			break;
		case 26: message = "密码错误";
			break;
		case 27: message = "手机号码已绑定";
			break;
		case 28: message = "帐号已被绑定";
			break;
		case 29: message = "用户被禁止访问";
			break;
		case 30: message = "已签到";
			break;
		case 31: message = "无权签到";
			break;
		case 32: message = "短信校验码错误";
			break;
		case 33: message = "暂不能发表反馈";
			break;
		case 50: message = "数据库错误";
			break;
		case 100: message = "未知错误";
			break;
		case 101: message = "无数据";
			break;
		case 200: message = "操作成功。";
			break;
		case 501:message = "后续无已购章节可进行下载";
			break;
		case 502: message = "访问网络失败";
			break;
		case 503: message = "限时免费的vip章无法下载";
			break;
		default:
				// For example, code 34 with remark "x" returns "x". Code 34 with a null or ""
				// remark returns the fallback text.
				if(errRemark == null || errRemark.equals("")){
					message = "访问网络失败，请检查设置或重试";
				}else {
					message = errRemark;
				}
			break;
		}
		return message;
	}
}
