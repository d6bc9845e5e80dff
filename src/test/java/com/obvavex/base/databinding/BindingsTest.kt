/*
 * Finds every generated ViewBinding class in two packages by listing class-path directories. It
 * then inflates each one in a live activity context and collects any failures, so a layout that no
 * longer matches its binding fails the test.
 */
package com.obvavex.base.databinding

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.obvavex.base.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.InvocationTargetException

/** Every generated binding inflates its layout and finds each view it requires. */
@RunWith(RobolectricTestRunner::class)
class BindingsTest {

    private fun bindings(pkg: String): List<Class<*>> {
        // File(URI) needs a directory URI, so this scan works only when the package is on disk,
        // not inside a jar.
        val dirs = javaClass.classLoader!!.getResources(pkg.replace('.', '/')).toList().map { File(it.toURI()) }
        // distinct drops names listed by more than one class-path root for the same package.
        return dirs.flatMap { it.list()!!.toList() }.filter { it.endsWith("Binding.class") }.distinct()
            .map { Class.forName("$pkg.${it.removeSuffix(".class")}") }
    }

    @Test
    fun everyLayoutInflatesThroughItsBinding() {
        // An activity started with a blank page supplies a themed context for inflation.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("url", "about:blank"))
            .setup().get()
        val inflater = LayoutInflater.from(activity)
        val base = bindings("com.obvavex.base.databinding")
        val main = bindings("com.obvavex.main.databinding")
        // Fixed counts, so adding or removing a layout in either package requires changing these
        // numbers.
        assertEquals(42, base.size)
        assertEquals(2, main.size)
        val failures = (base + main).mapNotNull { cls ->
            try {
                // merge 布局只有 inflate(inflater, parent)
                val binding = cls.methods.firstOrNull { it.name == "inflate" && it.parameterCount == 1 }
                    ?.invoke(null, inflater)
                    ?: cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
                        .invoke(null, inflater, FrameLayout(activity))
                (binding as ViewBinding).root
                // A success maps to null, so mapNotNull keeps only failures. Only exceptions
                // thrown inside inflate are caught; a missing method fails the test directly.
                null
            } catch (e: InvocationTargetException) {
                "${cls.simpleName}: ${e.targetException}"
            }
        }
        assertEquals(emptyList<String>(), failures)
    }
}
