// Stand-in for libvlc's VLCVideoLayout: the view a MediaPlayer draws into; here a plain FrameLayout,
// since the stand-in engine draws nothing.
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout

class VLCVideoLayout(context: Context) : FrameLayout(context)
