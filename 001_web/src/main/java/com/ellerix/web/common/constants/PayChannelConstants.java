package com.ellerix.web.common.constants;

// 缴费地点：1-出口  2-在线 3-自助 4-收费站微信缴费 5-第三方 9-当面付
public interface PayChannelConstants {

    Integer PARKING_EXIT = 1;
    Integer ONLINE = 2;
    Integer SELF_HELP = 3;
    Integer TOLL_STATION = 4;
    Integer THIRD_PARTY = 5;
    Integer YGT = 6;
    Integer MP_PAY = 9;
    Integer ROBOT_PAY = 8;

}
