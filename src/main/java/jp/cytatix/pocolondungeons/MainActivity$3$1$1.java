/*
 * A touch listener that never consumes touch events, so the view always handles them itself.
 */
package jp.cytatix.pocolondungeons;

import android.view.MotionEvent;
import android.view.View;

final class MainActivity$3$1$1
  implements View.OnTouchListener
{
  MainActivity$3$1$1() {}
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    return false;
  }
}
