/*
 * Mutable error value pairing a sub-code with a sub-message; Lombok's @Data generates setters,
 * equals, hashCode and toString around the hand-written getters.
 */
package com.ellerix.web.message;

import lombok.Data;

@Data
public class ServiceErrorImpl implements ServiceError {
    private String sub_code;
	private String sub_msg;
    
    /**
     * The no-argument form leaves both fields null until the generated setters fill them.
     */
    public ServiceErrorImpl() {
    }

    public ServiceErrorImpl(String sub_code, String sub_msg) {
        this.sub_code = sub_code;
        this.sub_msg = sub_msg;
    }

    @Override
    public String getSub_code() {
        return this.sub_code;
    }

    @Override
    public String getSub_msg() {
        return this.sub_msg;
    }

}
