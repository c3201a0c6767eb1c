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
import l.b_2
import l.d_2
import l.r

internal class DealsViewModel : ViewModel() {
    private val repository = DealsApi.provider.getDeals()

    private val featuredDeals = MutableLiveData<List<Deal>>()
    private val categories = MutableLiveData<List<Category>>()
    private val selectedCategory = MutableLiveData<Category>().apply { m(Category.allCategoryLazy) }
    private val filteredDeals = MutableLiveData<List<Deal>>()
    private val dealsResult = MediatorLiveData<List<Deal>>().apply {
        addSource(featuredDeals) {
            m(filterByCategory(it, selectedCategory.d()))
        }
        addSource(selectedCategory) {
            m(filterByCategory(featuredDeals.d(), it))
        }
    }
    private val isLoading = MutableLiveData<Boolean>().apply { m(false) }
    private val errorMessage = SingleLiveEvent<String>()

    fun getCategories(): LiveData<List<Category>> {
        return categories
    }

    fun getDeals(): LiveData<List<Deal>> {
        if (featuredDeals.d() == null) {
            // Load deals only the first time
            loadDeals()
        }
        return dealsResult
    }

    fun getFilteredDeals(): LiveData<List<Deal>> {
        return filteredDeals
    }

    fun getIsLoading(): LiveData<Boolean> {
        return isLoading
    }

    fun getErrorMessage(): SingleLiveEvent<String> {
        return errorMessage
    }

    fun selectCategory(category: Category) {
        selectedCategory.m(category)
    }

    private fun loadDeals() {
        isLoading.k(true)
        repository.fetchDeals().b(object : d_2<DealsResponse> {
            override fun a(call: b_2<DealsResponse>, t: Throwable) {
                isLoading.k(false)
                errorMessage.k(null)
            }

            override fun b(call: b_2<DealsResponse>, response: r<DealsResponse>) {
                isLoading.k(false)
                if (response.e()) {
                    val body = response.a()
                    if (body != null) {
                        featuredDeals.m(body.deals)
                        categories.m(body.categories)
                        filteredDeals.m(body.deals.filter { it.isFeatured })
                    } else {
                        errorMessage.k(null)
                    }
                } else {
                    errorMessage.k(response.errorMessage())
                }
            }
        })
    }

    private fun filterByCategory(list: List<Deal>?, category: Category?): List<Deal> {
        return when {
            list == null -> emptyList()
            category == null || category == Category.allCategoryLazy -> list
            else -> list.filter { it.category == category.name }
        }
    }
}
