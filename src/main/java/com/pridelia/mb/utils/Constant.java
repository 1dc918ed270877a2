package com.pridelia.mb.utils;

/**
 * 常量
 */
public class Constant {

	/** 短信验证码用途：注册 */
	public static final String SMS_DESCR_REGISTERED = "注册";
	/** 短信验证码用途：找回密码 */
	public static final String SMS_DESCR_FINDPASSWORD = "找回密码";
	/** 短信验证码用途：绑定新手机号 */
	public static final String SMS_DESCR_CHANGEMOBILE_NEW = "绑定新手机号";
	/** 短信验证码用途：验证原手机号 */
	public static final String SMS_DESCR_CHANGEMOBILE_OLD = "验证原手机号";

	/** 两次发送验证码的间隔(毫秒) */
	public static final long SMS_SEND_INTERVAL = 60 * 1000;

	/** 一次最多上传的图片数 */
	public static final int UPLOAD_PHOTO_COUNT = 9;

	/** 修改头像后通知侧边栏刷新的广播 */
	public static final String ACTION_SETTINGIMAGHEAD = "com.pridelia.mb.action.SETTINGIMAGHEAD";

	/** 点赞 */
	public static final String approveUrl = "https://saas.example/saas/moble/approveMsg.action";
	/** 分享列表 */
	public static final String getShareUrl = "https://saas.example/saas/moble/getShareList.action";
	/** 一条分享的详情 */
	public static final String GETONESHAREINFOURL = "https://saas.example/saas/moble/getOneShare.action";
	/** 归档分享 */
	public static final String guidangUrl = "https://saas.example/saas/moble/guidangShare.action";
	/** 取消归档 */
	public static final String cancelguidangUlr = "https://saas.example/saas/moble/cancelGuidangShare.action";
	/** 删除分享 */
	public static final String deleteUrl = "https://saas.example/saas/moble/deleteShare.action";
	/** 转发分享 */
	public static final String zhuanfaUrl = "https://saas.example/saas/moble/zhuanfaShare.action";
}
