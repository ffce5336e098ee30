package com.ellerix.web.bean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

/**
 * Builder, both constructors and accessors come from Lombok; the no-arg constructor keeps it
 * usable for serialization frameworks.
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Data
public class DocInfo implements Serializable {
    private String serviceId;
    private String ip;
    private String port;
    private String docJson;
}
