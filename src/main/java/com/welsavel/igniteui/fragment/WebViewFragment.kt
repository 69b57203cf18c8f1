/*
 * Shows one URL in a web view inside a pull-to-refresh container, and switches between a progress
 * bar, the page and an error message as the view model's state changes. The URL is stored in the
 * arguments by newInstance and read back in onCreate, before onViewCreated binds the views. Two
 * observers form a loop. The view model's Loading state makes renderState start the page load, and
 * the web view's own result comes back through onUrlStateChanged so the view model can move on to
 * Success or Error. The connectivity listener is registered in onResume and removed in onPause,
 * and every resume asks the view model to try the load again.
 */
package com.welsavel.igniteui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welsavel.igniteui.R
import com.welsavel.igniteui.view.BasicWebView
import com.welsavel.igniteui.view.ErrorType
import com.welsavel.igniteui.view.ViewState
import com.welsavel.igniteui.viewmodel.WebViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class WebViewFragment : Hilt_WebViewFragment() {

  /**
   * Set in onCreate, which falls back to an empty string when the argument is absent; read by
   * renderState and the refresh listener.
   */
  private lateinit var url: String

  private val viewModel: WebViewModel by viewModels()

  private lateinit var srlForceReload: SwipeRefreshLayout
  private lateinit var nscWebViewContainer: NestedScrollView
  private lateinit var wvContent: BasicWebView
  private lateinit var tvError: TextView
  private lateinit var pbLoading: ProgressBar

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    srlForceReload = view.findViewById(R.id.srl_force_reload)
    nscWebViewContainer = view.findViewById(R.id.nsc_web_view_container)
    wvContent = view.findViewById(R.id.wv_content)
    tvError = view.findViewById(R.id.tv_error)
    pbLoading = view.findViewById(R.id.pb_loading)

    prepareView()
  }

  private fun prepareView() {
    // Tied to viewLifecycleOwner so the observers stop when the view is destroyed. A forced reload
    // clears the state to null first, which has nothing to show.
    viewModel.getViewState().observe(viewLifecycleOwner) { state -> state?.let { renderState(it) } }
    wvContent.viewState.observe(viewLifecycleOwner) { onUrlStateChanged(it) }
    srlForceReload.setColorSchemeResources(R.color.bouygues_light_blue)
    srlForceReload.setOnRefreshListener {
      // The swipe indicator is turned off at once, and loading progress is shown by pbLoading
      // instead.
      srlForceReload.isRefreshing = false
      viewModel.tryLoadUrl(url, true)
    }
  }

  override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_web_view, container, false)

  private fun renderState(state: ViewState) {
    when (state) {
      is ViewState.Loading -> {
        // The page load starts here, on the state change. The page container stays hidden until
        // the web view reports Success.
        wvContent.loadUrl(url)
        nscWebViewContainer.visibility = View.GONE
        tvError.visibility = View.GONE
        pbLoading.visibility = View.VISIBLE
      }

      is ViewState.Success -> {
        nscWebViewContainer.visibility = View.VISIBLE
        tvError.visibility = View.GONE
        pbLoading.visibility = View.GONE
      }

      is ViewState.Error -> {
        // Only a missing network connection gets its own message; every other ErrorType uses the
        // general one.
        tvError.text = when (state.error) {
          ErrorType.NO_NETWORK_CONNECTION -> viewModel.getMessageNoNetwork()
          else -> viewModel.getMsgGeneralError()
        }
        nscWebViewContainer.visibility = View.GONE
        tvError.visibility = View.VISIBLE
        pbLoading.visibility = View.GONE
      }
    }
  }

  /**
   * Loading is ignored here because renderState only calls loadUrl while the view model is already
   * in Loading.
   */
  private fun onUrlStateChanged(state: ViewState) {
    when (state) {
      is ViewState.Success -> viewModel.urlLoaded()
      is ViewState.Error -> viewModel.urlLoadError(state)
      is ViewState.Loading -> Unit
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    url = arguments?.getString(URL_KEY, "")?: ""
  }

  override fun onResume() {
    super.onResume()
    // Paired with the unregister call in onPause, so the listener only runs while the fragment is
    // resumed.
    viewModel.registerConnectivityEventListener()

    // This runs without the force flag on every resume, and the view model decides whether
    // anything is reloaded.
    viewModel.tryLoadUrl(url)
  }

  override fun onPause() {
    super.onPause()
    viewModel.unregisterConnectivityEventListener()
  }

  companion object {
    /**
     * The key only has to match between newInstance and onCreate.
     */
    private const val URL_KEY = "UrlKey$/WebViewFragment"

    fun newInstance(url: String): Fragment {
      val fragment = WebViewFragment()
      fragment.arguments = Bundle().apply {
        putString(URL_KEY, url)
      }
      return fragment
    }
  }
}
