// Stand-in for the object storage's download URLs: serves the files OssServiceStub keeps
package com.ellerix.api.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriUtils;

@RestController
public class OssFileController {

    static final String PATH = "/stubs/oss/";

    @Autowired
    private OssServiceStub ossService;

    @GetMapping(PATH + "**")
    public ResponseEntity<Resource> get(HttpServletRequest request) throws IOException {
        String key = UriUtils.decode(request.getRequestURI().substring(request.getContextPath().length() + PATH.length()), StandardCharsets.UTF_8);
        Path file = ossService.file(key);
        if (file == null || !Files.isRegularFile(file)) {
            return ResponseEntity.notFound().build();
        }
        String type = Files.probeContentType(file);
        return ResponseEntity.ok().contentType(type == null ? MediaType.APPLICATION_OCTET_STREAM : MediaType.parseMediaType(type))
                .body(new FileSystemResource(file));
    }
}
