/*
 * Uploads the current merchant user's head image to object storage and points the user's record
 * and cached session at it. The object key is fixed per user, so each upload replaces the previous
 * image under the same name. Steps run in order: store the bytes, save the path through
 * MerchantUserService, rewrite the cached user JSON under the request's token, then reply with the
 * resolved image URL.
 */
package com.ellerix.web.controller.mapp;

import com.google.gson.Gson;
import com.ellerix.api.OssService;
import com.ellerix.cloudcenter.api.MerchantUserService;
import com.ellerix.cloudcenter.api.response.MerchantUserDto;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.controller.BaseController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 商家优惠-上传头像
 **/
@RequestMapping("/discounts")
@RestController
@Api(value = "Server-API", tags = {"商家优惠上传头像"})
public class UploadPhotoController extends BaseController{

    @Autowired
    private OssService ossService;

    @Autowired
    private MerchantUserService merchantUserService;

    private static final String PHOTO_PATH = "mapp/photos/";
    private static final String DEFAULT_TYPE = ".jpg";

    @RequestMapping(value = "/upload-photo")
    @ApiOperation(value = "上传图片")
    public ObjectResponse uploadHeadImage(HttpServletRequest request, @RequestParam(value = "imgFile", required = false) MultipartFile imageFile) {

        MerchantUserDto currentUser = getMerchantCurrentUser(request);
        Integer userId = currentUser.getId();
        // Example: user id 42 gives mapp/photos/42.jpg, whatever format the uploaded file has.
        String fullName = PHOTO_PATH + userId + DEFAULT_TYPE;
        if (imageFile != null) {
            try {
                ossService.uploadFileStream(imageFile.getBytes(), fullName);
                ObjectResponse objectResponse = merchantUserService.modifyPhoto(userId, fullName);
                ResponseUtils.notError(objectResponse);
                currentUser.setImgUrl(fullName);
                // Rewrites the cached user entry under MAPP_TOKEN_PRE plus the request token so
                // later requests on this session see the new image path without logging in again.
                redisTemplate.opsForValue().set("MAPP_TOKEN_PRE:" + request.getHeader("accessToken"), new Gson().toJson(currentUser));
                String imageUrl = ossService.getImageUrl(fullName);
                return ResponseUtils.returnSuccessResponse(imageUrl);
            } catch (Exception e){
                e.printStackTrace();
                return ResponseUtils.returnErrorResponse("500");
            }
        }
        // No imgFile part, which the optional parameter allows, gives error 400.
        return ResponseUtils.returnErrorResponse("400");

    }
}
