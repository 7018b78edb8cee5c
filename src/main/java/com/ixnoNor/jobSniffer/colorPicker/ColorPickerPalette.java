/*
 * A TableLayout with no behaviour of its own, offering the code constructor and the XML inflation
 * constructor.
 */
package com.ixnoNor.jobSniffer.colorPicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class ColorPickerPalette extends TableLayout {


  public ColorPickerPalette(Context context) {
    super(context);
  }

  public ColorPickerPalette(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
