/*
 * Shows the ring's title with three action rows and a cancel row. Each action row dismisses the
 * dialog and then calls the matching listener method, if a listener has been set.
 */
package common.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.dddfg.vvgty.RingListResponse
import com.xy.callshow.make.R

/** What to do with a ring: set it as the ringtone, only download it, or open the colour-ring page. */
class RingSetDialog(activity: Activity, data: RingListResponse.Data) : Dialog(activity) {
    interface OnActionListener {
        fun onSetRingtone()
        fun onDownload()
        fun onSetColorRing()
    }

    private var listener: OnActionListener? = null

    init {
        setContentView(R.layout.dialog_ring_set)
        findViewById<TextView>(R.id.tv_ring_name).text = data.title
        // With no listener set, these rows only dismiss the dialog.
        findViewById<View>(R.id.tv_set_ringtone).setOnClickListener { dismiss(); listener?.onSetRingtone() }
        findViewById<View>(R.id.tv_download).setOnClickListener { dismiss(); listener?.onDownload() }
        findViewById<View>(R.id.tv_color_ring).setOnClickListener { dismiss(); listener?.onSetColorRing() }
        // Cancel never reaches the listener.
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    fun setOnActionListener(listener: OnActionListener) {
        this.listener = listener
    }
}
