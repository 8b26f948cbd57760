// Stand-in for the host editor SDK (see README).
package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import kotlin.reflect.KClass
import ly.img.android.pesdk.ui.activity.ImgLyActivity

class StateHandler {
  private val models = HashMap<Class<*>, Any>()

  fun <T : Any> getSettingsModel(type: Class<T>): T = type.cast(models.getOrPut(type) { type.newInstance() })

  operator fun <T : Any> get(type: KClass<T>) = getSettingsModel(type.java)

  class StateHandlerNotFoundException : Exception()

  companion object {
    fun findInViewContext(context: Context?) = (context as? ImgLyActivity)?.stateHandler ?: throw StateHandlerNotFoundException()
  }
}
