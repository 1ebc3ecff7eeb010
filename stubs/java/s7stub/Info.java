package s7stub;

// Stands in for the native S7 core: the arguments and results of a core procedure, as
// "<Type> <name>, ... -> <Type> <name>" with ASysType names (Int, Float, String, AImage, Int[], ...),
// which $getProcInfo answers; an argument may be followed by a comment in the tokens of a plugin
// parameter's comment ("Int term /* =50 */": default, category, enums).

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Info {
    String value();
}
