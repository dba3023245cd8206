package com.dorsatix.albaranesplus.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Componente Button autosensible: Al presionar lo reemplazará por un fondo resaltado
 * y aplicará un filtro oscuro a la imagen de fondo
 * El mismo efecto pero esta vez con atenuación cuando se desactive el componente
 */
public class SAutoBgButton extends Button {
  public SAutoBgButton(Context context) {
      super(context);
  }

  public SAutoBgButton(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public SAutoBgButton(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
  }
  
  @Override
  public void setBackgroundDrawable(Drawable d) { // Replace background drawable with a new SAutoBgButtonBackgroundDrawable
      super.setBackgroundDrawable(new SAutoBgButtonBackgroundDrawable(d));
  }
  
  protected class SAutoBgButtonBackgroundDrawable extends LayerDrawable {
    // Light gray as a filter color:
    protected ColorFilter _pressedFilter = new LightingColorFilter(Color.LTGRAY, 1);
    // Alpha (from 0-255) for the disabled state:
    protected int _disabledAlpha = 100;

    public SAutoBgButtonBackgroundDrawable(Drawable d) {
      super(new Drawable[] { d });
    }

    @Override
    protected boolean onStateChange(int[] states) {
      boolean enabled = false;
      boolean pressed = false;

      for (int state : states)
        if (state == android.R.attr.state_enabled)
          enabled = true;
        else if (state == android.R.attr.state_pressed)
          pressed = true;
 
      mutate();
      if (enabled && pressed)
        setColorFilter(_pressedFilter);
      else if (!enabled) {
        setColorFilter(null);
        setAlpha(_disabledAlpha);
      } else {
        setColorFilter(null);
        setAlpha(255);
      }

      invalidateSelf();

      return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
          return true;
      }
  }
}
