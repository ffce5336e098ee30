// Stand-in for the partner service of merchant onboarding at payment providers (WeChat, Alipay, YZ)
package com.ellerix.partner.stub;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.partner.api.IMerchantInputService;
import com.ellerix.partner.api.request.BaseApplyBusinessRequest;
import com.ellerix.partner.api.request.wx.ApplyBusinessSubjectRequest;
import com.ellerix.partner.api.request.wx.BizStoreInfo;
import com.ellerix.partner.api.request.wx.IdCardInfo;
import com.ellerix.partner.api.request.wx.WxApplySubmitRequest;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Service
public class MerchantInputServiceStub implements IMerchantInputService {

    private static final List<String> BANKS = List.of("中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行",
            "中国邮政储蓄银行", "招商银行", "兴业银行", "中信银行", "浦发银行", "民生银行", "光大银行", "平安银行", "华夏银行", "广发银行");

    /** Stands for the provider's platform certificate: sensitive fields are encrypted to it. */
    private final KeyPair platformKey;
    /** Saved WeChat forms, by park id. */
    private final Map<Integer, WxApplySubmitRequest> registrations = new ConcurrentHashMap<>();
    /** Submitted applications, by channel:parkId. */
    private final Map<String, Map<String, Object>> applications = new ConcurrentHashMap<>();
    /** Uploaded images' file names, by media id. */
    private final Map<String, String> media = new ConcurrentHashMap<>();

    public MerchantInputServiceStub() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        platformKey = generator.generateKeyPair();
    }

    @Override
    public ObjectResponse getAccountBank(String accountBank) {
        return ResultTools.success(BANKS.stream().filter(b -> StringUtils.isBlank(accountBank) || b.contains(accountBank)).collect(Collectors.toList()));
    }

    /** Branches met in the forms saved so far. */
    @Override
    public ObjectResponse getBankName(String accountBank, String province, String city, String bankName) {
        return ResultTools.success(registrations.values().stream()
                .filter(r -> StringUtils.equals(r.getAccountBank(), accountBank) && StringUtils.isNotBlank(r.getBankName()))
                .filter(r -> StringUtils.isBlank(city) || StringUtils.contains(r.getBankAddressName(), city))
                .map(WxApplySubmitRequest::getBankName)
                .filter(n -> StringUtils.isBlank(bankName) || n.contains(bankName))
                .distinct().collect(Collectors.toList()));
    }

    @Override
    public void saveRegisterWx(WxApplySubmitRequest request) {
        if (request.getParkId() == null) {
            throw new ResponseBodyException("400", "车场编号为空");
        }
        registrations.put(request.getParkId(), request);
    }

    @Override
    public ObjectResponse submitMerchantInput(BaseApplyBusinessRequest request) {
        if (request.getParkId() == null || Stream.of(BaseApplyBusinessRequest.Channel.values()).noneMatch(c -> c.getChannel().equals(request.getChannel()))) {
            return ResultTools.fail("400", "车场编号或进件渠道错误");
        }
        if (request.getData() instanceof ApplyBusinessSubjectRequest) {
            ApplyBusinessSubjectRequest data = (ApplyBusinessSubjectRequest) request.getData();
            IdCardInfo idCard = data.getSubject_info().getIdentity_info().getId_card_info();
            BizStoreInfo store = data.getBusiness_info().getSales_info().getBiz_store_info();
            String unknown = Stream.of(List.of(data.getSubject_info().getBusiness_license_info().getLicense_copy(), idCard.getId_card_copy(),
                    idCard.getId_card_national()), store.getStore_entrance_pic(), store.getIndoor_pic())
                    .flatMap(List::stream).filter(mediaId -> !media.containsKey(mediaId)).findFirst().orElse(null);
            if (unknown != null) {
                return ResultTools.fail("400", "图片未上传: " + unknown);
            }
        }
        Map<String, Object> application = new LinkedHashMap<>();
        application.put("applymentId", UUID.randomUUID().toString().replace("-", ""));
        application.put("channel", request.getChannel());
        application.put("parkId", request.getParkId());
        application.put("state", "AUDITING");
        application.put("data", request.getData());
        applications.put(request.getChannel() + ":" + request.getParkId(), application);
        log.info("<进件桩> 收到进件 {}", application);
        return ResultTools.success(application);
    }

    @Override
    public ObjectResponse searchMerchantInput(BaseApplyBusinessRequest request) {
        Map<String, Object> application = applications.get(request.getChannel() + ":" + request.getParkId());
        return application == null ? ResultTools.fail("404", "未查询到进件记录") : ResultTools.success(application);
    }

    @Override
    public ObjectResponse<String> uploadFile(byte[] bytes, String dir, String fileName) {
        if (bytes == null || bytes.length == 0) {
            return ResultTools.fail("400", "文件为空");
        }
        String mediaId = UUID.nameUUIDFromBytes(bytes).toString().replace("-", "");
        media.put(mediaId, fileName);
        return ResultTools.success(mediaId);
    }

    /** RSA-OAEP to the platform key, base64; empty when there is nothing to encrypt or it fails. */
    @Override
    public String rsaEncryptOAEP(String message) {
        if (message == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, platformKey.getPublic());
            return Base64.getEncoder().encodeToString(cipher.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            log.warn("<进件桩> 加密失败 {}", e.getMessage());
            return "";
        }
    }
}
