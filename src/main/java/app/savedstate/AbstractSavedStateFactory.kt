/*
 * Creates ViewModels whose SavedStateHandle is rebuilt from the registry state saved under the
 * model's key, merged with defaultArgs. The model itself is resolved from the scope and parameters
 * of the concrete ScopedStateViewModelFactory. The handle's controller is attached to the owner's
 * lifecycle and stored as a tag on the model, so onRequery can reattach it when an existing model
 * is reused.
 */
package app.savedstate

import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.SavedStateHandleController
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

import di.viewmodel.state.SavedStateParameters
import di.viewmodel.state.ScopedStateViewModelFactory

abstract class AbstractSavedStateFactory(
    owner: SavedStateRegistryOwner,
    val defaultArgs: Bundle?
) : ViewModelProvider.KeyedFactory() {

    val savedStateRegistry: SavedStateRegistry = owner.savedStateRegistry
    val lifecycle: Lifecycle = owner.lifecycle

    final override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Local and anonymous classes have no canonical name, and that name is the registry key
        // used for restoring state.
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return create(canonicalName, modelClass)
    }

    override fun onRequery(viewModel: ViewModel) {
        val controller = viewModel.getTag<SavedStateHandleController>(TAG_SAVED_STATE_HANDLE_CONTROLLER)
        // A controller that is still attached is skipped, so it is never attached twice.
        if (controller != null && !controller.isAttached) {
            controller.attachToLifecycle(savedStateRegistry, lifecycle)
            SavedStateHandleController.tryToAddRecreator(savedStateRegistry, lifecycle)
        }
    }

    final override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>
    ): T {
        val restoredHandle = SavedStateHandle.createHandle(
            savedStateRegistry.consumeRestoredStateForKey(key),
            defaultArgs
        )
        val controller = SavedStateHandleController(key, restoredHandle)
        controller.attachToLifecycle(savedStateRegistry, lifecycle)
        SavedStateHandleController.tryToAddRecreator(savedStateRegistry, lifecycle)
        val handle = controller.handle
        // The concrete factory supplies the scope and parameters the model is resolved from.
        val factory = this as ScopedStateViewModelFactory
        val scope = factory.scope
        val parameters = factory.parameters
        @Suppress("UNCHECKED_CAST")
        val viewModel = scope.get(
            parameters.type,
            parameters.qualifier,
            SavedStateParameters(factory, handle)
        ) as T
        // If the model already has a controller tag, the existing tag is kept.
        viewModel.setTagIfAbsent(TAG_SAVED_STATE_HANDLE_CONTROLLER, controller)
        return viewModel
    }

    companion object {
        private const val TAG_SAVED_STATE_HANDLE_CONTROLLER = "androidx.lifecycle.savedstate.vm.tag"
    }
}
