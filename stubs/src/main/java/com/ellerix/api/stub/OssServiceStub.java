// Stand-in for the API gateway's object storage: files kept under a local folder (stubs.oss.dir), served by OssFileController
package com.ellerix.api.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriUtils;

import com.ellerix.api.OssService;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Service
public class OssServiceStub implements OssService {

    @Value("${stubs.oss.dir:${java.io.tmpdir}/stubs-oss}")
    private String dir;

    /**
     * The default URL is a path with no host, unlike the full links of a storage service, so a
     * client on another host needs stubs.oss.url set to reach OssFileController.
     */
    @Value("${stubs.oss.url:" + OssFileController.PATH + "}")
    private String url;

    /** The file of a key inside the folder, or null when the key is blank or leaves the folder. */
    public Path file(String key) {
        if (StringUtils.isBlank(key)) {
            return null;
        }
        Path root = Paths.get(dir).toAbsolutePath().normalize();
        Path file = root.resolve(key).normalize();
        return file.startsWith(root) && !file.equals(root) ? file : null;
    }

    @Override
    public ObjectResponse uploadFileStream(byte[] bytes, String key) {
        Path file = file(key);
        if (file == null || bytes == null) {
            return ResultTools.fail("400", "文件名或内容为空");
        }
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, bytes);
            return ResultTools.success(key);
        } catch (IOException e) {
            log.warn("<OSS桩> 保存失败 {}: {}", key, e.getMessage());
            return ResultTools.fail("500", "文件保存失败");
        }
    }

    @Override
    public String getImageUrl(String key) {
        return StringUtils.isBlank(key) ? "" : url + UriUtils.encodePath(key, StandardCharsets.UTF_8);
    }
}
