package app.base.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment that inflates [layoutId] and draws each view state its view model sets.
 */
abstract class BaseFragment : Fragment() {

    abstract val layoutId: Int

    abstract fun renderViewState(viewState: ViewState)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    /** Looks a view up in this fragment's view. */
    fun findCachedViewById(id: Int): View = requireView().findViewById(id)
}
