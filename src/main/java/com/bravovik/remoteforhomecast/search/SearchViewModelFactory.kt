/*
 * Builds a new SearchViewModel whatever class is asked for; the cast relies on callers requesting
 * that type.
 */
package com.bravovik.remoteforhomecast.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import discovery.SearchViewModel

class SearchViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchViewModel() as T
}
