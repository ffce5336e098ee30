/*
 * Starts the Spring Boot application and scans all of com.ellerix rather than only
 * com.ellerix.web, so beans in sibling packages are picked up too.
 */
package com.ellerix.web;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.ellerix")
public class WebApplication {

    public static void main(String[] args) {
        SpringApplication.run(WebApplication.class, args);
    }
}
