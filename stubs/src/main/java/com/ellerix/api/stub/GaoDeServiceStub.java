// Stand-in for the API gateway's map reverse geocoding: answers the province (and capital city) whose capital is nearest
package com.ellerix.api.stub;

import org.springframework.stereotype.Service;

import com.ellerix.api.GaoDeService;
import com.ellerix.api.response.GaoDeAddressResponse;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;

@Service
public class GaoDeServiceStub implements GaoDeService {

    /** province,city(blank for municipalities),lng,lat of each provincial capital. */
    private static final String[] CAPITALS = ("北京市,,116.41,39.90;天津市,,117.20,39.08;上海市,,121.47,31.23;重庆市,,106.55,29.56;"
            + "河北省,石家庄市,114.51,38.04;山西省,太原市,112.55,37.87;内蒙古自治区,呼和浩特市,111.75,40.84;辽宁省,沈阳市,123.43,41.80;"
            + "吉林省,长春市,125.32,43.82;黑龙江省,哈尔滨市,126.53,45.80;江苏省,南京市,118.80,32.06;浙江省,杭州市,120.16,30.27;"
            + "安徽省,合肥市,117.23,31.82;福建省,福州市,119.30,26.08;江西省,南昌市,115.86,28.68;山东省,济南市,117.12,36.65;"
            + "河南省,郑州市,113.63,34.75;湖北省,武汉市,114.31,30.59;湖南省,长沙市,112.94,28.23;广东省,广州市,113.26,23.13;"
            + "广西壮族自治区,南宁市,108.37,22.82;海南省,海口市,110.20,20.04;四川省,成都市,104.07,30.57;贵州省,贵阳市,106.63,26.65;"
            + "云南省,昆明市,102.83,24.88;西藏自治区,拉萨市,91.13,29.65;陕西省,西安市,108.94,34.34;甘肃省,兰州市,103.83,36.06;"
            + "青海省,西宁市,101.78,36.62;宁夏回族自治区,银川市,106.23,38.49;新疆维吾尔自治区,乌鲁木齐市,87.62,43.83").split(";");

    @Override
    public ObjectResponse<GaoDeAddressResponse> getAddress(String location) {
        double lng;
        double lat;
        try {
            String[] parts = location.split(",");
            lng = Double.parseDouble(parts[0].trim());
            lat = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            return ResultTools.fail("400", "经纬度格式错误");
        }
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String capital : CAPITALS) {
            String[] c = capital.split(",");
            // Real reverse geocoding gives the province that contains the point. This stub instead
            // picks the nearest capital, with longitude scaled by cos(latitude), so points near a
            // border can come back as the neighbouring province: Suzhou (120.62, 31.30) scores
            // about 0.53 to Shanghai against 1.21 to Hangzhou and 2.99 to Nanjing, and so gets
            // Shanghai rather than Jiangsu.
            double dx = (Double.parseDouble(c[2]) - lng) * Math.cos(Math.toRadians(lat));
            double dy = Double.parseDouble(c[3]) - lat;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = c;
            }
        }
        GaoDeAddressResponse response = new GaoDeAddressResponse();
        response.setProvince(nearest[0]);
        response.setCity(nearest[1]);
        return ResultTools.success(response);
    }
}
