package com.ellerix.web.common.constants;

public interface PayChannelConstants {
	Integer PARKING_EXIT = 1;//停车场车场下载
	Integer ONLINE = 2;//线上支付
	Integer SELF_HELP = 3;//缴费机
	Integer TOLL_STATION = 4;//收费室
	Integer THIRD_PARTY = 5;//第三方推送
	Integer YGT = 6;//缴费亭
	Integer MP_PAY = 9;//微信公众号内支付
	Integer ZFB_PAY = 11;//支付宝生活号内支付
	Integer ROBOT_PAY = 8;//泊链管家
}
