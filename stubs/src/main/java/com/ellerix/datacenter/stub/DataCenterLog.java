// Stand-in for the data center's device link: records every command sent to park devices
package com.ellerix.datacenter.stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Component
public class DataCenterLog {

    /** Commands in the order received, each as {command name, request}. */
    @Getter
    private final List<Object[]> commands = new CopyOnWriteArrayList<>();

    /** Records the command and answers that the device carried it out. */
    public ObjectResponse record(String command, Object request) {
        log.info("<数据中心桩> {} {}", command, request);
        commands.add(new Object[] {command, request});
        return ResultTools.success();
    }
}
