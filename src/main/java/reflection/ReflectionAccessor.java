/*
 * Holds one shared accessor chosen at class initialization. LoadingFooter.sdkInt below 9 (for
 * example, 8) selects LegacyReflectionAccessor; any other value selects ModernReflectionAccessor.
 */
package reflection;

import java.lang.reflect.AccessibleObject;

import util.LoadingFooter;

public abstract class ReflectionAccessor {
	public static final ReflectionAccessor accessor;

	public abstract void makeAccessible(AccessibleObject accessibleObject);

	static {
		accessor = LoadingFooter.sdkInt < 9 ? new LegacyReflectionAccessor() : new ModernReflectionAccessor();
	}
}
