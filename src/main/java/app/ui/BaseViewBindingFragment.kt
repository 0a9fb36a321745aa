/*
 * Gives fragments a shared base that shows a subclass-supplied view binding and wires its close
 * button to the hosting activity's toggleTab. The player and media item are read from the host
 * activity on each call and are null under any other host. The edit view model is scoped to the
 * activity, so every fragment there shares one instance.
 */
package app.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.edit.EditActivity
import com.zalvatro.mediaeditor.viewmodel.EditViewModel
import com.google.android.material.slider.RangeSlider
import com.dalvenor.huangwei.gifviewerfree.R
import media.MediaItem2
import player.BasePlayer

abstract class BaseViewBindingFragment : Fragment() {

    /**
     * Created on first access, which needs the fragment attached; before that requireActivity
     * throws.
     */
    val editViewModel by lazy {
        ViewModelProvider(requireActivity()).get(EditViewModel::class.java)
    }

    fun getPlayer(): BasePlayer? = (activity as? EditActivity)?.listener

    fun getItem(): MediaItem2? = (activity as? EditActivity)?.item

    abstract fun inflateViewBinding(inflater: LayoutInflater): ViewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflateViewBinding(inflater).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every subclass layout must contain a view with id btnClose, or the !! throws; a click
        // passes this fragment's id with false, and the cast throws under another host.
        view.findViewById<View>(R.id.btnClose)!!.setOnClickListener {
            (activity as EditActivity).toggleTab(id, false)
        }
    }

    open fun onVisibilityChanged(visible: Boolean) {
        Log.d("TabFragment", "${javaClass.simpleName} onVisibilityChanged to $visible")
    }

    abstract class SimpleRangeSliderListener :
        RangeSlider.OnSliderTouchListener, RangeSlider.OnChangeListener {
        override fun onStartTrackingTouch(rangeBar: RangeSlider) {}
        override fun onStopTrackingTouch(rangeBar: RangeSlider) {}
    }

    abstract class SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    abstract class SimpleItemSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>) {}
    }

}
