// Stand-in for the support library's @RestrictTo with its element under the obfuscated name a
// (it shadows the served annotation for compilation).
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.ANNOTATION_TYPE, ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR,
		ElementType.FIELD, ElementType.PACKAGE})
public @interface RestrictTo {
	Scope[] a();

	enum Scope {
		LIBRARY_GROUP
	}
}
