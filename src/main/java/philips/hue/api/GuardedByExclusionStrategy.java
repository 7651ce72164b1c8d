package philips.hue.api;

import com.a.b.b_2;
import com.a.b.c_2;

/**
 * Exclusion Strategy which prevents Gson from serializing fields marked
 * with GuardedBy Annotation
 */
public class GuardedByExclusionStrategy implements b_2 {
    /**
     * Only fields annotated with GuardedBy match.
     */
    @Override
    public boolean a(c_2 fieldAttributes) {
        return fieldAttributes.a(GuardedBy.class) != null;
    }

    /**
     * Never matches a whole class.
     */
    @Override
    public boolean a(Class<?> aClass) {
        return false;
    }
}
