// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.domain.response;

import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.text.MessageFormat;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ObjectResponse<T> extends Response {
    private T data;

    public ObjectResponse(String code, String msg) {
        super(code, msg);
    }

    public ObjectResponse(String code, String msg, T data) {
        super(code, msg);
        this.data = data;
    }

    public static <T> ObjectResponse<T> success(T data) {
        return new ObjectResponse<>(CodeConstantsEnum.SUCCESS.getCode(), CodeConstantsEnum.SUCCESS.getDesc(), data);
    }

    public static <T> ObjectResponse<T> failed(CodeConstantsEnum e) {
        return new ObjectResponse<>(e.getCode(), e.getDesc());
    }

    public static <T> ObjectResponse<T> failed(String code, String msg) {
        return new ObjectResponse<>(code, msg);
    }

    /** Message of the code, its {0}, {1}... placeholders filled with args. */
    public static <T> ObjectResponse<T> failed(String code, Object[] args) {
        String name = CodeConstants.getName(code);
        return new ObjectResponse<>(code, name == null || args == null ? name : MessageFormat.format(name, args));
    }
}
