/*
 * Checks CacheReference's switch between holding its value strongly and weakly, and that the value
 * stays the same object throughout.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CacheReferenceTest {

    @Test
    public void keepsItsValuePinnedUntilWeakened() {
        Object value = new Object();
        CacheReference<Object> reference = new CacheReference<>(value);
        assertTrue(reference.isStrength());
        assertSame(value, reference.get());
        reference.weaken();
        assertFalse(reference.isStrength());
        // value is still held by the local variable, so the weakened referent cannot have been
        // collected before strengthen.
        assertSame(value, reference.strengthen());
        assertTrue(reference.isStrength());
    }
}
