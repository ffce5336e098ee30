package com.ellerix.web.param.validation;

import javax.validation.GroupSequence;
import javax.validation.groups.Default;

/**
 * group sequence
 * 
 */
@GroupSequence(Default.class)
public interface ValidationGroupSequence {
}
