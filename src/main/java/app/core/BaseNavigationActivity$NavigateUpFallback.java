/*
 * Fallback for app-bar up navigation: invoke always returns FALSE, so an up press the controller
 * cannot handle counts as unhandled.
 */
package app.core;

public final class BaseNavigationActivity$NavigateUpFallback extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
   public static final BaseNavigationActivity$NavigateUpFallback INSTANCE = new BaseNavigationActivity$NavigateUpFallback();

   public BaseNavigationActivity$NavigateUpFallback() {
      super(0);
   }

   @Override
   public Object invoke() {
      return Boolean.FALSE;
   }
}
