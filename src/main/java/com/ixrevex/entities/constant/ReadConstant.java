package com.ixrevex.entities.constant;

/**
 * 
 * 阅读器常量
 */

public interface ReadConstant {
	
	//支付类型－支付宝
	int TYPE_ZHIFUBAO = 1;
	
	//支付类型－微信
	int TYPE_WEIXIN = 2;
	
	//支付类型－现在微信 - 支付凭证
	int TYPE_XIANZAIWEIXIN = 4;
	
}
