/*
 * Serves H5 pages and a few operational endpoints. Two handlers map a path filename to a template
 * under zfbparking or invoice, but only after checking it against a fixed whitelist; the
 * zfbparking handler first fills the model with fixed domain objects that those templates read.
 * Other endpoints pass requests to AliLinkVisualService for a device push URL or a frame-rate
 * change. One publishes a timestamped message on a Redis channel, and another pushes the sentinel
 * initial configuration to a ZooKeeper host taken from configuration. The fields are injected
 * collaborators and immutable sets, so requests share no mutable state.
 */
package com.ellerix.web.controller.h5;

import com.ellerix.api.AliLinkVisualService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.web.domain.EnterVo;
import com.ellerix.web.domain.QueryOrderFeeDto;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.domain.dto.TemplateInfoDto;
import com.ellerix.web.service.sentinel.ZookeeperConfigSender;

import java.util.Date;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * index test
 */
@Controller
@Component
public class IndexController {

   private static final Logger log = LoggerFactory.getLogger(IndexController.class);

   /**
    * templates下zfbparking、invoice中的页面
    */
   private static final Set<String> ZFBPARKING_PAGES = Set.of("error", "zfbparking");
   /**
    * These whitelists bound the view names that a path variable can reach. Any other name is
    * rejected before a template is resolved.
    */
   private static final Set<String> INVOICE_PAGES = Set.of("card_success", "invoice_down", "invoice_info", "invoice_info_sub", "invoice_ret", "pay_info");

   @Value("${dubbo.zookeeper.address}")
   private String zkAddress;

   @Autowired
   private ZookeeperConfigSender zookeeperConfigSender;

   @Autowired
   private AliLinkVisualService aliLinkVisualService;

   /**
    * Used only to publish on a Redis pub/sub channel in testWS.
    */
   @Autowired
   private RedisTemplate stringRedisTemplate;


	/**
	 * Builds the whole model before validating the filename, so every zfbparking page gets the
	 * same fixed attributes. For example, /index/error renders zfbparking/error, while
	 * /index/other throws ResponseBodyException with code "404".
	 */
	@RequestMapping(value = { "/index/{filename}" })
    public String index(Model model,@PathVariable String filename, HttpServletRequest request) {

        QueryOrderFeeDto queryOrderFeeDto=new QueryOrderFeeDto();
        queryOrderFeeDto.setExit("0111");
        queryOrderFeeDto.setPayWay(3);
        // The model keeps a reference to this object, so the plate number and park code set after
        // this line still reach the view.
        model.addAttribute("queryOrderFeeDto",queryOrderFeeDto);

        queryOrderFeeDto.setPlateNum("123反对");
        queryOrderFeeDto.setParkCode("P002");

        QueryOrderFeeVo queryOrderFeeVo=new QueryOrderFeeVo();
        queryOrderFeeVo.setPayTime(new Date());
        queryOrderFeeVo.setTotalAmount("10");
        queryOrderFeeVo.setOrderNum("10");
        queryOrderFeeVo.setPaidAmount("10");
        queryOrderFeeVo.setDiscountPrice("8");
        queryOrderFeeVo.setUnpayPrice("6");
        queryOrderFeeVo.setEnterTime(new Date());
        queryOrderFeeVo.setQueryTime(new Date());
        queryOrderFeeVo.setParkTime("90分钟");
        queryOrderFeeVo.setStatus(2);

        model.addAttribute("msg","12323");
        model.addAttribute("queryOrderFeeVo",queryOrderFeeVo);

        model.addAttribute("timeoutTime",new Date());
        model.addAttribute("phone","13800000000");

        EnterVo enterVo=new EnterVo();
        enterVo.setParkName("xixixixi");
        enterVo.setPlateNum("京A123456");
        model.addAttribute("enterVo",enterVo);

        TemplateInfoDto templateInfoDto=new TemplateInfoDto();
        model.addAttribute("templateInfo",templateInfoDto);

        model.addAttribute("disNo","1111");
        model.addAttribute("plateNum","京A123456");
        model.addAttribute("typeName","1111");
        model.addAttribute("typeName","1111");
        model.addAttribute("amount","5");

        model.addAttribute("unit","元");
        model.addAttribute("unit","元");

        model.addAttribute("isInvoice",true);


        model.addAttribute("tradeNo","111111111");


        Park park=new Park();
        park.setParkCode("1");
        park.setParkName("2");
        model.addAttribute("park",park);

        model.addAttribute("userId", "1212");

        // The lookup is exact and case-sensitive, so "Error" is rejected.
        if (!ZFBPARKING_PAGES.contains(filename)) {
            throw new ResponseBodyException("404", "页面不存在");
        }
        return "zfbparking/"+filename;
    }
	
	/**
	 * Overloads the name index with a different signature. It adds no model data. For example,
	 * /enterexit/invoice_info resolves to invoice/invoice_info, and a name outside INVOICE_PAGES
	 * throws the same "404" exception.
	 */
	@GetMapping("/enterexit/{filename}")
	public String index(@PathVariable String filename) {
		if (!INVOICE_PAGES.contains(filename)) {
			throw new ResponseBodyException("404", "页面不存在");
		}
		return "invoice/"+filename;
	}
	
	@GetMapping("/lv/living")
	public String lvtest(String deviceNo,Model model) {
		 // deviceNo is bound from an optional query parameter, so it may be null here. The view
		 // receives whatever the response data holds as rtmpPath.
		 ObjectResponse<String> response = aliLinkVisualService.getPushUrl(deviceNo);
 		 model.addAttribute("rtmpPath", response.getData());
		return "lv_test";
	}

	/**
	 * Both parameters are required, so Spring rejects a request that lacks either one before the
	 * service is called. The service response is returned unchanged as the body.
	 */
	@RequestMapping(value = "/lv/fps",method = RequestMethod.GET)
	@ResponseBody
	public ObjectResponse setFps(@RequestParam("deviceNo") String deviceNo,@RequestParam("type")Integer type){
		return aliLinkVisualService.setFps(deviceNo,type);
	}
	
	@GetMapping("/")
	@ResponseBody
	public String ok() {
		return "hello web";
	}

	@GetMapping("/testWS")
	@ResponseBody
	public String testWS() {
		// Publishes the arrow prefix plus the current epoch milliseconds on the parkToWebscoket
		// channel, so each call produces a distinct message for subscribers.
		stringRedisTemplate.convertAndSend("parkToWebscoket","===================>"+System.currentTimeMillis());
		return "hello web";
	}
	
	@GetMapping("/initSentinelConfig")
	@ResponseBody
	public String initSentinelConfig() {
		String remoteAddress=zkAddress.replace("zookeeper://", "");
		if(remoteAddress.indexOf("?")>-1){
			remoteAddress=remoteAddress.substring(0, remoteAddress.indexOf("?"));
		}
		log.info("准备推送sentinel初始化配置内容, zk地址[{}]",remoteAddress);
		zookeeperConfigSender.send(remoteAddress);
		return "success";
	}

}
