/*
 * Answers GET /test with the fixed string "ok", so callers can confirm the web layer responds.
 */
package com.ellerix.web;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {

    @GetMapping("/test")
    public String test() {
        return "ok";
    }
}
