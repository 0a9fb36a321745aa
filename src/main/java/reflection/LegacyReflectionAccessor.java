/*
 * Grants access to a reflected member by calling setAccessible(true) on it directly.
 */
package reflection;

import java.lang.reflect.AccessibleObject;

public final class LegacyReflectionAccessor extends ReflectionAccessor {
	public LegacyReflectionAccessor() {
	}

	@Override
	public void makeAccessible(AccessibleObject ao) {
		ao.setAccessible(true);
	}
}
