/*
 * Loads deals from the network and exposes them as LiveData filtered by the chosen category,
 * alongside the category list, the featured subset, a loading flag and one-shot error messages.
 * dealsResult recomputes whenever either the full list or the selected category changes, so
 * callers only need to call selectCategory and observe. The first getDeals call starts the
 * request, and later calls reuse the stored result.
 */
package com.garberen.android.ui.home.deals

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.android.network.deals.DealsApi
import com.garberen.android.network.deals.DealsResponse
import com.garberen.android.util.SingleLiveEvent
import com.garberen.android.util.errorMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DealsViewModel : ViewModel() {
    private val dealsApi = DealsApi.api()

    private val allDeals = MutableLiveData<List<Deal>>()
    private val categories = MutableLiveData<List<Category>>()
    /**
     * Starts at the all-category entry, so the first filtered result shows every deal.
     */
    private val selectedCategory = MutableLiveData<Category>().apply { setValue(Category.allCategory) }
    private val featuredDeals = MutableLiveData<List<Deal>>()
    /**
     * Each source recomputes using the other's current value; before deals arrive, allDeals is
     * null and filterByCategory yields an empty list.
     */
    private val dealsResult = MediatorLiveData<List<Deal>>().apply {
        addSource(allDeals) {
            setValue(filterByCategory(it, selectedCategory.value))
        }
        addSource(selectedCategory) {
            setValue(filterByCategory(allDeals.value, it))
        }
    }
    private val isLoading = MutableLiveData<Boolean>().apply { setValue(false) }
    private val errorMessage = SingleLiveEvent<String?>()

    fun getCategories(): LiveData<List<Category>> {
        return categories
    }

    fun getDeals(): LiveData<List<Deal>> {
        // Only a successful response with a body sets allDeals, so after a failed load the next
        // call requests again.
        if (allDeals.value == null) {
            // Load deals only the first time
            loadDeals()
        }
        return dealsResult
    }

    fun getFeaturedDeals(): LiveData<List<Deal>> {
        return featuredDeals
    }

    fun getIsLoading(): LiveData<Boolean> {
        return isLoading
    }

    fun getErrorMessage(): SingleLiveEvent<String?> {
        return errorMessage
    }

    fun selectCategory(category: Category) {
        selectedCategory.setValue(category)
    }

    private fun loadDeals() {
        isLoading.postValue(true)
        dealsApi.getDeals().enqueue(object : Callback<DealsResponse> {
            override fun onFailure(call: Call<DealsResponse>, t: Throwable) {
                isLoading.postValue(false)
                // A network failure posts null rather than a message, the same as a successful
                // response with no body.
                errorMessage.postValue(null)
            }

            override fun onResponse(call: Call<DealsResponse>, response: Response<DealsResponse>) {
                isLoading.postValue(false)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        // setValue here relies on Retrofit delivering enqueue callbacks on the
                        // Android main thread, which it does by default.
                        allDeals.setValue(body.deals)
                        categories.setValue(body.categories)
                        // Featured deals are those with featured set; a null deals list leaves
                        // featuredDeals null.
                        featuredDeals.setValue(body.deals?.filter { it.featured })
                    } else {
                        errorMessage.postValue(null)
                    }
                } else {
                    errorMessage.postValue(response.errorMessage())
                }
            }
        })
    }

    /**
     * Matches deals by the category's name string: with a category named "Dining", only deals
     * whose category equals "Dining" remain, while a null category or allCategory returns the list
     * unchanged.
     */
    private fun filterByCategory(list: List<Deal>?, category: Category?): List<Deal> {
        return when {
            list == null -> emptyList()
            category == null || category == Category.allCategory -> list
            else -> list.filter { it.category == category.name }
        }
    }
}
