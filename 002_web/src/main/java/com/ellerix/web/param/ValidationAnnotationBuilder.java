/*
 * Converts an annotation instance of type T into a ValidationAnnotationDefinition.
 */
package com.ellerix.web.param;

import java.lang.annotation.Annotation;

public interface ValidationAnnotationBuilder<T extends Annotation> {

    ValidationAnnotationDefinition build(T annotationObject);

}
