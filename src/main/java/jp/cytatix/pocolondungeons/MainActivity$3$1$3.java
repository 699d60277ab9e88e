/*
 * A long-click listener that always reports the long click as consumed.
 */
package jp.cytatix.pocolondungeons;

import android.view.View;

final class MainActivity$3$1$3
  implements View.OnLongClickListener
{
  MainActivity$3$1$3() {}
  
  @Override
  public boolean onLongClick(View view)
  {
    return true;
  }
}
