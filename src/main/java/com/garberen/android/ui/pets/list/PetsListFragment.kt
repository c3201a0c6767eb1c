/*
 * Shows the pet list and sends the user to the register or edit screens. onCreateView builds the
 * RecyclerView with the pets adapter wrapped in the footer adapter. onActivityCreated runs after
 * that, so the observer can use requireView. The observer turns each PetsListState into the
 * spinner's visibility, a new list for the adapter, or a snackbar. It also shows the empty view or
 * the recycler, whichever fits. The repository comes from the activity-scoped PetsViewModel, so
 * the data is shared with the sibling screens.
 */
package com.garberen.android.ui.pets.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.ui.pets.PetsViewModel
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.showSnackbar
import com.garberen.pennrosemanagementcontainer.R

class PetsListFragment : BaseFragment() {

    override val trackingName: String = "Pets List"

    /**
     * The adapter is made once per fragment instance and reattached each time the view is rebuilt.
     */
    private val adapter = PetsAdapter(::onPetEditClick)

    /**
     * Makes sure an empty list opens the register screen only on the first Loaded state this
     * fragment instance sees.
     */
    private var firstLoad = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // get the parent viewmodel, for shared state
        val parentViewModel = ViewModelProviders.of(requireActivity()).get(PetsViewModel::class.java)
        // The factory hands the shared repository to a view model scoped to this fragment.
        val viewModelFactory = PetsListViewModelFactory(parentViewModel.repository)
        val viewModel = ViewModelProviders.of(this, viewModelFactory).get(PetsListViewModel::class.java)

        // The observer is tied to the view's lifecycle, so it is removed when the view is
        // destroyed and is not added twice when the view is rebuilt.
        viewModel.petsState.observe(viewLifecycleOwner, Observer { state ->
            if (state == null) {
                return@Observer
            }

            val progressBar = requireView().findViewById<ProgressBar>(R.id.petsListLoading)
            // The spinner is shown only during Loading. Loaded and Error both hide it.
            progressBar.visibility = if (state is PetsListState.Loading) View.VISIBLE else View.GONE

            if (state is PetsListState.Loaded) {
                val pets = state.pets
                adapter.submitList(pets)

                // The check runs before firstLoad is cleared. An empty first result opens
                // register, but later empty results only show the empty view.
                if (pets.isEmpty() && firstLoad) {
                    onRegisterClick()
                }
                firstLoad = false

                val emptyView = requireView().findViewById<ConstraintLayout>(R.id.petsListEmptyView)
                // Exactly one of the empty view and the recycler is visible. When there are no
                // pets, the footer's add button is hidden along with the recycler.
                emptyView.visibility = if (pets.isEmpty()) View.VISIBLE else View.GONE

                val recycler = requireView().findViewById<RecyclerView>(R.id.petsListRecycler)
                recycler.visibility = if (pets.isEmpty()) View.GONE else View.VISIBLE
            } else if (state is PetsListState.Error) {
                // Errors leave the current list and the empty view as they were.
                showSnackbar(requireView(), state.errorMessage)
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_pets_list, container, false)

        val recycler = view.findViewById<RecyclerView>(R.id.petsListRecycler)
        // The footer's add button and the empty view's button both lead to onRegisterClick.
        val footerAdapter = PetsListFooterAdapter(adapter) { onRegisterClick() }
        recycler.adapter = footerAdapter

        val registerButton = view.findViewById<Button>(R.id.petsListEmptyRegisterButton)
        registerButton.setOnClickListener(RegisterClickListener(this))

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class RegisterClickListener(private val fragment: PetsListFragment) : DebouncedClickListener(500L) {
        override fun onDebouncedClick(v: View) {
            fragment.onRegisterClick()
        }
    }

    private fun onRegisterClick() {
        // Navigates only while this fragment is the current destination. A second tap that arrives
        // after navigation has started finds another destination and does nothing.
        val destinationId = NavHostFragment.findNavController(this).currentDestination?.id
        if (destinationId == R.id.petsListFragment) {
            val directions = PetsListFragmentDirections.toRegisterPet()
            NavHostFragment.findNavController(this).navigate(directions)
        }
    }

    private fun onPetEditClick(petId: String) {
        // The same destination check as in onRegisterClick keeps repeated edit taps from
        // navigating twice.
        val destinationId = NavHostFragment.findNavController(this).currentDestination?.id
        if (destinationId == R.id.petsListFragment) {
            val directions = PetsListFragmentDirections.toEditPet(petId)
            NavHostFragment.findNavController(this).navigate(directions)
        }
    }
}
