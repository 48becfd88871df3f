// Stands in for RongCloud's IM SDK (IMLib io.rong.imlib.MessageTag): names a message type and says
// whether clients keep it (ISPERSISTED) and count it as unread (ISCOUNTED); STATUS messages are not
// kept for users who are offline. The default, NONE, is delivered but neither kept nor counted.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {

    int NONE = 0;
    int ISPERSISTED = 1;
    int ISCOUNTED = 3;
    int STATUS = 16;

    String value();

    int flag() default NONE;
}
