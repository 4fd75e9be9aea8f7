package com.briteria.interviewer

import android.app.Application
import android.content.Context
import android.graphics.PointF
import com.facebook.drawee.backends.pipeline.Fresco

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // SimpleDraweeView needs Fresco before any layout with it is inflated.
        Fresco.initialize(this)
    }

    companion object {
        /** The application context, set in onCreate. */
        var context: Context? = null
            private set

        /** The last point touched on the camera preview, refocused on later. */
        var focusPoint: PointF? = null

        fun globalContext(): Context? = context

        fun updateFocusPoint(point: PointF) {
            focusPoint = point
        }
    }
}
