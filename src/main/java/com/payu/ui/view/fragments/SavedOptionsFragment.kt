/*
 * Lists the user's saved payment options and lets them delete one after confirming in a bottom
 * sheet. The options arrive in the fragment arguments in onCreate and are passed to
 * SavedCardsViewModel through ViewModelFactory in onViewCreated. observeViewModel then routes the
 * view model's LiveData to list rendering, the progress dialog, error snackbars and delete
 * completion. A delete tap from the adapter stores the option and its position and opens the
 * sheet, which getInflatedView fills in by payment type. Confirming calls the API layer's
 * deleteSavedOption with the view model as listener, and completion sets the activity-scoped
 * OfferViewModel's cacheSavedCards flag.
 */
package com.payu.ui.view.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.models.BnplOption
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringRes
import com.payu.ui.ViewIds
import com.payu.ui.model.adapters.SavedOptionsListAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OfferViewModel
import com.payu.ui.viewmodel.SavedCardsViewModel
import com.payu.ui.viewmodel.ViewModelFactory
import java.util.ArrayList

class SavedOptionsFragment : Fragment(), RoundedCornerBottomSheet.OnBottomSheetListener,
    SavedOptionsListAdapter.SavedOptionsListener {

    /**
     * Replaced in onCreate whenever arguments exist, and becomes null if the bundle lacks the
     * "PayUSavedCards" key. In that case no view model is built and the list never appears.
     */
    private var savedCards: ArrayList<PaymentMode>? = ArrayList()
    private var bottomSheet: RoundedCornerBottomSheet? = null
    private var recyclerView: RecyclerView? = null
    private var viewModel: SavedCardsViewModel? = null
    private var sharedViewModel: OfferViewModel? = null
    /**
     * Shared between onDeleteClicked, which sets it, and getInflatedView and the Yes click, which
     * read it. It must therefore be set before the bottom sheet inflates its view.
     */
    private var selectedOption: PaymentOption? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            savedCards = it.getParcelableArrayList("PayUSavedCards")
        }
    }

    /**
     * Records both the option and its adapter position. The position goes onto the view model's
     * deleteCardPosition so the deletion can be tied back to a row.
     */
    override fun onDeleteClicked(position: Int, selectedOption: PaymentOption) {
        this.selectedOption = selectedOption
        bottomSheet = RoundedCornerBottomSheet.newInstance(LayoutRes.layout_delete_saved_option)
        bottomSheet?.show(requireActivity().supportFragmentManager, "savedCardBottomSheet")
        bottomSheet?.setListener(this)
        viewModel?.deleteCardPosition = position
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.layout_saved_options, container, false)
    }



    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(ViewIds.rcvSavedOptions)
        // Scoped to the activity, so other fragments of the same activity share the
        // cacheSavedCards flag set in onActionFinished. The call throws when the fragment has no
        // activity.
        sharedViewModel = activity?.let {
            ViewModelProvider(it).get(OfferViewModel::class.java)
        } ?: throw Exception("Invalid Activity")
        // The view model is created only while the activity is neither finishing nor destroyed and
        // savedCards is non-null. Otherwise viewModel stays null and every safe-call observer in
        // observeViewModel is skipped.
        if (activity != null && activity?.isFinishing?.not() == true && activity?.isDestroyed?.not() == true && savedCards != null) {
            viewModel = ViewModelProvider(
                this,
                ViewModelFactory(activity?.application, hashMapOf<String, Any>(Pair("PayUSavedCards", savedCards!!)))
            ).get(SavedCardsViewModel::class.java)
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so these observers stop delivering once the fragment's view
        // is destroyed.
        viewModel?.savedCardsLiveData?.observe(viewLifecycleOwner, ::showSavedOptions)
        viewModel?.deletePaymentLiveData?.observe(viewLifecycleOwner, ::onActionFinished)
        viewModel?.errorResponseLiveData?.observe(viewLifecycleOwner, ::showError)
        viewModel?.progressData?.observe(viewLifecycleOwner, ::onProgressEvent)
    }

    /**
     * show Progress for delete action in view using event
     * @param event: Event object for consistent use of progress dialog state.
     */
    private fun onProgressEvent(event: Event<Boolean>) {
        // Only a true that is returned here shows the dialog. Any other result, including null
        // from getContentIfNotHandled, hides it.
        if (event.getContentIfNotHandled() == true) {
            ViewUtils.showProgressDialog(context)
        } else
            ViewUtils.hideProgressDialog()
    }

    /**
     * show error message in snack bar.
     * @param errorResponse: error response object
     */
    private fun showError(errorResponse: ErrorResponse) {
        ViewUtils.showSnackBar(errorResponse.errorMessage, DrawableIds.payu_error, activity)
    }

    /**
     * once delete action is finished, hide the progress dialog and flag the shared view model
     */
    private fun onActionFinished(event: Boolean) {
        // The Boolean value is ignored, so any emission hides the dialog and raises the shared
        // flag.
        ViewUtils.hideProgressDialog()
        sharedViewModel?.cacheSavedCards?.value = true
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showSavedOptions(options: ArrayList<PaymentMode>) {
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val filteredSavedCards = ArrayList<PaymentMode>()
        // Sodexo and closed-loop wallet entries are dropped before display. For example, saved
        // modes CARD, SODEXO and UPI produce a list of CARD and UPI. A new adapter is built on
        // each emission.
        savedCards?.filterTo(filteredSavedCards) { (it.type != PaymentType.SODEXO) && (it.type != PaymentType.CLOSED_LOOP_WALLET) }
        val savedOptionsListAdapter = SavedOptionsListAdapter(filteredSavedCards, this)
        recyclerView?.adapter = savedOptionsListAdapter
    }

    override fun bottomSheetAttach() {}

    override fun bottomSheetDetach() {}

    override fun handleBottomSheetClose() {}

    @SuppressLint("SetTextI18n")
    override fun getInflatedView(inflatedView: View, bottomSheet: RoundedCornerBottomSheet) {
        val tvYes = inflatedView.findViewById<TextView>(ViewIds.tvYes)
        val btnNo = inflatedView.findViewById<Button>(ViewIds.btnNo)
        val ivCardIssuerIcon = inflatedView.findViewById<ImageView>(ViewIds.ivCardIssuerIcon)
        val tvBankName = inflatedView.findViewById<TextView>(ViewIds.tvBankName)
        val tvCardNumber = inflatedView.findViewById<TextView>(ViewIds.tvCardNumber)
        ViewUtils.updateBackgroundColor(
            requireContext(),
            btnNo,
            SdkUiInitializer.getApiLayer()?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary,
        )
        ViewUtils.updateButtonTextColor(
            btnNo,
            SdkUiInitializer.getApiLayer()?.config?.baseTextColor,
        )
        // Stays null for payment types that no branch handles, so no issuer icon is requested for
        // them.
        var fetchImageParam: ImageParam? = null
        when (selectedOption?.paymentType) {
            PaymentType.CARD -> {
                val option = selectedOption as? CardOption
                // A bank name equal to the text "null", in any letter case, leaves tvBankName as
                // the layout set it. Otherwise the bank name and card type name are joined with a
                // space.
                if (!option?.bankName.equals("null", ignoreCase = true))
                    tvBankName.text = "${option?.bankName} ${option?.cardBinInfo?.cardType?.typeName}"
                tvCardNumber.text = option?.cardNumber
                option?.run {
                    // Card icons are requested with isSubvented set to true, unlike the other
                    // types, and fall back to the card placeholder.
                    fetchImageParam = ImageParam(option, isSubvented = true, fallbackResId = DrawableIds.payu_cards_placeholder)
                }
            }

            PaymentType.UPI, PaymentType.UPI_INTENT -> {
                val option = selectedOption as UPIOption
                tvCardNumber.text = option.vpa
                tvBankName.text = option.bankName
                fetchImageParam = ImageParam(option, isSubvented = false, fallbackResId = DrawableIds.payu_upi)
            }

            PaymentType.NB -> {
                tvCardNumber.text = requireContext().getString(StringRes.payu_pay_using_nb_text)
                // For net banking and wallets, tvCardNumber shows fixed "pay using" text rather
                // than an account identifier. The bank name is followed by the localised type
                // label.
                tvBankName.text = "${selectedOption?.bankName} ${requireContext().getString(StringRes.payu_netbanking)}"
                selectedOption?.run {
                    fetchImageParam = ImageParam(this, isSubvented = false, fallbackResId = DrawableIds.payu_netbanking)
                }
            }

            PaymentType.WALLET -> {
                tvCardNumber.text = requireContext().getString(StringRes.pay_using_wallet_text)
                tvBankName.text = "${selectedOption?.bankName} ${requireContext().getString(StringRes.payu_wallet)}"
                selectedOption?.run {
                    fetchImageParam = ImageParam(this, isSubvented = false, fallbackResId = DrawableIds.payu_wallet)
                }
            }

            PaymentType.BNPL -> {
                val option = selectedOption as BnplOption
                tvCardNumber.text = option.phoneNumber
                tvBankName.text = option.bankName
                // BNPL reuses the wallet drawable as its fallback icon.
                fetchImageParam = ImageParam(option, isSubvented = false, fallbackResId = DrawableIds.payu_wallet)
            }

            else -> {}
        }
        fetchImageParam?.let {
            // The image is fetched through the API layer, and ImageLoadListener applies the result
            // to the issuer icon view.
            SdkUiInitializer.getApiLayer()?.getImageForPaymentOption(it, ImageLoadListener(ivCardIssuerIcon))
        }
        tvYes.setOnClickListener {
            // When online, the option's phoneNumber is overwritten with the second element of the
            // stored global vault token, or "" when that is null, before deletion. When offline, a
            // network receiver is registered and a no-internet snackbar is shown instead.
            if (ViewUtils.isInternetAvailable(requireContext())) {
                ViewUtils.dismissSnackBar()
                selectedOption?.run {
                    val phoneNumber = Utils.getGlobalVaultStoredUserToken(requireActivity().applicationContext).second
                    this.phoneNumber = phoneNumber ?: ""
                    // The view model acts as the delete listener, so results reach the LiveData
                    // that this fragment observes. Nothing is sent when viewModel is null.
                    viewModel?.let { deleteListener -> SdkUiInitializer.getApiLayer()?.deleteSavedOption(this, deleteListener) }
                }
            } else {
                NetworkManager.registerReceiver(requireContext().applicationContext)
                ViewUtils.showSnackBar(
                    resources.getString(StringRes.payu_no_internet_connection),
                    DrawableIds.payu_no_internet,
                    activity
                )
            }
            // Runs in both branches, so the sheet closes whether or not a delete request was sent.
            bottomSheet.dismiss()
        }
        btnNo.setOnClickListener {
            this.bottomSheet?.dismiss()
        }
    }

    /**
     * Declared as a nested class rather than an inner one, so it holds only the ImageView and no
     * reference to the fragment.
     */
    class ImageLoadListener(
        private val imageView: ImageView,
    ) : OnFetchImageListener {
        override fun onImageGenerated(imageDetails: ImageDetails) {
            ImageViewUtils.setImage(imageView, imageDetails)
        }
    }

    companion object
}
