/*
 * Serializable holder that pairs a service id, its ip and port with a docJson string; Lombok
 * generates the builder, constructors, accessors, equals and toString.
 */
package com.ellerix.web.bean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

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
