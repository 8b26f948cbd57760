// Stand-in for the host editor SDK (see README).
package ly.img.android.pesdk.ui.utils

import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewUtils {
  fun hideKeyboard(view: View) =
    view.context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(view.windowToken, 0)
}
