/*
 * A touch listener that consumes only action 2 (ACTION_MOVE, a drag) and passes every other touch
 * event on to the view.
 */
package jp.cytatix.pocolondungeons;

import android.view.MotionEvent;
import android.view.View;

final class MainActivity$3$1$2
  implements View.OnTouchListener
{
  MainActivity$3$1$2() {}
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    boolean bool = false;
    if (event.getAction() == 2) {
      bool = true;
    }
    return bool;
  }
}
