/*
 * Adapts a no-argument function to AppBarConfiguration's up listener, unboxing its result as the
 * answer; a non-Boolean result throws ClassCastException.
 */
package app.core;

import androidx.navigation.ui.AppBarConfiguration;

public final class NavigateUpListener implements AppBarConfiguration.OnNavigateUpListener {
   public final kotlin.jvm.functions.Function0 function;

   public NavigateUpListener(kotlin.jvm.functions.Function0 function) {
      this.function = function;
   }

   @Override
   public final boolean onNavigateUp() {
      Object result = this.function.invoke();
      return (Boolean)result;
   }
}
