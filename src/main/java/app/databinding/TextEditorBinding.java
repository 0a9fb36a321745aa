/*
 * Bundles the views of a text editing layout: nine ImageButtons, an AppCompatEditText and two
 * TextViews. The constructor receives fourteen views and keeps thirteen, the root ConstraintLayout
 * included, in public final fields set once, and getRoot returns that root. No listeners or text
 * are set here, so all behaviour comes from the code that reads these fields.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class TextEditorBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageButton buttonAlignCenter;

  @NonNull
  public final ImageButton buttonAlignLeft;

  @NonNull
  public final ImageButton buttonAlignRight;

  @NonNull
  public final ImageButton buttonBold;

  @NonNull
  public final ImageButton buttonColor;

  @NonNull
  public final ImageButton buttonFont;

  @NonNull
  public final ImageButton buttonItalic;

  @NonNull
  public final ImageButton buttonUnderline;

  @NonNull
  public final ImageButton scrollDown;

  @NonNull
  public final AppCompatEditText scrollText;

  @NonNull
  public final TextView charCounter;

  @NonNull
  public final TextView scrollIndicator;

  // The extra button is accepted but not kept.
  public TextEditorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton buttonAlignCenter, @NonNull ImageButton buttonAlignLeft,
      @NonNull ImageButton buttonAlignRight, @NonNull ImageButton buttonBold,
      @NonNull ImageButton buttonColor, @NonNull ImageButton buttonFont,
      @NonNull ImageButton buttonItalic, @NonNull ImageButton buttonUnderline,
      @NonNull ImageButton scrollDown, @NonNull ImageButton button,
      @NonNull AppCompatEditText scrollText, @NonNull TextView charCounter,
      @NonNull TextView scrollIndicator) {
    this.rootView = rootView;
    // Ten ImageButton parameters arrive in a row, and the dropped one sits tenth, right after
    // scrollDown. Inserting or reordering buttons shifts every later assignment without any
    // compile error.
    this.buttonAlignCenter = buttonAlignCenter;
    this.buttonAlignLeft = buttonAlignLeft;
    this.buttonAlignRight = buttonAlignRight;
    this.buttonBold = buttonBold;
    this.buttonColor = buttonColor;
    this.buttonFont = buttonFont;
    this.buttonItalic = buttonItalic;
    this.buttonUnderline = buttonUnderline;
    this.scrollDown = scrollDown;
    // scrollText is an editable AppCompatEditText. charCounter and scrollIndicator are plain
    // TextViews that this class does not link to it.
    this.scrollText = scrollText;
    this.charCounter = charCounter;
    this.scrollIndicator = scrollIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
