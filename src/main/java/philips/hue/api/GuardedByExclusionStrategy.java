package philips.hue.api;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Exclusion Strategy which prevents Gson from serializing fields marked
 * with GuardedBy Annotation
 */
public class GuardedByExclusionStrategy implements ExclusionStrategy {
    /**
     * Only fields annotated with GuardedBy match.
     */
    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getAnnotation(GuardedBy.class) != null;
    }

    /**
     * Never matches a whole class.
     */
    @Override
    public boolean shouldSkipClass(Class<?> aClass) {
        return false;
    }
}
